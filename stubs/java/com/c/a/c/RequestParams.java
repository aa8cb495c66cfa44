package com.c.a.c;

import java.io.File;

/** Stand-in for the RequestParams of the readable-named xUtils-like HTTP client (not served). */
public class RequestParams extends c_2 {

    public void addBodyParameter(String name, String value) {
        a(name, value);
    }

    public void addBodyParameter(String name, File file) {
        a(name, file);
    }
}
