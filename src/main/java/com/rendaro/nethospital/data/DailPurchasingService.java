/*
 * Holds a large set of values such as page URLs, notice texts, home-screen titles and messages,
 * flags carried as strings, menu lists and nested config objects, behind plain getters and
 * setters. Field names act as the JSON keys for Gson, except doctorInfo, whose key is set by
 * @SerializedName. Most getters return the stored field unchanged, so an absent value comes back
 * as null. Several getters instead create an empty list or nested object on first read and store
 * it, so later reads and any changes a caller makes share that one instance. A few string getters
 * go through AppUtils.nullToEmpty, and getVideoTimeoutInt turns the timeout text into an int.
 */
package com.rendaro.nethospital.data;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.rendaro.nethospital.model.response.RespRichText;
import com.rendaro.nethospital.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Field declarations are scattered between the accessors and a block near the end. Java resolves
 * fields regardless of where they are declared, so getters near the top can read fields that are
 * declared much further down.
 */
public class DailPurchasingService {

    /**
     * Unlike the menu lists below, these two string lists have no lazy default: getInterrogation
     * and getConvenienceclinics return null until a value is set or deserialized.
     */
    private List<String> interrogation;
    private List<String> convenienceclinics;

    private String refundDetailUrl;//退款详情地址

    private String memberCardCenterUrl;//会员卡中心
    /**
     * Kept as text; its setter returns this so it can be chained with other fluent setters.
     */
    private String updateRnByReboot;

    /**
     * Starts as null. getPrescriptiondisposal replaces null with an empty DailPurchasePhone and
     * stores it, and getPhone reads through that getter so it never dereferences a null field.
     */
    private DailPurchasePhone prescriptiondisposal;//处方

    private String myMedicalServiceUrl;
    private String refundIntroductionUrl;
    private String bindMemberServiceUrl;
    private String askForPrescriptionUrl;
    /**
     * Kept as a raw Gson JsonObject rather than a typed bean, so every key present in the JSON is
     * retained untyped and readers must extract members themselves. The getter returns the stored
     * tree itself, so editing it changes this object.
     */
    private JsonObject couponssendnotice;
    private String paySuccessUrl;
    private String thirdPaySuccessUrl;
    private String receiveMaiMiaoServertext;
    private String invitePatientNoticeText;

    private String walletUrl;

    private String visitorListUrl;

    /**
     * Null until set. getConsultMenu, getIndexMenu and getIndexBottomMenu each substitute a new
     * empty ArrayList and store it, so callers can iterate over the result without a null check.
     */
    private List<ConsultMenuBean> consultMenu;
    private String serviceAgreementUrl;
    private String illnessNewsListUrl;
    private String doctorCertificatesNoticeText;
    private List<IndexMenuBean> indexMenu;
    private List<IndexBottomMenuBean> indexBottomMenu;
    private String orderListUrl;
    /**
     * Rich text rather than a plain string. It is read and written only through getRespRichText
     * and setRespRichText, whose names do not follow the field name, so searching for the field
     * name alone misses those two accessors.
     */
    private RespRichText addRapidConsultHeadNoticeText;
    private String pharmacySearchUrl;
    private String addRapidConsultNoticeText;
    private String reimbursementUrl;

    private String consultIllnessUrgentText;
    private String indexSearchText;
    private String indexProductSelectionText;
    private String indexDoctorRecommendText;
    private String searchWithIllnessUrl;
    private String medicineInfoNewUrl;

    private String pharmacyUrl;
    private String indexOverseaConsultContent;
    private String indexOverseaConsultTitle;

    private String shippingPharmacyNoticeText;

    /**
     * Nested object with no lazy default; getAppraisal returns null when nothing was set.
     */
    private Appraisal appraisal;
    private String scoreTime;

    public String getReceiveMaiMiaoServertext() {
        return receiveMaiMiaoServertext;
    }

    public void setReceiveMaiMiaoServertext(String receiveMaiMiaoServertext) {
        this.receiveMaiMiaoServertext = receiveMaiMiaoServertext;
    }

    public String getInvitePatientNoticeText() {
        return invitePatientNoticeText;
    }

    public void setInvitePatientNoticeText(String invitePatientNoticeText) {
        this.invitePatientNoticeText = invitePatientNoticeText;
    }

    public String getDoctorCertificatesNoticeText() {
        return doctorCertificatesNoticeText;
    }

    public void setDoctorCertificatesNoticeText(String doctorCertificatesNoticeText) {
        this.doctorCertificatesNoticeText = doctorCertificatesNoticeText;
    }

    public String getWalletUrl() {
        return walletUrl;
    }

    public void setWalletUrl(String walletUrl) {
        this.walletUrl = walletUrl;
    }

    public String getVisitorListUrl() {
        return visitorListUrl;
    }

    public void setVisitorListUrl(String visitorListUrl) {
        this.visitorListUrl = visitorListUrl;
    }

    public String getServiceAgreementUrl() {
        return serviceAgreementUrl;
    }

    public void setServiceAgreementUrl(String serviceAgreementUrl) {
        this.serviceAgreementUrl = serviceAgreementUrl;
    }

    /**
     * Returns addRapidConsultHeadNoticeText under a different name; the result may be null.
     */
    public RespRichText getRespRichText() {
        return addRapidConsultHeadNoticeText;
    }

    public void setRespRichText(RespRichText addRapidConsultHeadNoticeText) {
        this.addRapidConsultHeadNoticeText = addRapidConsultHeadNoticeText;
    }

    /**
     * Declared among the accessors rather than with the other fields; like
     * addRapidConsultHeadNoticeText, it is RespRichText and has no default.
     */
    private RespRichText notArrivedHospitalNoticeText;

    public RespRichText getNotArrivedHospitalNoticeText() {
        return notArrivedHospitalNoticeText;
    }

