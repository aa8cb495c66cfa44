/*
 * Turns a content string into alternating plain and clickable segments and hands them to
 * ViewUtils.setActionButtons on the given TextView. There is one clickable segment for each
 * extension info whose jump key appears in the text. Every constructor funnels into the collection
 * form, which copies the infos without null entries and sets the default colour. Each clickable
 * segment gets a listener from createClickListener, which opens a web page, dialog, doctor screen,
 * React screen or help-words URL according to the jump type.
 */
package com.rendaro.nethospital.helper;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.ColorRes;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.rendaro.common.activity.CommonWebviewActivity;
import com.rendaro.common.activity.WebviewDialogActivity;
import com.rendaro.common.button.ActionButton;
import com.rendaro.common.util.ViewUtils;
import com.rendaro.nethospital.R;
import com.rendaro.nethospital.activity.CommonReactActivity;
import com.rendaro.nethospital.activity.DoctorDetailActivity;
import com.rendaro.nethospital.data.DailPurchasingService;
import com.rendaro.nethospital.label.MenuLabels;
import com.rendaro.nethospital.model.RichTextExtInfo;
import com.rendaro.nethospital.model.response.RespRichText;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * 富文本辅助类
 */
public class RichTextHelper {

    private final Context context;
    private final TextView textView;
    private final String content;
    /**
     * Order matters: applyRichText searches for the keys in this order through the shrinking
     * remainder of the content.
     */
    private final List<RichTextExtInfo> extInfos;
    private int textColor;

    public RichTextHelper(Context context, @NonNull TextView textView,
                          @NonNull RespRichText respRichText) {
        this(context, textView, respRichText.getContent(), respRichText.getRichTextExtInfos());
    }

    public RichTextHelper(Context context, @NonNull TextView textView,
                          @NonNull String content,
                          RichTextExtInfo... extInfos) {
        // A null varargs array becomes an empty list.
        this(context, textView, content,
                extInfos == null ? Collections.<RichTextExtInfo>emptyList() : Arrays.asList(extInfos));
    }

    public RichTextHelper(Context context, @NonNull TextView textView,
                          @NonNull String content,
                          Collection<RichTextExtInfo> extInfos) {
        this.context = context;
        this.textView = textView;
        this.content = content;
        this.extInfos = new ArrayList<>();
        // The colour is read when segments are built, so setTextColor must be called before
        // applyRichText to take effect.
        textColor = context.getResources().getColor(R.color.default_green);
        if (extInfos != null && !extInfos.isEmpty()) {
            for (RichTextExtInfo extInfo : extInfos) {
                if (extInfo != null) {
                    this.extInfos.add(extInfo);
                }
            }
        }
    }

    /**
     * 自定义富文本颜色
     */
    public void setTextColor(@ColorRes int textColor) {
        this.textColor = context.getResources().getColor(textColor);
    }

    /**
     * 应用富文本
     */
    public void applyRichText() {
        textView.setText(null);
        String content = this.content;
        List<ActionButton> actionButtons = new ArrayList<>();
        // Each key is looked for only after the previous match, so keys must come in the order
        // they appear in the text. Example: content "See A and B" with infos [B, A]: B matches at
        // 10, giving "See A and " as plain text plus B as a clickable segment. The remainder is
        // then "", so A is not found and stays plain.
        for (RichTextExtInfo extInfo : extInfos) {
            if (extInfo == null) {
                continue;
            }
            String key = extInfo.getJumpKey();
            if (TextUtils.isEmpty(key)) {
                continue;
            }

            // Only the first occurrence in the remainder becomes clickable.
            int start = content.indexOf(key);
            if (start >= 0) {
                // The plain prefix is empty when the key starts the remainder.
                actionButtons.add(ActionButton.create(content.substring(0, start)));
                ActionButton actionButton = ActionButton.create(key, textColor,
                        createClickListener(context, extInfo));
                // The button's enabled state follows isShowUnderline.
                actionButton.setEnabled(extInfo.isShowUnderline());
                actionButtons.add(actionButton);
                content = content.substring(start + key.length());
            }
        }

        if (!TextUtils.isEmpty(content)) {
            actionButtons.add(ActionButton.create(content));
        }

        // The list is empty only when no key matched and the content is empty, so the original
        // text is set unchanged.
        if (actionButtons.isEmpty()) {
            textView.setText(this.content);
        } else {
            ViewUtils.setActionButtons(textView, actionButtons);
        }
    }

