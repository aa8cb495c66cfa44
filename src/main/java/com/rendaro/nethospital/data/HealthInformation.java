/*
 * One page of articles sharing a tag name; each ListEntity keeps its article fields as strings and
 * offers typeIsVideo as its only derived check.
 */
package com.rendaro.nethospital.data;

import java.util.List;

/**
 * 一页文章列表（资讯、收藏、按标签等），tagName 为标签名。
 */
public class HealthInformation {
    private String tagName;
    private List<ListEntity> list;

    public String getTagName() {
        return tagName;
    }

    /**
     * Returns the stored reference; it is null until a list has been set.
     */
    public List<ListEntity> getList() {
        return list;
    }

    /**
     * 一篇文章。
     */
    public static class ListEntity {
        private String articleId;
        private String articleName;
        private String summary;
        private String listImage;
        /**
         * Publish time and read count stay unformatted strings; any parsing is the caller's job.
         */
        private String announceTime;
        private String readCount;
        /** "1" 为新文章 */
        private String isNew;
        /** 文章类型，"2" 为视频 */
        private String type;

        public String getArticleId() {
            return articleId;
        }

        public String getArticleName() {
            return articleName;
        }

        public String getSummary() {
            return summary;
        }

        public String getListImage() {
            return listImage;
        }

        public String getAnnounceTime() {
            return announceTime;
        }

        public String getReadCount() {
            return readCount;
        }

        public String getIsNew() {
            return isNew;
        }

        public boolean typeIsVideo() {
            // Calling equals on the constant means a null type returns false instead of throwing;
            // "1" or any other code is likewise not a video.
            return "2".equals(type);
        }
    }
}