    public void setNotArrivedHospitalNoticeText(RespRichText notArrivedHospitalNoticeText) {
        this.notArrivedHospitalNoticeText = notArrivedHospitalNoticeText;
    }

    public List<ConsultMenuBean> getConsultMenu() {
        if (consultMenu == null) {
            consultMenu = new ArrayList<>();
        }
        return consultMenu;
    }

    /**
     * Stores the given reference without copying. Passing null makes the next getConsultMenu call
     * create and keep a new empty list.
     */
    public void setConsultMenu(List<ConsultMenuBean> consultMenu) {
        this.consultMenu = consultMenu;
    }

    public String getPharmacySearchUrl() {
        return pharmacySearchUrl;
    }

    public void setPharmacySearchUrl(String pharmacySearchUrl) {
        this.pharmacySearchUrl = pharmacySearchUrl;
    }

    public String getConsultIllnessUrgentText() {
        return consultIllnessUrgentText;
    }

    public void setConsultIllnessUrgentText(String consultIllnessUrgentText) {
        this.consultIllnessUrgentText = consultIllnessUrgentText;
    }

    public String getIndexSearchText() {
        return indexSearchText;
    }

    public void setIndexSearchText(String indexSearchText) {
        this.indexSearchText = indexSearchText;
    }

    public String getIndexProductSelectionText() {
        return indexProductSelectionText;
    }

    public void setIndexProductSelectionText(String indexProductSelectionText) {
        this.indexProductSelectionText = indexProductSelectionText;
    }

    public String getIndexDoctorRecommendText() {
        return indexDoctorRecommendText;
    }

    public void setIndexDoctorRecommendText(String indexDoctorRecommendText) {
        this.indexDoctorRecommendText = indexDoctorRecommendText;
    }

    public String getMedicineInfoNewUrl() {
        return medicineInfoNewUrl;
    }

    public void setMedicineInfoNewUrl(String medicineInfoNewUrl) {
        this.medicineInfoNewUrl = medicineInfoNewUrl;
    }

    @NonNull
    public List<IndexBottomMenuBean> getIndexBottomMenu() {
        if (indexBottomMenu == null) {
            indexBottomMenu = new ArrayList<>();
        }
        return indexBottomMenu;
    }

    /**
     * Stores the list as given. A null argument resets the field so that the next
     * getIndexBottomMenu creates a fresh empty list.
     */
    public void setIndexBottomMenu(List<IndexBottomMenuBean> indexBottomMenu) {
        this.indexBottomMenu = indexBottomMenu;
    }

    public String getOrderListUrl() {
        return orderListUrl;
    }

    public void setOrderListUrl(String orderListUrl) {
        this.orderListUrl = orderListUrl;
    }

    public String getPharmacyUrl() {
        return pharmacyUrl;
    }

    public void setPharmacyUrl(String pharmacyUrl) {
        this.pharmacyUrl = pharmacyUrl;
    }

    /**
     * Lazy default identical to getIndexBottomMenu. Callers that change the returned list change
     * the menu held by this object.
     */
    @NonNull
    public List<IndexMenuBean> getIndexMenu() {
        if (indexMenu == null) {
            indexMenu = new ArrayList<>();
        }
        return indexMenu;
    }

    public void setIndexMenu(List<IndexMenuBean> indexMenu) {
        this.indexMenu = indexMenu;
    }

    public String getThirdPaySuccessUrl() {
        return thirdPaySuccessUrl;
    }

    public void setThirdPaySuccessUrl(String thirdPaySuccessUrl) {
        this.thirdPaySuccessUrl = thirdPaySuccessUrl;
    }

    public String getPaySuccessUrl() {
        return paySuccessUrl;
    }

    public void setPaySuccessUrl(String paySuccessUrl) {
        this.paySuccessUrl = paySuccessUrl;
    }

    /**
     * Creates an IndexPharmacy on first read when the field is null. All fields of that new object
     * are null, so its own getters still return null until values are filled in.
     */
    @NonNull
    public IndexPharmacy getIndexPharmacy() {
        if (indexPharmacy == null) {
            indexPharmacy = new IndexPharmacy();
        }
        return indexPharmacy;
    }

    public void setIndexPharmacy(IndexPharmacy indexPharmacy) {
        this.indexPharmacy = indexPharmacy;
    }

    public String getUpdateRnByReboot() {
        return updateRnByReboot;
    }

    /**
     * Returns this instead of void, so calls can be chained, for example
     * config.setUpdateRnByReboot(a).setDoctorSearchUrl(b).
     */
    public DailPurchasingService setUpdateRnByReboot(String updateRnByReboot) {
        this.updateRnByReboot = updateRnByReboot;
        return this;
    }

    /**
     * The flag is kept as text and this class never interprets it. Callers decide which string
     * values count as open.
     */
    public String getIndexOverseaConsultIsOpen() {
        return indexOverseaConsultIsOpen;
    }

    public void setIndexOverseaConsultIsOpen(String indexOverseaConsultIsOpen) {
        this.indexOverseaConsultIsOpen = indexOverseaConsultIsOpen;
    }

    public String getIndexRapidConsultContent() {
        return indexRapidConsultContent;
    }

    public void setIndexRapidConsultContent(String indexRapidConsultContent) {
        this.indexRapidConsultContent = indexRapidConsultContent;
    }

    public String getIndexRapidConsultTitle() {
        return indexRapidConsultTitle;
    }

    public void setIndexRapidConsultTitle(String indexRapidConsultTitle) {
        this.indexRapidConsultTitle = indexRapidConsultTitle;
    }

    public String getAddRapidConsultNoticeText() {
        return addRapidConsultNoticeText;
    }

