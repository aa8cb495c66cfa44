/*
 * Builds the form for creating a quick image-and-text consultation, optionally directed at a
 * doctor or team named in the arguments. submit validates the input and sets the submitting flag
 * before the base class's photo upload runs. onPhotosSelected validates again and posts the
 * fields, the photos and any doctorId or teamId. onParseHttpResponse then opens the consultation
 * detail and finishes the activity. With a doctor or team, the title bar carries its own back and
 * submit buttons, and submit ignores clicks in the first second after resume; without either, the
 * on-duty doctor entry is shown instead.
 */
package com.rendaro.nethospital.fragment.quickinterrogation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rendaro.nethospital.R;
import com.rendaro.nethospital.activity.DoctorOnDutyActivity;
import com.rendaro.nethospital.activity.finddoctor.SectionListActivity;
import com.rendaro.nethospital.activity.netconsult.NetImageTextInfoActivity;
import com.rendaro.nethospital.adapter.PhotoGridAdapter;
import com.rendaro.nethospital.label.MenuLabels;
import com.rendaro.nethospital.data.ClinicCard;
import com.rendaro.nethospital.data.NetConsultDetail;
import com.rendaro.nethospital.data.QuickaskNotice;
import com.rendaro.nethospital.fragment.UploadWithPhotoBaseFragment;
import com.rendaro.nethospital.helper.ClinicCardPicker;
import com.rendaro.nethospital.net.BaseRequest;
import com.rendaro.nethospital.util.LogUtil;
import com.rendaro.nethospital.util.SpeechJsonParser;
import com.rendaro.nethospital.util.SpeechRecognizerHelper;
import com.rendaro.nethospital.util.ToastUtil;
import com.rendaro.nethospital.view.ExpandedGridView;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.ui.RecognizerDialogListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 碎片：创建一个快速问诊图文
 *
 */
