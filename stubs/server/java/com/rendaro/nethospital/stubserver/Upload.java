package com.rendaro.nethospital.stubserver;

/** A file part of a multipart post to the server stand-in. */
public class Upload {
    public final String field;
    public final String filename;
    public final String contentType;
    public final byte[] bytes;

    public Upload(String field, String filename, String contentType, byte[] bytes) {
        this.field = field;
        this.filename = filename;
        this.contentType = contentType;
        this.bytes = bytes;
    }

    public int size() {
        return bytes.length;
    }
}