    public void setAddRapidConsultNoticeText(String addRapidConsultNoticeText) {
        this.addRapidConsultNoticeText = addRapidConsultNoticeText;
    }

    public String getReimbursementUrl() {
        return reimbursementUrl;
    }

    public void setReimbursementUrl(String reimbursementUrl) {
        this.reimbursementUrl = reimbursementUrl;
    }


    /**
     * Like most getters here, returns the raw field, which may be null.
     */
    public String getOverseaConsultUrl() {
        return overseaConsultUrl;
    }

    public void setOverseaConsultUrl(String overseaConsultUrl) {
        this.overseaConsultUrl = overseaConsultUrl;
    }

    public String getOverseaCustomerServiceUrl() {
        return overseaCustomerServiceUrl;
    }

    public void setOverseaCustomerServiceUrl(String overseaCustomerServiceUrl) {
        this.overseaCustomerServiceUrl = overseaCustomerServiceUrl;
    }

    public String getIndexOverseaConsultTitle() {
        return indexOverseaConsultTitle;
    }

    public void setIndexOverseaConsultTitle(String indexOverseaConsultTitle) {
        this.indexOverseaConsultTitle = indexOverseaConsultTitle;
    }

    public String getIndexOverseaConsultContent() {
        return indexOverseaConsultContent;
    }

    public void setIndexOverseaConsultContent(String indexOverseaConsultContent) {
        this.indexOverseaConsultContent = indexOverseaConsultContent;
    }

    /**
     * workTime is returned exactly as stored, with no parsing or format check.
     */
    public String getWorkTime() {
        return workTime;
    }

    public void setWorkTime(String workTime) {
        this.workTime = workTime;
    }

    /**
     * 搜索全站无结果时，跳转页面的 H5 链接
     */
    private String searchAllNotFoundUrl;

    /**
     * These fields are declared after the accessors above that use them, which Java allows.
     */
    private String indexOverseaConsultIsOpen;
    private String indexRapidConsultContent;
    private String indexRapidConsultTitle;
    private String overseaConsultUrl;
    private String overseaCustomerServiceUrl;
    private String workTime;

    public String getSearchAllNotFoundUrl() {
        return searchAllNotFoundUrl;
    }

    public void setSearchAllNotFoundUrl(String searchAllNotFoundUrl) {
        this.searchAllNotFoundUrl = searchAllNotFoundUrl;
    }

    /**
     * Another flag stored as a string and left for callers to interpret, as with
     * indexOverseaConsultIsOpen and teamEntranceIsOpen.
     */
    private String medicineShareIsOpen;
    private String joinMemberUrl;//加入会员

    public String getMedicineShareIsOpen() {
        return medicineShareIsOpen;
    }

    public void setMedicineShareIsOpen(String medicineShareIsOpen) {
        this.medicineShareIsOpen = medicineShareIsOpen;
    }

    public String getJoinMemberUrl() {
        return joinMemberUrl;
    }

    public void setJoinMemberUrl(String joinMemberUrl) {
        this.joinMemberUrl = joinMemberUrl;
    }

    public String getMyMemberCardUrl() {
        return myMemberCardUrl;
    }

    public void setMyMemberCardUrl(String myMemberCardUrl) {
        this.myMemberCardUrl = myMemberCardUrl;
    }

    public String getMyMedicalServiceUrl() {
        return myMedicalServiceUrl;
    }

    public void setMyMedicalServiceUrl(String myMedicalServiceUrl) {
        this.myMedicalServiceUrl = myMedicalServiceUrl;
    }

    public String getBindMemberServiceUrl() {
        return bindMemberServiceUrl;
    }

    public void setBindMemberServiceUrl(String bindMemberServiceUrl) {
        this.bindMemberServiceUrl = bindMemberServiceUrl;
    }

    public String getAskForPrescriptionUrl() {
        return askForPrescriptionUrl;
    }

    public void setAskForPrescriptionUrl(String askForPrescriptionUrl) {
        this.askForPrescriptionUrl = askForPrescriptionUrl;
    }

    public String getCpHospitalListUrl() {
        return cpHospitalListUrl;
    }

    public void setCpHospitalListUrl(String cpHospitalListUrl) {
        this.cpHospitalListUrl = cpHospitalListUrl;
    }


    public String getIndexJoinMemberTitle() {
        return indexJoinMemberTitle;
    }

    public void setIndexJoinMemberTitle(String indexJoinMemberTitle) {
        this.indexJoinMemberTitle = indexJoinMemberTitle;
    }

    public String getIndexJoinMemberContent() {
        return indexJoinMemberContent;
    }

    public void setIndexJoinMemberContent(String indexJoinMemberContent) {
        this.indexJoinMemberContent = indexJoinMemberContent;
    }

    public String getIndexMedicalServicesTitle() {
        return indexMedicalServicesTitle;
    }

    public void setIndexMedicalServicesTitle(String indexMedicalServicesTitle) {
        this.indexMedicalServicesTitle = indexMedicalServicesTitle;
    }

    public String getIndexMedicalServicesContent() {
        return indexMedicalServicesContent;
    }

    public void setIndexMedicalServicesContent(String indexMedicalServicesContent) {
        this.indexMedicalServicesContent = indexMedicalServicesContent;
    }

    public String getChangeDoctorNoticeText() {
        return changeDoctorNoticeText;
    }

    public void setChangeDoctorNoticeText(String changeDoctorNoticeText) {
        this.changeDoctorNoticeText = changeDoctorNoticeText;
    }

    public String getChangeExpertNoticeText() {
        return changeExpertNoticeText;
    }

    public void setChangeExpertNoticeText(String changeExpertNoticeText) {
        this.changeExpertNoticeText = changeExpertNoticeText;
    }

    public String getRefundDetailUrl() {
        return refundDetailUrl;
    }