@Deprecated
public class InterrogationAddFragment extends UploadWithPhotoBaseFragment implements View.OnClickListener, 
    PhotoGridAdapter.PhotoActionListener, ClinicCardPicker.ClinicCardSelectListener, RecognizerDialogListener{

    /**
     * 病人
     */
    private Button patientButton;
    /**
     * 科室
     */
    private Button sectionButton;
    /**
     * 内容
     */
    private EditText contentEdit;
    /**
     * 语音按钮
     */
    private Button voiceButton;
    /**
     * 添加图片
     */
    private Button addImageButton;
    /**
     * 图片列表
     */
    private ExpandedGridView imageGrid;
    /**
     * 就诊人ID
     */
    private String patientId;
    /**
     * 科室名
     */
    private String sectionName;
    /**
     * Cached by hasDoctorId from the arguments; an empty string is cached too, but a null value is
     * looked up again on each call.
     */
    private String doctorId;
    /**
     * Cached the same way by hasTeamId and sent with the request when non-empty.
     */
    private String teamId;
    
    private ClinicCardPicker photoHelper;
    
    /**
     * Stamped in onResume; title-bar submit clicks within 1000 ms of it are ignored.
     */
    private long lastClickTime = 0;

    private LinearLayout noticeLayout;
    private List<QuickaskNotice> notices;

    private LinearLayout doctorOnDutyLayout;

    /**
     * Set in submit and cleared on failed revalidation and on every response, blocking repeat
     * submissions while one is pending.
     */
    private boolean submitting = false;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.fragment_interrogation_add, container, false);
        // Must be found before updateTitleBar runs, because that method changes its visibility.
        doctorOnDutyLayout = (LinearLayout) result.findViewById(R.id.ll_zhiban_doctor);
        updateTitleBar(result);
        patientButton = (Button) result.findViewById(R.id.btn_interrogationadd_patient);
        noticeLayout = (LinearLayout) result.findViewById(R.id.ll_fragment_interogation_notice);
        sectionButton = (Button) result.findViewById(R.id.btn_interrogationadd_section);
        contentEdit = (EditText) result.findViewById(R.id.et_interrogationadd_content);
        addImageButton = (Button) result.findViewById(R.id.btn_interrogationadd_addimage);
        imageGrid = (ExpandedGridView) result.findViewById(R.id.layout_interrogationadd_grid);
        TextView title = (TextView) result.findViewById(R.id.tv_title_bar_title);
        voiceButton = (Button) result.findViewById(R.id.btn_voice);
        
        // 初始化控件
        patientButton.setOnClickListener(this);
        sectionButton.setOnClickListener(this);
        voiceButton.setOnClickListener(this);
        doctorOnDutyLayout.setOnClickListener(this);
        addImageButton.setOnClickListener(this);
        
        // 建议中不需要选择科室
        sectionButton.setVisibility(View.GONE);
        
        // The title text comes from the arguments bundle.
        title.setText(getArguments().getString("title"));

        refreshNotices();

        return result;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        photoHelper = new ClinicCardPicker(getContext(), false);
        adapter = new PhotoGridAdapter(getContext(), photoItems, R.drawable.ico_shangchuanzhaopian, this);
        imageGrid.setAdapter(adapter);

        onPhotosChanged();
    }

    private void updateTitleBar(View result) {
        // With a doctor or team id, the title bar shows a back icon and a submit button routed to
        // onClick, and the on-duty doctor entry is hidden; without either, the title bar is hidden
        // and the entry is shown.
        if (hasDoctorId() || hasTeamId()) {
            result.findViewById(R.id.layout_titlebar_rootlayout).setVisibility(View.VISIBLE);

            ImageView left = (ImageView) result.findViewById(R.id.iv_title_bar_left);
            Button right = (Button) result.findViewById(R.id.btn_title_bar_right);

            left.setOnClickListener(this);
            right.setText("提交");
            right.setVisibility(View.VISIBLE);
            right.setClickable(true);
            right.setOnClickListener(this);

            doctorOnDutyLayout.setVisibility(View.GONE);
        } else {
            result.findViewById(R.id.layout_titlebar_rootlayout).setVisibility(View.GONE);
            doctorOnDutyLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onPhotosChanged() {
        // The grid appears only with more than one item; otherwise the add button is shown.
        if (photoItems.size() > 1) {
            addImageButton.setVisibility(View.GONE);
            imageGrid.setVisibility(View.VISIBLE);
        } else {
            addImageButton.setVisibility(View.VISIBLE);
            imageGrid.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        photoHelper.dismissAll();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Posted so the stamp is taken after the pending main-thread work rather than inside
        // onResume itself.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                // 防重复点击
                lastClickTime = System.currentTimeMillis();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_title_bar_left:
                // Closes the host activity without setting a result.
                getActivity().finish();
                break;

            case R.id.btn_voice:
                SpeechRecognizerHelper speechRecognizerHelper = new SpeechRecognizerHelper(getContext(), this);
                speechRecognizerHelper.requestPermissionAndStart();
                break;

            case R.id.btn_title_bar_right:
                // For example, a tap 600 ms after the stamp returns here, while one at 1000 ms or
                // later goes on to submit.
                if (System.currentTimeMillis() - lastClickTime < 1000L) {
                    return;
                }
                submit();
                break;

            case R.id.btn_interrogationadd_addimage:
                showPhotoChooser();
                break;

            case R.id.ll_zhiban_doctor:
            {
                Intent intent = new Intent(getActivity(), DoctorOnDutyActivity.class);
                intent.putExtra("zdDoctor", "3");
                startActivity(intent);
            }
                break;

            case R.id.btn_interrogationadd_patient:
                // 就医人
                photoHelper.startClinicCardFragment((Fragment) this);
                break;

            case R.id.btn_interrogationadd_section:
                // 科室
                startActivityForResult(new Intent(getContext(), SectionListActivity.class),
                    2012);
                break;

            case R.id.tv_fragment_interogation_add_submit:
                submit();
                break;
        }
    }

    @Override
    public void onPhotoClick(int position) {
        // 目前不需要支持点击操作
    }

    @Override
    public void onAddClick() {
        showPhotoChooser();
    }

    @Override
    public void onDeleteClick(int position) {
        photoItems.remove(position);
        adapter.notifyDataSetChanged();
        // The count is 8 minus one less than the item count; for example, 3 items left give 8 - 2
        // = 6.
        MenuLabels.keyCount = 8 - (photoItems.size() - 1);
        onPhotosChanged();
    }

    private boolean hasDoctorId() {
        // The arguments are read only while nothing is cached.
        if (doctorId == null) {
            doctorId = getArguments().getString("doctorId");
        }
        return !TextUtils.isEmpty(doctorId);
    }

    private boolean hasTeamId() {
        if (teamId == null) {
            teamId = getArguments().getString("teamId");
        }
        return !TextUtils.isEmpty(teamId);
    }
    
    private boolean validateInput() {
        if (TextUtils.isEmpty(patientId)) {
            ToastUtil.showToast("请选择就诊人", Toast.LENGTH_SHORT);
            return false;
        }
        // The trimmed text must be at least 20 characters, and an empty trimmed text gets its own
        // message first.
        String contentString = contentEdit.getEditableText().toString().trim();
        if (TextUtils.isEmpty(contentString)) {
            ToastUtil.showToast("请输入咨询内容", Toast.LENGTH_SHORT);
            return false;
        }       // 限制咨询内容不能少于20
        else if (contentString.length() < 20) {
            ToastUtil.showToast("病情内容至少填写20个字");
            return false;
        } else {
            return true;
        }
    }

    public void submit() {
        // Validation runs before the pending check, so an invalid form still shows its toast
        // during a submission.
        if (!validateInput() || submitting) {
            return;
        }
        submitting = true;
        new PhotoUploadTask().execute(photoItems);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results stop here before data is read.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 2012:
                sectionName = data.getStringExtra("sectionName");
                sectionButton.setText(sectionName);
                break;
            
            case 114:
                // 修改就诊人返回
                patientId = data.getStringExtra("id");
                patientButton.setText(String.format("%s（%s，%s岁）", data.getStringExtra("name"), 
                    data.getStringExtra("sex"), data.getStringExtra("age")));
                break;

            case 150:
                // Photo selection results are handed to the picker, which reports back to this
                // fragment.
                photoHelper.parseSelectResultAndSave(false, requestCode, resultCode, data, this);
                break;
                
            default:
                break;
        }
    }

    @Override
    protected void onPhotosSelected(List<String> paths) {
        // Rechecked because input may have changed while photos were prepared; a failure clears
        // the flag so the user can retry.
        if (!validateInput()) {
            submitting = false;
            return;
        }
        Map<String, Object> params = new HashMap<String, Object>();

        // Without a getString default, a missing argument is put into the map as null.
        params.put("illnessConditionType", getArguments().getString("illnessConditionType"));
        params.put("isCured", getArguments().getString("isCured"));
        params.put("id", patientId);
        params.put("askContent", contentEdit.getEditableText().toString());

        // Files that no longer exist are skipped but keep their index, so keys can have gaps such
        // as userfile0 and userfile2.
        if (paths != null && !paths.isEmpty()) {
            for (int i = 0; i < paths.size(); i++) {
                LogUtil.logInfoWithTag("InterrogationAddFragment", paths.get(i));
                File file = new File(paths.get(i));
                if (file.exists()) {
                    params.put("userfile" + i, file);
                }
            }
        }

        // The doctor and team ids are each added only when non-empty, and both can be sent
        // together.
        if (hasDoctorId()) {
            params.put("doctorId", doctorId);
        }

        if (hasTeamId()) {
            params.put("teamId", teamId + "");
        }

        sendRequest("/api/consult/addConsult", params, this, true);
    }

    @Override
    public void onParseHttpResponse(String responseText) {
        // The base call runs first; responseResult and responseData are read only after it.
        super.onParseHttpResponse(responseText);
        // Cleared on every response, so a failed request allows another submit.
        submitting = false;

        if (responseResult) {
            NetConsultDetail detail = new BaseRequest().parseElement(responseData, NetConsultDetail.class);
            if (detail != null) {
                Intent i = new Intent(getActivity(), NetImageTextInfoActivity.class); //问诊详情
                i.putExtra("interrogationId", detail.getInterrogationId());
                // Only a doctorId changes the from value; a team-only consultation gets the same
                // value as the general case.
                if (hasDoctorId()) {
                    // 指定医生
                    i.putExtra("from", 10002);
                } else {
                    i.putExtra("from", 10001);
                }
                // Set before finish so the caller of the host activity receives RESULT_OK.
                getActivity().setResult(Activity.RESULT_OK);
                
                startActivity(i);

                getActivity().finish();
            }
        }
    }

    @Override
    public void onClinicCardSelected(ClinicCard clinicCard) {
        // Uses the same display format as the picker result in onActivityResult.
        patientId = clinicCard.getId();
        patientButton.setText(String.format("%s（%s，%s岁）",
            clinicCard.getName(), clinicCard.getSexCn(), clinicCard.getAge()));
    }

    @Override
    public void onError(SpeechError error) {
        // 10118：未检测到说话；10204：无法连接网络
        switch (error.getErrorCode()) {
            case 10118:
                // Known codes are only printed; nothing is shown to the user.
                System.out.println("user don't speak anything");
                break;
            case 10204:
                System.out.println("can't connect to internet");
                break;
            default:
                break;
        }
    }

    @Override
    public void onResult(RecognizerResult recognizerResult, boolean arg1) {
        String text = SpeechJsonParser.parseWords(recognizerResult.getResultString());
        // Appends to the existing text, so repeated dictation accumulates.
        contentEdit.setText(String.format("%s%s", contentEdit.getText(), text));
    }

    public void setNotices(List<String> hints) {
        // Null or empty input keeps the existing notices.
        if (hints != null && hints.size() > 0) {
            List<QuickaskNotice> notices = new ArrayList();
            int len = hints.size();
            for (int i = 0; i < len; i++) {
                QuickaskNotice notice = new QuickaskNotice();
                notice.setDrawbleResourcesId(R.drawable.ico_gou);
                notice.setNotice(hints.get(i));
                notices.add(notice);
            }
            // The local list shadows the field until it is assigned here.
            this.notices = notices;
            refreshNotices();
        }
    }

    private void refreshNotices() {
        // Returns while the view does not exist yet; the stored list is drawn from onCreateView.
        if (noticeLayout == null) {
            return;
        }
        // Cleared first so each call rebuilds the rows instead of adding duplicates; unlike the
        // video form, no fixed hint row follows.
        noticeLayout.removeAllViews();
        if (notices != null) {
            for (QuickaskNotice item : notices) {
                View itemView = View.inflate(getContext(), R.layout.item_submit_quickask_notice, null);
                TextView noticeLabel = ((TextView) itemView.findViewById(R.id.tv_submit_quickask_notice));
                noticeLabel.setText(item.getNotice());

                ImageView noticeIcon = (ImageView) itemView.findViewById(R.id.iv_submit_quickask_notice);
                noticeIcon.setImageResource(item.getDrawbleResourcesId());

                noticeLayout.addView(itemView);
            }
        }
    }
}
