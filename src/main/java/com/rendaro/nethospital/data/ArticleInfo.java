/*
 * Read-only article detail: name, summary, list image, and the URLs for showing and sharing it.
 * isFavorite and isPraise are kept as raw strings with no boolean helper, so callers interpret
 * them.
 */
package com.rendaro.nethospital.data;

/**
 * 文章详情（getArticleInfo）。
 */
public class ArticleInfo {
    private String articleName;
    private String summary;
    private String listImage;
    private String detailUrl;
    private String shareUrl;
    private String isFavorite;
    private String isPraise;

    public String getArticleName() {
        return articleName;
    }

    public String getSummary() {
        return summary;
    }

    public String getListImage() {
        return listImage;
    }

    public String getDetailUrl() {
        return detailUrl;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public String getIsFavorite() {
        return isFavorite;
    }

    public String getIsPraise() {
        return isPraise;
    }
}