    public void setRefundDetailUrl(String refundDetailUrl) {
        this.refundDetailUrl = refundDetailUrl;
    }

    public String getMemberCardCenterUrl() {
        return memberCardCenterUrl;
    }

    public void setMemberCardCenterUrl(String memberCardCenterUrl) {
        this.memberCardCenterUrl = memberCardCenterUrl;
    }

    public String getMedicineOrderUrl() {
        return medicineOrderUrl;
    }

    public void setMedicineOrderUrl(String medicineOrderUrl) {
        this.medicineOrderUrl = medicineOrderUrl;
    }

    public String getMedicineFeedbackUrl() {
        return medicineFeedbackUrl;
    }

    public void setMedicineFeedbackUrl(String medicineFeedbackUrl) {
        this.medicineFeedbackUrl = medicineFeedbackUrl;
    }

    public String getSearchWithIllnessUrl() {
        return searchWithIllnessUrl;
    }

    public void setSearchWithIllnessUrl(String searchWithIllnessUrl) {
        this.searchWithIllnessUrl = searchWithIllnessUrl;
    }

    public String getIndexPharmacyTitle() {
        return indexPharmacyTitle;
    }

    public void setIndexPharmacyTitle(String indexPharmacyTitle) {
        this.indexPharmacyTitle = indexPharmacyTitle;
    }

    public String getIndexPharmacyContent() {
        return indexPharmacyContent;
    }

    public void setIndexPharmacyContent(String indexPharmacyContent) {
        this.indexPharmacyContent = indexPharmacyContent;
    }

    public String getIndexFreeConsultTitle() {
        return indexFreeConsultTitle;
    }

    public void setIndexFreeConsultTitle(String indexFreeConsultTitle) {
        this.indexFreeConsultTitle = indexFreeConsultTitle;
    }

    public String getIndexFreeConsultContent() {
        return indexFreeConsultContent;
    }

    public void setIndexFreeConsultContent(String indexFreeConsultContent) {
        this.indexFreeConsultContent = indexFreeConsultContent;
    }

    public String getIndexOpenLeaveTitle() {
        return indexOpenLeaveTitle;
    }

    public void setIndexOpenLeaveTitle(String indexOpenLeaveTitle) {
        this.indexOpenLeaveTitle = indexOpenLeaveTitle;
    }

    public String getIndexOpenLeaveContent() {
        return indexOpenLeaveContent;
    }

    public void setIndexOpenLeaveContent(String indexOpenLeaveContent) {
        this.indexOpenLeaveContent = indexOpenLeaveContent;
    }

    public String getIndexAskExpertTitle() {
        return indexAskExpertTitle;
    }

    public void setIndexAskExpertTitle(String indexAskExpertTitle) {
        this.indexAskExpertTitle = indexAskExpertTitle;
    }

    public String getIndexAskExpertContent() {
        return indexAskExpertContent;
    }

    public void setIndexAskExpertContent(String indexAskExpertContent) {
        this.indexAskExpertContent = indexAskExpertContent;
    }

    public String getIllnessNewsListUrl() {
        return illnessNewsListUrl;
    }

    public void setIllnessNewsListUrl(String illnessNewsListUrl) {
        this.illnessNewsListUrl = illnessNewsListUrl;
    }

    public String getCustomerServiceUrl() {
        return customerServiceUrl;
    }

    public void setCustomerServiceUrl(String customerServiceUrl) {
        this.customerServiceUrl = customerServiceUrl;
    }

    public String getServiceDialTelNo() {
        return serviceDialTelNo;
    }

    public void setServiceDialTelNo(String serviceDialTelNo) {
        this.serviceDialTelNo = serviceDialTelNo;
    }

    public String getServiceTelNo() {
        return serviceTelNo;
    }

    public void setServiceTelNo(String serviceTelNo) {
        this.serviceTelNo = serviceTelNo;
    }

    public String getFeedbackDoctorId() {
        return feedbackDoctorId;
    }

    public void setFeedbackDoctorId(String feedbackDoctorId) {
        this.feedbackDoctorId = feedbackDoctorId;
    }

    public String getFeedbackDoctorTitleText() {
        return feedbackDoctorTitleText;
    }

    public void setFeedbackDoctorTitleText(String feedbackDoctorTitleText) {
        this.feedbackDoctorTitleText = feedbackDoctorTitleText;
    }

    public String getShippingNoticeText() {
        return shippingNoticeText;
    }

    public void setShippingNoticeText(String shippingNoticeText) {
        this.shippingNoticeText = shippingNoticeText;
    }

    public String getIndexmembermallmsg() {
        return indexmembermallmsg;
    }

    public void setIndexmembermallmsg(String indexmembermallmsg) {
        this.indexmembermallmsg = indexmembermallmsg;
    }

    public String getIndexmembermalltitle() {
        return indexmembermalltitle;
    }

    public void setIndexmembermalltitle(String indexmembermalltitle) {
        this.indexmembermalltitle = indexmembermalltitle;
    }

    public Appraisal getAppraisal() {
        return appraisal;
    }

    public void setAppraisal(Appraisal appraisal) {
        this.appraisal = appraisal;
    }

    public String getScoreTime() {
        return scoreTime;
    }

    public void setScoreTime(String scoreTime) {
        this.scoreTime = scoreTime;
    }

    /**
     * Returns the flag text unchanged; the result may be null or any string the data held.
     */
    public String getTeamEntranceIsOpen() {
        return teamEntranceIsOpen;
    }

    public void setTeamEntranceIsOpen(String teamEntranceIsOpen) {
        this.teamEntranceIsOpen = teamEntranceIsOpen;
    }

    @NonNull
    public IndexInterrogation getIndexInterrogation() {
        if (indexInterrogation == null) {
            indexInterrogation = new IndexInterrogation();
        }
        return indexInterrogation;
    }

