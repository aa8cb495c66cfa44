package com.rendaro.nethospital.stubserver;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Reads the fields of a post to the server stand-in: query strings, form-urlencoded bodies (the
 * app's OkHttp FormBody) and multipart/form-data bodies (string parts and file parts). Every value
 * of a repeated key is kept in order.
 */
final class FormParser {
    private FormParser() {
    }

    static void parseQuery(String rawQuery, Map<String, List<String>> params) {
        if (rawQuery == null || rawQuery.isEmpty()) {
            return;
        }
        for (String pair : rawQuery.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            add(params, decode(key), decode(value));
        }
    }

    static void parseBody(String contentType, byte[] body, Map<String, List<String>> params, List<Upload> uploads) {
        if (body.length == 0) {
            return;
        }
        String type = contentType == null ? "" : contentType.toLowerCase(Locale.ROOT);
        if (type.startsWith("multipart/")) {
            String boundary = headerParam(contentType, "boundary");
            if (boundary == null) {
                throw new IllegalArgumentException("multipart body without boundary");
            }
            parseMultipart(boundary, body, params, uploads);
        } else {
            parseQuery(new String(body, StandardCharsets.UTF_8), params);
        }
    }

    private static void parseMultipart(String boundary, byte[] body, Map<String, List<String>> params, List<Upload> uploads) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] partEnd = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        if (pos < 0) {
            throw new IllegalArgumentException("multipart body without its boundary");
        }
        pos += delimiter.length;
        while (pos + 1 < body.length && !(body[pos] == '-' && body[pos + 1] == '-')) {
            pos = skipLine(body, pos);
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), pos);
            if (headersEnd < 0) {
                throw new IllegalArgumentException("multipart part without headers end");
            }
            String headers = new String(body, pos, headersEnd - pos, StandardCharsets.UTF_8);
            int contentStart = headersEnd + 4;
            int contentEnd = indexOf(body, partEnd, contentStart);
            if (contentEnd < 0) {
                throw new IllegalArgumentException("multipart part without closing boundary");
            }
            addPart(headers, Arrays.copyOfRange(body, contentStart, contentEnd), params, uploads);
            pos = contentEnd + partEnd.length;
        }
    }

    private static void addPart(String headers, byte[] content, Map<String, List<String>> params, List<Upload> uploads) {
        String disposition = null;
        String partType = null;
        for (String line : headers.split("\r\n")) {
            int colon = line.indexOf(':');
            if (colon < 0) {
                continue;
            }
            String name = line.substring(0, colon).trim().toLowerCase(Locale.ROOT);
            if (name.equals("content-disposition")) {
                disposition = line.substring(colon + 1).trim();
            } else if (name.equals("content-type")) {
                partType = line.substring(colon + 1).trim();
            }
        }
        String field = disposition == null ? null : headerParam(disposition, "name");
        if (field == null) {
            return;
        }
        String filename = headerParam(disposition, "filename");
        if (filename != null) {
            if (!filename.isEmpty() || content.length > 0) {
                uploads.add(new Upload(field, filename, partType, content));
            }
        } else {
            String charset = partType == null ? null : headerParam(partType, "charset");
            add(params, field, new String(content, charset == null ? StandardCharsets.UTF_8 : Charset.forName(charset)));
        }
    }

    /** The value of name=value or name="value" among the ;-separated params of a header value. */
    static String headerParam(String headerValue, String name) {
        String[] pieces = headerValue.split(";(?=(?:[^\"]*\"[^\"]*\")*[^\"]*$)");
        for (int i = 1; i < pieces.length; i++) {
            String piece = pieces[i].trim();
            int eq = piece.indexOf('=');
            if (eq > 0 && piece.substring(0, eq).trim().equalsIgnoreCase(name)) {
                String value = piece.substring(eq + 1).trim();
                if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
                    value = value.substring(1, value.length() - 1);
                }
                return value;
            }
        }
        return null;
    }

    private static int skipLine(byte[] body, int pos) {
        while (pos < body.length && body[pos] != '\n') {
            pos++;
        }
        return pos + 1;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void add(Map<String, List<String>> params, String key, String value) {
        List<String> values = params.get(key);
        if (values == null) {
            values = new ArrayList<>();
            params.put(key, values);
        }
        values.add(value);
    }
}
