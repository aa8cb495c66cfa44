/*
 * Holds a piece of notice text with an optional raw JSON extension that is parsed on demand into
 * one or several RichTextExtInfo objects through BaseRequest.parseElement.
 */
package com.rendaro.nethospital.model.response;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.reflect.TypeToken;
import com.rendaro.nethospital.model.RichTextExtInfo;
import com.rendaro.nethospital.model.BaseModel;
import com.rendaro.nethospital.net.BaseRequest;
import com.rendaro.nethospital.util.AppUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 提示文字信息
 */
public class RespRichText extends BaseModel {

    /**
     * 文字内容
     */
    private String content;

    /**
     * 扩展字段
     */
    private JsonElement extInfo;

    /**
     * 检查数据有效性
     *
     * @return 内容为空时为true
     */
    public boolean isInvalid() {
        return TextUtils.isEmpty(content);
    }

    @NonNull
    public String getContent() {
        return AppUtils.nullToEmpty(content);
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * Stores JsonNull in place of a missing value so isExtInfoArray can call isJsonArray without a
     * null check.
     */
    public JsonElement getExtInfo() {
        if (extInfo == null) {
            extInfo = JsonNull.INSTANCE;
        }
        return extInfo;
    }

    public void setExtInfo(JsonElement extInfo) {
        this.extInfo = extInfo;
    }

    public boolean isExtInfoArray() {
        return getExtInfo().isJsonArray();
    }

    /**
     * Parses the raw field, which is still null if getExtInfo was never called, and turns a null
     * parse result into an empty RichTextExtInfo.
     */
    @NonNull
    public RichTextExtInfo getRichTextExtInfo() {
        RichTextExtInfo extInfo = (RichTextExtInfo) new BaseRequest().parseElement(this.extInfo, RichTextExtInfo.class);
        return extInfo == null ? new RichTextExtInfo() : extInfo;
    }

    /**
     * An array is parsed as a list, and any other value, including JsonNull, is wrapped as a
     * one-element list of the single parse. isExtInfoArray runs first, so the field is never null
     * when parsed here, and a null list becomes empty.
     */
    @NonNull
    public List<RichTextExtInfo> getRichTextExtInfos() {
        List<RichTextExtInfo> extInfos;
        if (isExtInfoArray()) {
            Type type = new TypeToken<List<RichTextExtInfo>>() {
            }.getType();
            extInfos = (List<RichTextExtInfo>) new BaseRequest().parseElement(this.extInfo, type);
        } else {
            extInfos = new ArrayList<>();
            extInfos.add(getRichTextExtInfo());
        }
        return extInfos == null ? new ArrayList<RichTextExtInfo>() : extInfos;
    }

}