    /**
     * The parameter is named interrogation, but it is written to indexInterrogation, not to the
     * interrogation string-list field. Passing null brings back the lazy default on the next read.
     */
    public void setIndexInterrogation(IndexInterrogation interrogation) {
        this.indexInterrogation = interrogation;
    }

    /**
     * Lazy default as in getIndexInterrogation. This typed object is separate from the raw
     * videoInterrogation JsonObject, and the two are never synchronized.
     */
    @NonNull
    public IndexVideoInterrogation getIndexVideoInterrogation() {
        if (indexVideoInterrogation == null) {
            indexVideoInterrogation = new IndexVideoInterrogation();
        }
        return indexVideoInterrogation;
    }

    /**
     * The parameter name videoInterrogation matches the JsonObject field, but the value is stored
     * in indexVideoInterrogation.
     */
    public void setIndexVideoInterrogation(IndexVideoInterrogation videoInterrogation) {
        this.indexVideoInterrogation = videoInterrogation;
    }

    /**
     * Creates and stores an empty SearchExpert on first read when none is set.
     */
    @NonNull
    public SearchExpert getSearchExpert() {
        if (searchExpert == null) {
            searchExpert = new SearchExpert();
        }
        return searchExpert;
    }

    public void setSearchExpert(SearchExpert searchExpert) {
        this.searchExpert = searchExpert;
    }

    /**
     * Creates and stores an empty UserCenter on first read. Repeated calls return the same object,
     * so changes made to it persist in this config.
     */
    @NonNull
    public UserCenter getUserCenter() {
        if (userCenter == null) {
            userCenter = new UserCenter();
        }
        return userCenter;
    }

    public void setUserCenter(UserCenter userCenter) {
        this.userCenter = userCenter;
    }

    @NonNull
    public PatientInfo getPatientInfo() {
        return patientInfo;
    }

    public void setPatientInfo(PatientInfo patientInfo) {
        this.patientInfo = patientInfo;
    }

    public String getThirdLoginmsg() {
        return thirdLoginmsg;
    }

    public void setThirdLoginmsg(String thirdLoginmsg) {
        this.thirdLoginmsg = thirdLoginmsg;
    }

    /**
     * Stores the list reference as given. There is no lazy default, so null here makes
     * getInterrogation return null.
     */
    public void setInterrogation(List<String> interrogation) {
        this.interrogation = interrogation;
    }

    public void setConvenienceclinics(List<String> convenienceclinics) {
        this.convenienceclinics = convenienceclinics;
    }

    public List<String> getInterrogation() {
        return interrogation;
    }

    public List<String> getConvenienceclinics() {
        return convenienceclinics;
    }

    /**
     * Returns the raw JsonObject, or null, with no typed view. It is independent of
     * getIndexVideoInterrogation.
     */
    public JsonObject getVideoInterrogation() {
        return videoInterrogation;
    }

    public void setVideoInterrogation(JsonObject videoInterrogation) {
        this.videoInterrogation = videoInterrogation;
    }

    public String getIndexbianminmsg() {
        return indexbianminmsg;
    }

    public void setIndexbianminmsg(String indexbianminmsg) {
        this.indexbianminmsg = indexbianminmsg;
    }

    public String getIndexteammsg() {
        return indexteammsg;
    }

    public void setIndexteammsg(String indexteammsg) {
        this.indexteammsg = indexteammsg;
    }

    public String getIndexhealtharticlemsg() {
        return indexhealtharticlemsg;
    }

    public void setIndexhealtharticlemsg(String indexhealtharticlemsg) {
        this.indexhealtharticlemsg = indexhealtharticlemsg;
    }

    public String getIndexbianmintitle() {
        return indexbianmintitle;
    }

    public void setIndexbianmintitle(String indexbianmintitle) {
        this.indexbianmintitle = indexbianmintitle;
    }

    public String getIndexteamtitle() {
        return indexteamtitle;
    }

    public void setIndexteamtitle(String indexteamtitle) {
        this.indexteamtitle = indexteamtitle;
    }

    public HelpWords4DoctorInfo getDoctorInfo() {
        return doctorInfo;
    }

    public void setDoctorInfo(HelpWords4DoctorInfo doctorInfo) {
        this.doctorInfo = doctorInfo;
    }

    /**
     * Creates and stores an empty DailPurchasePhone on first read. getPhone depends on this getter
     * never returning null.
     */
    @NonNull
    public DailPurchasePhone getPrescriptiondisposal() {
        if (prescriptiondisposal == null) {
            prescriptiondisposal = new DailPurchasePhone();
        }
        return prescriptiondisposal;
    }

    public void setPrescriptiondisposal(DailPurchasePhone prescriptiondisposal) {
        this.prescriptiondisposal = prescriptiondisposal;
    }

    public JsonObject getCouponssendnotice() {
        return couponssendnotice;
    }

    public void setCouponssendnotice(JsonObject couponssendnotice) {
        this.couponssendnotice = couponssendnotice;
    }

    public String getIndexpurchasemedicinesmsg() {
        return indexpurchasemedicinesmsg;
    }

    public void setIndexpurchasemedicinesmsg(String indexpurchasemedicinesmsg) {
        this.indexpurchasemedicinesmsg = indexpurchasemedicinesmsg;
    }

    public String getIndexpurchasemedicinestitle() {
        return indexpurchasemedicinestitle;
    }

    public void setIndexpurchasemedicinestitle(String indexpurchasemedicinestitle) {
        this.indexpurchasemedicinestitle = indexpurchasemedicinestitle;
    }

    public String getVideoTimeout() {
        return videoTimeout;
    }

