/*
 * Carries a page of patient reviews: a review count plus a list of ListEntity records, each
 * holding the question, review text, label codes and their Chinese forms. reviewNum is stored
 * separately and is never derived from or checked against list.size(). Each ListEntity can also
 * turn its interrogation type code into a Chinese display name on request.
 */
package com.rendaro.nethospital.data;

import java.io.Serializable;
import java.util.List;

public class CommentInfo implements Serializable {
    /**
     * The list reference is stored and returned as given, so callers share it and can mutate it;
     * it stays null until setList is called.
     */
    private List<ListEntity> list;
    /**
     * 评价数
     */
    private int reviewNum;

    public void setList(List<ListEntity> list) {
        this.list = list;
    }

    public void setReviewNum(int reviewNum) {
        this.reviewNum = reviewNum;
    }

    public List<ListEntity> getList() {
        return list;
    }

    public int getReviewNum() {
        return reviewNum;
    }


    /**
     * Each label field (reviewLabel, reviewLabelChild) sits beside a Chinese counterpart
     * (reviewLabelCn, reviewLabelChildCn); neither is derived from the other here, so whoever
     * fills the entry must set both.
     */
    public static class ListEntity {
        /**
         * 提问内容
         */
        private String askQuertion;
        /**
         * 患者手机号码
         */
        private String patientMobile;
        /**
         * 会话类型
         * 1	图文咨询
         * 2	视频就诊
         * 19	快速问诊
         */
        private String interrogationType;
        /**
         * 子标签
         */
        private List<String> reviewLabelChild;
        /**
         * 评价内容
         */
        private String review;
        /**
         * 主标签
         */
        private String reviewLabel;
        /**
         * 子标签中文
         */
        private List<String> reviewLabelChildCn;
        /**
         * 问诊编码
         */
        private String interrogationId;
        private String recId;
        /**
         * 评论时间
         */
        private String reviewTime;
        /*标签中文*/
        private String reviewLabelCn;

        public void setAskQuertion(String askQuertion) {
            this.askQuertion = askQuertion;
        }

        public void setPatientMobile(String patientMobile) {
            this.patientMobile = patientMobile;
        }

        public void setInterrogationType(String interrogationType) {
            this.interrogationType = interrogationType;
        }

        public void setReviewLabelChild(List<String> reviewLabelChild) {
            this.reviewLabelChild = reviewLabelChild;
        }

        public void setReview(String review) {
            this.review = review;
        }

        public void setReviewLabel(String reviewLabel) {
            this.reviewLabel = reviewLabel;
        }

        public void setReviewLabelChildCn(List<String> reviewLabelChildCn) {
            this.reviewLabelChildCn = reviewLabelChildCn;
        }

        public void setInterrogationId(String interrogationId) {
            this.interrogationId = interrogationId;
        }

        public void setRecId(String recId) {
            this.recId = recId;
        }

        public void setReviewTime(String reviewTime) {
            this.reviewTime = reviewTime;
        }

        public void setReviewLabelCn(String reviewLabelCn) {
            this.reviewLabelCn = reviewLabelCn;
        }

        public String getAskQuertion() {
            return askQuertion;
        }

        public String getPatientMobile() {
            return patientMobile;
        }

        public String getInterrogationType() {
            return interrogationType;
        }

        public List<String> getReviewLabelChild() {
            return reviewLabelChild;
        }

        public String getReview() {
            return review;
        }

        public String getReviewLabel() {
            return reviewLabel;
        }

        public List<String> getReviewLabelChildCn() {
            return reviewLabelChildCn;
        }

        public String getInterrogationId() {
            return interrogationId;
        }

        public String getRecId() {
            return recId;
        }

        public String getReviewTime() {
            return reviewTime;
        }

        public String getReviewLabelCn() {
            return reviewLabelCn;
        }

        /**
         * Maps interrogationType by exact string match: "1" gives 图文咨询, "2" gives 视频就诊 and "19"
         * gives 快速问诊, while any other value, such as "01" or " 1", gives an empty string.
         * interrogationType must be non-null, because a switch on a null String throws
         * NullPointerException.
         */
        public String getInterrogationTypeCn() {
            String interrogationTypeCn;
            switch (interrogationType) {
                case "1":
                    interrogationTypeCn = "图文咨询";
                    break;
                case "2":
                    interrogationTypeCn = "视频就诊";
                    break;
                case "19":
                    interrogationTypeCn = "快速问诊";
                    break;
                // An empty string rather than null lets the result be displayed directly for
                // unrecognised types.
                default:
                    interrogationTypeCn = "";
                    break;
            }
            return interrogationTypeCn;
        }
    }
}
