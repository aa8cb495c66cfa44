/*
 * Holds a consultation questionnaire's texts: the treatment, condition, duration, visit and
 * sick-leave texts, a sick-leave display flag, and three content blocks. The text getters return
 * stored values as they are, so they may return null. The three content getters, marked @NonNull,
 * pass their values through AppUtils.nullToEmpty.
 */
package com.rendaro.nethospital.data;

import android.support.annotation.NonNull;

import com.rendaro.nethospital.util.AppUtils;

public class QuestionCounsel{

    private String treatmentExperience;// 治疗经历
    private String bingQingZhuangKuangText;// 病情状况文本
    private String bingQingShiJianText;// 病情时间文本
    private String jiuZhenText;// 就诊经历文本
    private String sickLeaveText;// 病假状况文本
    /**
     * Kept as a raw string. This class offers no boolean helper for it, so each caller decides
     * which values mean the sick-leave text is shown.
     */
    private String isShowSickLeave;// 是否显示病假
    private String illnessContent;// 病症数据
    private String medicationContent;// 服药数据
    private String otherContent;// 基本数据和病史过敏

    public String getTreatmentExperience() {
        return treatmentExperience;
    }

    public void setTreatmentExperience(String treatmentExperience) {
        this.treatmentExperience = treatmentExperience;
    }

    public String getBingQingZhuangKuangText() {
        return bingQingZhuangKuangText;
    }

    public void setBingQingZhuangKuangText(String bingQingZhuangKuangText) {
        this.bingQingZhuangKuangText = bingQingZhuangKuangText;
    }

    public String getBingQingShiJianText() {
        return bingQingShiJianText;
    }

    public void setBingQingShiJianText(String bingQingShiJianText) {
        this.bingQingShiJianText = bingQingShiJianText;
    }

    public String getJiuZhenText() {
        return jiuZhenText;
    }

    public void setJiuZhenText(String jiuZhenText) {
        this.jiuZhenText = jiuZhenText;
    }

    public String getSickLeaveText() {
        return sickLeaveText;
    }

    public void setSickLeaveText(String sickLeaveText) {
        this.sickLeaveText = sickLeaveText;
    }

    public String getIsShowSickLeave() {
        return isShowSickLeave;
    }

    public void setIsShowSickLeave(String isShowSickLeave) {
        this.isShowSickLeave = isShowSickLeave;
    }

    /**
     * Only the three content getters wrap their values; callers of the text getters above must
     * handle null themselves.
     */
    @NonNull
	public String getIllnessContent() {
        return AppUtils.nullToEmpty(illnessContent);
	}

	/**
	 * The setters store null exactly as given. The substitution happens only on read, so the field
	 * itself can stay null.
	 */
	public void setIllnessContent(String aIllnessContent) {
        this.illnessContent = aIllnessContent;
	}

    @NonNull
	public String 	getMedicationContent() {
        return AppUtils.nullToEmpty(medicationContent);
	}

	public void setMedicationContent(String aMedicationContent) {
        this.medicationContent = aMedicationContent;
	}

    @NonNull
	public String getOtherContent() {
        return AppUtils.nullToEmpty(otherContent);
	}

	public void setOtherContent(String aOtherContent) {
        this.otherContent = aOtherContent;
	}

}