    /**
     * Parses videoTimeout as a base-10 int and falls back to 0 when parsing fails. Examples: "30"
     * gives 30, "-5" gives -5, null gives 0 (parsing null throws NumberFormatException), " 30"
     * with a space gives 0, "abc" gives 0, and "2147483648" overflows int, so it gives 0. A result
     * of 0 therefore means either an actual zero or text that was missing or invalid.
     */
    public int getVideoTimeoutInt() {
        // Starts at the fallback value, which the catch block leaves in place when parsing fails.
        int ret = 0;
        try {
            // Integer.valueOf returns a boxed Integer, which is unboxed into ret. A
            // NumberFormatException thrown here skips the assignment.
            ret = Integer.valueOf(this.videoTimeout);
        } catch (NumberFormatException e) {
            // not a number: fall back to 0
        }
        return ret;
    }

    public void setVideoTimeout(String videoTimeout) {
        this.videoTimeout = videoTimeout;
    }

    public String getVideoTimeoutRemind() {
        return videoTimeoutRemind;
    }

    public void setVideoTimeoutRemind(String videoTimeoutRemind) {
        this.videoTimeoutRemind = videoTimeoutRemind;
    }

    public String getShoppingCartNoticeText() {
        return shoppingCartNoticeText;
    }

    public void setShoppingCartNoticeText(String shoppingCartNoticeText) {
        this.shoppingCartNoticeText = shoppingCartNoticeText;
    }

    public String getShippingPharmacyNoticeText() {
        return shippingPharmacyNoticeText;
    }

    public void setShippingPharmacyNoticeText(String shippingPharmacyNoticeText) {
        this.shippingPharmacyNoticeText = shippingPharmacyNoticeText;
    }

    public String getNearPharmacyMapUrl() {
        return nearPharmacyMapUrl;
    }

    public void setNearPharmacyMapUrl(String nearPharmacyMapUrl) {
        this.nearPharmacyMapUrl = nearPharmacyMapUrl;
    }

    public String getMedicineInfoUrl() {
        return medicineInfoUrl;
    }

    public void setMedicineInfoUrl(String medicineInfoUrl) {
        this.medicineInfoUrl = medicineInfoUrl;
    }

    public String getMedicineDetailsUrl() {
        return medicineDetailsUrl;
    }

    public void setMedicineDetailsUrl(String medicineDetailsUrl) {
        this.medicineDetailsUrl = medicineDetailsUrl;
    }

    public String getShippingLeaveNoticeText() {
        return shippingLeaveNoticeText;
    }

    public void setShippingLeaveNoticeText(String shippingLeaveNoticeText) {
        this.shippingLeaveNoticeText = shippingLeaveNoticeText;
    }

    public String getShippingProductNoticeText() {
        return shippingProductNoticeText;
    }

    public void setShippingProductNoticeText(String shippingProductNoticeText) {
        this.shippingProductNoticeText = shippingProductNoticeText;
    }

    @NonNull
    public String getMemberCardCenterNoticeText() {
        return AppUtils.nullToEmpty(memberCardCenterNoticeText);
    }

    public void setMemberCardCenterNoticeText(String memberCardCenterNoticeText) {
        this.memberCardCenterNoticeText = memberCardCenterNoticeText;
    }

    public String getConfirmOrderUploadImageNoticeText() {
        return confirmOrderUploadImageNoticeText;
    }

    public void setConfirmOrderUploadImageNoticeText(String confirmOrderUploadImageNoticeText) {
        this.confirmOrderUploadImageNoticeText = confirmOrderUploadImageNoticeText;
    }

    public String getPatientConfirmPrescriptionRealNoticeText() {
        return patientConfirmPrescriptionRealNoticeText;
    }

    public void setPatientConfirmPrescriptionRealNoticeText(String patientConfirmPrescriptionRealNoticeText) {
        this.patientConfirmPrescriptionRealNoticeText = patientConfirmPrescriptionRealNoticeText;
    }

    /**
     * @return 确认订单页选择就诊人提示语
     */
    public String getConfirmOrderSelectPatientNoticeText() {
        // Passes the stored text through AppUtils.nullToEmpty rather than returning the field
        // directly.
        return AppUtils.nullToEmpty(confirmOrderSelectPatientNoticeText);
    }

    public void setConfirmOrderSelectPatientNoticeText(String confirmOrderSelectPatientNoticeText) {
        this.confirmOrderSelectPatientNoticeText = confirmOrderSelectPatientNoticeText;
    }

    public String getRefundIntroductionUrl() {
        return refundIntroductionUrl;
    }

    public void setRefundIntroductionUrl(String refundIntroductionUrl) {
        this.refundIntroductionUrl = refundIntroductionUrl;
    }

    public String getServiceAgreementPatUrl() {
        return serviceAgreementPatUrl;
    }

    public void setServiceAgreementPatUrl(String serviceAgreementPatUrl) {
        this.serviceAgreementPatUrl = serviceAgreementPatUrl;
    }

    public String getMedicinePriceText() {
        return medicinePriceText;
    }

    public void setMedicinePriceText(String medicinePriceText) {
        this.medicinePriceText = medicinePriceText;
    }

    public String getMedicineFavouredPriceText() {
        return medicineFavouredPriceText;
    }

    public void setMedicineFavouredPriceText(String medicineFavouredPriceText) {
        this.medicineFavouredPriceText = medicineFavouredPriceText;
    }

    public String getMedicineMemberFavouredPriceText() {
        return medicineMemberFavouredPriceText;
    }

    public void setMedicineMemberFavouredPriceText(String medicineMemberFavouredPriceText) {
        this.medicineMemberFavouredPriceText = medicineMemberFavouredPriceText;
    }

    public String getMedicineShippingPriceText() {
        return medicineShippingPriceText;
    }

    public void setMedicineShippingPriceText(String medicineShippingPriceText) {
        this.medicineShippingPriceText = medicineShippingPriceText;
    }

