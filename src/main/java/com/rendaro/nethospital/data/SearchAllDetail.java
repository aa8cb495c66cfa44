/*
 * Groups one combined search result into three typed lists (articles, medicines and doctors) plus
 * a link for more medicine results. The lists are stored and returned by reference without
 * copying. Each list is null until set, so callers must check before iterating.
 */
package com.rendaro.nethospital.data;

import java.util.List;

public class SearchAllDetail {

    private List<HealthInformation.ListEntity> articleList;
    private List<Drug>           medicineList;
    private List<FindDoctor>     doctorList;
    private String               moreMedicineUrl;

    public List<HealthInformation.ListEntity> getArticleList() {
        return articleList;
    }

    public void setArticleList(List<HealthInformation.ListEntity> articleList) {
        this.articleList = articleList;
    }

    public List<Drug> getMedicineList() {
        return medicineList;
    }

    public void setMedicineList(List<Drug> medicineList) {
        this.medicineList = medicineList;
    }

    public List<FindDoctor> getDoctorList() {
        return doctorList;
    }

    public void setDoctorList(List<FindDoctor> doctorList) {
        this.doctorList = doctorList;
    }

    public String getMoreMedicineUrl() {
        return moreMedicineUrl;
    }

    public void setMoreMedicineUrl(String moreMedicineUrl) {
        this.moreMedicineUrl = moreMedicineUrl;
    }

}