    /**
     * 创建富文本点击监听器
     */
    public static View.OnClickListener createClickListener(final Context context,
                                                           @NonNull final RichTextExtInfo richTextExtInfo) {
        // A listener already on the info takes precedence over the jump-type handling.
        if (richTextExtInfo.getOnClickListener() != null) {
            return richTextExtInfo.getOnClickListener();
        }
        View.OnClickListener onClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent;
                String type = richTextExtInfo.getJumpType();
                // Jump types that match no case do nothing on click.
                switch (type) {
                    case "url":
                    // Both types open the jump value in the web view with the flag false, whereas
                    // medicine detail passes true.
                    case "prescriptionDetail":
                        CommonWebviewActivity.start(context, richTextExtInfo.getJumpValue(), false);
                        break;
                    case "openWindow":
                        WebviewDialogActivity.launch(context, richTextExtInfo.getJumpValue());
                        break;
                    case "doctorDetail":
                        intent = new Intent(context, DoctorDetailActivity.class);
                        intent.putExtra("doctorId", richTextExtInfo.getJumpValue());
                        context.startActivity(intent);
                        break;
                    case "medicineDetail":
                        String value = richTextExtInfo.getJumpValue();
                        // Opens only when the jump value and the cached base URL are both
                        // non-empty; the value is appended to that URL.
                        if (!TextUtils.isEmpty(value) && !TextUtils.isEmpty(getMedicineInfoUrl())) {
                            //跳至药品详情（新版）
                            CommonWebviewActivity.start(context, getMedicineInfoUrl() + value, true);
                        }
                        break;
                    case "contactUs":
                        // The help-words service loads through a callback; the customer service
                        // page opens only if the service is non-null.
                        HelpWordsLoader.startLoad(new HelpWordsLoader.HelpWordsCallback() {
                            @Override
                            public void whenHelpWordsGeted(DailPurchasingService service) {
                                if (service != null) {
                                    CommonWebviewActivity.start(context, service.getCustomerServiceUrl());
                                }
                            }
                        });//跳客服
                        break;
                    case "showRefundDetail"://退款详情
                        //拼接退款地址；
                        HelpWordsLoader.startLoad(new HelpWordsLoader.HelpWordsCallback() {
                            @Override
                            public void whenHelpWordsGeted(DailPurchasingService service) {
                                // The refund detail URL is the service's base URL followed by the
                                // jump value, opened only if the base is non-empty.
                                String url = service.getRefundDetailUrl();
                                if (!TextUtils.isEmpty(url)) {
                                    CommonWebviewActivity.start(context, url
                                            + richTextExtInfo.getJumpValue());
                                }
                            }
                        });
                        break;
                    case "rn":
                        intent = new Intent(context, CommonReactActivity.class);
                        // The jump value serves both as the module name and as the key for its
                        // menu label title.
                        intent.putExtra("type", richTextExtInfo.getJumpValue());//模块名字
                        intent.putExtra("title", MenuLabels.getLabel(richTextExtInfo.getJumpValue()));//模块标题
                        context.startActivity(intent);
                        break;
                }
            }
        };

        return onClickListener;
    }

    private static String getMedicineInfoUrl() {
        // Reads the service already cached by a new loader instance rather than starting a load.
        HelpWordsLoader helpWordsLoader = new HelpWordsLoader();
        DailPurchasingService cachedService = helpWordsLoader.getCachedService();
        return cachedService.getMedicineInfoNewUrl();
    }
}