    public String getAddressUrl() {
        return addressUrl;
    }

    public void setAddressUrl(String addressUrl) {
        this.addressUrl = addressUrl;
    }

    @NonNull
    public String getDoctorSearchUrl() {
        // Wraps the field with AppUtils.nullToEmpty. Its setter is fluent and returns this.
        return AppUtils.nullToEmpty(doctorSearchUrl);
    }

    /**
     * Returns this so that it can be chained. It stores the raw argument, and only the getter
     * applies nullToEmpty.
     */
    public DailPurchasingService setDoctorSearchUrl(String doctorSearchUrl) {
        this.doctorSearchUrl = doctorSearchUrl;
        return this;
    }

    /**
     * @return 确认订单页面选择优惠券跳转H5
     */
    public String getSelectCouponUrl() {
        // Same wrapping through AppUtils.nullToEmpty as getDoctorSearchUrl.
        return AppUtils.nullToEmpty(selectCouponUrl);
    }

    /**
     * Fluent setter: stores the argument unchanged and returns this.
     */
    public DailPurchasingService setSelectCouponUrl(String selectCouponUrl) {
        this.selectCouponUrl = selectCouponUrl;
        return this;
    }

    /**
     * True only when memberProductId is neither null nor empty, because TextUtils.isEmpty treats
     * both as empty. Examples: null gives false, "" gives false, and "12" gives true. A string of
     * spaces is not empty and also gives true.
     */
    public boolean isOnlyOneMemberProduct() {
        return !TextUtils.isEmpty(memberProductId);
    }

    public String getMemberProductId() {
        return memberProductId;
    }

    /**
     * Fluent setter. Setting null or "" switches isOnlyOneMemberProduct to false.
     */
    public DailPurchasingService setMemberProductId(String memberProductId) {
        this.memberProductId = memberProductId;
        return this;
    }

    /**
     * Reads through getPrescriptiondisposal, which creates a DailPurchasePhone when none exists,
     * so this method never dereferences a null field. The value returned is whatever
     * getDailPurchasePhone gives.
     */
    @NonNull
    public String getPhone(){
        return getPrescriptiondisposal().getDailPurchasePhone();
    }

    public String getPatientLoginCheckNameNoticeText() {
        return patientLoginCheckNameNoticeText;
    }

    public void setPatientLoginCheckNameNoticeText(String patientLoginCheckNameNoticeText) {
        this.patientLoginCheckNameNoticeText = patientLoginCheckNameNoticeText;
    }

    /**
     * @return 购物车页面链接
     */
    @NonNull
    public String getShoppingCartUrl() {
        // Passes the field through AppUtils.nullToEmpty before returning it, and is marked
        // @NonNull.
        return AppUtils.nullToEmpty(shoppingCartUrl);
    }

    public void setShoppingCartUrl(String shoppingCartUrl) {
        this.shoppingCartUrl = shoppingCartUrl;
    }

    /**
     * Static nested bean for one entry in consultMenu. It keeps five strings exactly as received;
     * jumpType and targetUrl are not validated, so callers decide how to act on them.
     */
    public static class ConsultMenuBean {
        private String jumpType;
        private String iconUrl;
        private String title;
        private String content;
        private String targetUrl;

        public String getJumpType() {
            return jumpType;
        }

        public void setJumpType(String jumpType) {
            this.jumpType = jumpType;
        }

        public String getIconUrl() {
            return iconUrl;
        }

        public void setIconUrl(String iconUrl) {
            this.iconUrl = iconUrl;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getTargetUrl() {
            return targetUrl;
        }

        public void setTargetUrl(String targetUrl) {
            this.targetUrl = targetUrl;
        }
    }

    /**
     * Static nested bean for one entry in indexBottomMenu. Besides title, icons and jump data, it
     * carries a separate icon URL for the selected state and a num string.
     */
    public static class IndexBottomMenuBean {

        private String title;
        private String iconUrl;
        private String iconSelectedUrl;
        private String jumpType;
        private String targetUrl;
        /**
         * Has a getter but no setter, and nothing in this class assigns it. Its value comes only
         * from field-level filling such as Gson deserialization; otherwise it stays null.
         */
        private String num;

        public String getNum() {
            return num;
        }

        public String getTargetUrl() {
            return targetUrl;
        }

        public void setTargetUrl(String targetUrl) {
            this.targetUrl = targetUrl;
        }

        public String getIconSelectedUrl() {
            return iconSelectedUrl;
        }

        public void setIconSelectedUrl(String iconSelectedUrl) {
            this.iconSelectedUrl = iconSelectedUrl;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getJumpType() {
            return jumpType;
        }

        public void setJumpType(String jumpType) {
            this.jumpType = jumpType;
        }

        public String getIconUrl() {
            return iconUrl;
        }

        public void setIconUrl(String iconUrl) {
            this.iconUrl = iconUrl;
        }
    }

    /**
     * Static nested bean for one entry in indexMenu. It has the same five string fields as
     * ConsultMenuBean but is a separate type, so the two are not interchangeable.
     */
    public static class IndexMenuBean {

        private String content;
        private String iconUrl;
        private String jumpType;
        private String title;
        private String targetUrl;

        public String getTargetUrl() {
            return targetUrl;
        }

