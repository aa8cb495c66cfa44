package com.rendaro.common.util;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.rendaro.nethospital.net.ServerConfig;

import java.util.Map;

/**
 * Builds page URLs: appends query parameters, and tells whether a page brings its own title bar.
 */
public class UrlBuilder {

    /**
     * Returns the url with each entry of params appended as a query parameter.
     */
    public static String appendParams(String url, Map<String, String> params) {
        if (TextUtils.isEmpty(url) || params == null || params.isEmpty()) {
            return url;
        }
        Uri.Builder builder = Uri.parse(url).buildUpon();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            builder.appendQueryParameter(entry.getKey(), entry.getValue());
        }
        return builder.build().toString();
    }

    /**
     * The app's own web pages (served from the server host) draw their own title bar, so the
     * native one is hidden for them; any other page keeps it.
     */
    public boolean shouldHideTitleBar(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String host = Uri.parse(url).getHost();
        String serverHost = Uri.parse(ServerConfig.buildUrl("/")).getHost();
        return host != null && host.equalsIgnoreCase(serverHost);
    }
}
