/*
 * Wraps an android.net.Uri that is parsed once at construction. Its getters return parts of the
 * Uri that are never null, using an empty string or empty list in place of a missing value.
 * Instances come only from the static parse factory, because the constructor is private.
 */
package com.rendaro.nethospital.data;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.rendaro.nethospital.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 静态解析Uri实体类
 *
 */
public class UriBean {
    private Uri uri;

    private UriBean(String parse) {
        // A null or empty input becomes Uri.EMPTY instead of being parsed, so every getter still
        // has a Uri to query.
        this.uri = TextUtils.isEmpty(parse) ? Uri.EMPTY : Uri.parse(parse);
    }

    @NonNull
    public String getScheme() {
        return TextUtils.isEmpty(uri.getScheme()) ? "" : uri.getScheme();
    }

    @NonNull
    public String getHost() {
        return TextUtils.isEmpty(uri.getHost()) ? "" : uri.getHost();
    }

    @NonNull
    public String getPath() {
        String path = uri.getPath();
        if (path != null) {
            // Drops only one leading slash: "/a/b" becomes "a/b", while "//a" becomes "/a".
            if (path.startsWith("/")) {
                path = path.substring(1);
            }
        }
        return AppUtils.nullToEmpty(path);
    }

    @NonNull
    public List<String> getPathSegments() {
        List<String> pathSegments = uri.getPathSegments();
        return pathSegments == null ? new ArrayList<String>() : pathSegments;
    }

    @NonNull
    public String getQueryParameter(String key) {
        return TextUtils.isEmpty(uri.getQueryParameter(key)) ? "" : uri.getQueryParameter(key);
    }

    public static UriBean parse(String url) {
        return new UriBean(url);
    }
}
