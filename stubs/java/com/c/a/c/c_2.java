package com.c.a.c;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * Stand-in for the RequestParams of the obfuscated xUtils-like HTTP client (not served): body
 * parameters, in order. a() adds a text or a file part.
 */
public class c_2 {

    private final List<String> names = new ArrayList<>();
    private final List<Object> values = new ArrayList<>();

    /** A null value is sent empty. */
    public void a(String name, String value) {
        names.add(name);
        values.add(value == null ? "" : value);
    }

    public void a(String name, File file) {
        names.add(name);
        values.add(file);
    }

    /** Multipart when there is a file part, else a urlencoded form. */
    public RequestBody toRequestBody() {
        if (!hasFile()) {
            FormBody.Builder form = new FormBody.Builder();
            for (int i = 0; i < names.size(); i++) {
                form.add(names.get(i), (String) values.get(i));
            }
            return form.build();
        }
        MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (int i = 0; i < names.size(); i++) {
            Object value = values.get(i);
            if (value instanceof File) {
                File file = (File) value;
                multipart.addFormDataPart(names.get(i), file.getName(),
                        RequestBody.create(MediaType.parse("application/octet-stream"), file));
            } else {
                multipart.addFormDataPart(names.get(i), (String) value);
            }
        }
        return multipart.build();
    }

    /** The url with the text parameters as its query, for a GET. */
    public HttpUrl toQuery(HttpUrl url) {
        HttpUrl.Builder builder = url.newBuilder();
        for (int i = 0; i < names.size(); i++) {
            if (!(values.get(i) instanceof File)) {
                builder.addQueryParameter(names.get(i), (String) values.get(i));
            }
        }
        return builder.build();
    }

    private boolean hasFile() {
        for (Object value : values) {
            if (value instanceof File) {
                return true;
            }
        }
        return false;
    }
}