        public void setTargetUrl(String targetUrl) {
            this.targetUrl = targetUrl;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getIconUrl() {
            return iconUrl;
        }

        public void setIconUrl(String iconUrl) {
            this.iconUrl = iconUrl;
        }

        public String getJumpType() {
            return jumpType;
        }

        public void setJumpType(String jumpType) {
            this.jumpType = jumpType;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }

    /**
     * Static nested holder of titles for the pharmacy section, plus a searchMedicine sub-object.
     * Its fields start null, including when getIndexPharmacy creates the object.
     */
    public static class IndexPharmacy {

        private SearchMedicineBean searchMedicine;
        private String tagSearchTitle;
        private String interrogationTitle;

        public SearchMedicineBean getSearchMedicine() {
            return searchMedicine;
        }

        public void setSearchMedicine(SearchMedicineBean searchMedicine) {
            this.searchMedicine = searchMedicine;
        }

        public String getTagSearchTitle() {
            return tagSearchTitle;
        }

        public void setTagSearchTitle(String tagSearchTitle) {
            this.tagSearchTitle = tagSearchTitle;
        }

        public String getInterrogationTitle() {
            return interrogationTitle;
        }

        public void setInterrogationTitle(String interrogationTitle) {
            this.interrogationTitle = interrogationTitle;
        }

        public String getVideoInterrogationTitle() {
            return videoInterrogationTitle;
        }

        public void setVideoInterrogationTitle(String videoInterrogationTitle) {
            this.videoInterrogationTitle = videoInterrogationTitle;
        }


        /**
         * Declared after its accessors, which Java allows.
         */
        private String videoInterrogationTitle;



        /**
         * A non-static inner class, so each instance is tied to an enclosing IndexPharmacy. It
         * holds the title and text pair for the no-medicine case.
         */
        private class SearchMedicineBean {

            private String noMedicineTitle;
            private String noMedicineText;

            public String getNoMedicineTitle() {
                return noMedicineTitle;
            }

            public void setNoMedicineTitle(String noMedicineTitle) {
                this.noMedicineTitle = noMedicineTitle;
            }

            public String getNoMedicineText() {
                return noMedicineText;
            }

            public void setNoMedicineText(String noMedicineText) {
                this.noMedicineText = noMedicineText;
            }
        }

    }

    /**
     * The backing fields for the fluent doctor-search and coupon getters, which return them
     * through AppUtils.nullToEmpty.
     */
    private String doctorSearchUrl;
    private String selectCouponUrl;

    private String patientLoginCheckNameNoticeText;
    private String shoppingCartUrl;

    private String shippingNoticeText;

    private String addressUrl;//添加地址配置
    /**
     * Another on/off value kept as text rather than a boolean.
     */
    private String teamEntranceIsOpen;

    /**
     * These two notice texts are read through AppUtils.nullToEmpty; the other texts in this block
     * are returned raw.
     */
    private String memberCardCenterNoticeText;
    private String confirmOrderUploadImageNoticeText;
    private String confirmOrderSelectPatientNoticeText;
    private String patientConfirmPrescriptionRealNoticeText;
    private String myMemberCardUrl;
    private String cpHospitalListUrl;//选择医院地址
    private String indexJoinMemberTitle;
    private String indexJoinMemberContent;
    private String indexMedicalServicesTitle;
    private String indexMedicalServicesContent;
    private String changeDoctorNoticeText;
    private String changeExpertNoticeText;
    private String indexPharmacyTitle;
    private String indexPharmacyContent;
    private String indexFreeConsultTitle;
    private String indexFreeConsultContent;
    private String indexOpenLeaveTitle;
    private String indexOpenLeaveContent;
    private String indexAskExpertTitle;
    private String indexAskExpertContent;
    private String customerServiceUrl;
    /**
     * Two separate phone-number strings, each with its own getter. Nothing here derives one from
     * the other.
     */
    private String serviceDialTelNo;
    private String serviceTelNo;
    private String feedbackDoctorId;
    private String feedbackDoctorTitleText;
    private String indexmembermallmsg;
    private String indexmembermalltitle;



    private String indexbianminmsg;
    private String indexbianmintitle;

    private String indexteamtitle;

    private String indexteammsg;

    private String indexhealtharticlemsg;

    private String indexpurchasemedicinesmsg;
    private String indexpurchasemedicinestitle;

    /**
     * These nested objects start null. getIndexPharmacy, getIndexInterrogation and
     * getIndexVideoInterrogation each create and store an empty instance on first read.
     */
    private IndexPharmacy indexPharmacy;
    private IndexInterrogation indexInterrogation;
    //视频问诊config
    private IndexVideoInterrogation indexVideoInterrogation;
    /**
     * Raw JSON kept alongside the typed indexVideoInterrogation above; the two are stored and read
     * independently.
     */
    private JsonObject videoInterrogation;

    /**
     * JSON data is read under the key given in this annotation, not under the field name. The Java
     * field can be renamed freely, but changing the key requires editing the annotation.
     */
    @SerializedName(value = "docotorInfo")
    private HelpWords4DoctorInfo doctorInfo;

    /**
     * Kept as text; getVideoTimeoutInt parses it and returns 0 for missing or invalid values.
     */
    private String videoTimeout;
    private String videoTimeoutRemind;
    private String thirdLoginmsg;

    /**
     * 找专家
     */
    private SearchExpert searchExpert;
    /**
     * userCenter is created on demand by getUserCenter.
     */
    private UserCenter userCenter;
    private PatientInfo patientInfo;

    private String shoppingCartNoticeText;
    private String shippingProductNoticeText;
    private String nearPharmacyMapUrl;//找药店
    private String medicineInfoUrl;//药品详情
    private String medicineDetailsUrl;//确认订单药品详情
    private String shippingLeaveNoticeText;

    private String medicineOrderUrl;
    private String medicineFeedbackUrl;

    private String serviceAgreementPatUrl;

    /**
     * Price label texts, each returned exactly as stored and possibly null.
     */
    private String medicinePriceText;
    private String medicineFavouredPriceText;
    private String medicineMemberFavouredPriceText;
    private String medicineShippingPriceText;

    /**
     * Besides being returned raw, this value decides isOnlyOneMemberProduct.
     */
    private String memberProductId;

}
