package com.rendaro.nethospital.stubserver;

import com.google.gson.JsonArray;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One post to the server stand-in as an endpoint sees it: its fields (an empty value counts as
 * absent, the last non-empty value of a repeated key wins), its file parts and its session.
 */
public class ApiCall {
    private final StubServer server;
    private final String path;
    private final Map<String, List<String>> params;
    private final List<Upload> uploads;
    private Session session;

    ApiCall(StubServer server, String path, Map<String, List<String>> params, List<Upload> uploads) {
        this.server = server;
        this.path = path;
        this.params = params;
        this.uploads = uploads;
        this.session = server.findSession(param("sessionId"));
    }

    public StubServer server() {
        return server;
    }

    public String path() {
        return path;
    }

    /** The last non-empty value of the field, or null. */
    public String param(String name) {
        List<String> values = params.get(name);
        if (values != null) {
            for (int i = values.size() - 1; i >= 0; i--) {
                if (values.get(i) != null && !values.get(i).isEmpty()) {
                    return values.get(i);
                }
            }
        }
        return null;
    }

    public String param(String name, String defaultValue) {
        String value = param(name);
        return value == null ? defaultValue : value;
    }

    public int intParam(String name, int defaultValue) {
        String value = param(name);
        try {
            return value == null ? defaultValue : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public String requireParam(String name) throws ApiFailure {
        String value = param(name);
        if (value == null) {
            throw new ApiFailure("paramError", "缺少参数：" + name);
        }
        return value;
    }

    /** Every field that has a non-empty value, with that value. */
    public Map<String, String> params() {
        Map<String, String> out = new LinkedHashMap<>();
        for (String name : params.keySet()) {
            String value = param(name);
            if (value != null) {
                out.put(name, value);
            }
        }
        return out;
    }

    /** The last file part of the field, or null. */
    public Upload file(String field) {
        for (int i = uploads.size() - 1; i >= 0; i--) {
            if (uploads.get(i).field.equals(field)) {
                return uploads.get(i);
            }
        }
        return null;
    }

    public List<Upload> files() {
        return new ArrayList<>(uploads);
    }

    /** The valid session the call came with, or null. */
    public Session session() {
        return session;
    }

    /** The call's session; without one, a new session without a user, whose id the reply carries. */
    public Session ensureSession() {
        if (session == null) {
            session = server.openSession(null);
        }
        return session;
    }

    /** The logged-in user of the call, or null. */
    public Account user() {
        return session == null || session.userId == null ? null : server.getUser(session.userId);
    }

    public Account requireUser() throws ApiFailure {
        Account user = user();
        if (user == null) {
            throw ApiFailure.loginFail();
        }
        return user;
    }

    /** Logs user in: a new session for the user replaces the call's one, and the reply carries its id. */
    public Session openSession(Account user) {
        if (session != null) {
            server.closeSession(session.id);
        }
        session = server.openSession(user.userId);
        return session;
    }

    /** One page of items by the call's page (from 1) and pageSize params. */
    public JsonArray page(JsonArray all, int defaultPageSize) {
        return Lists.page(all, intParam("page", 1), intParam("pageSize", defaultPageSize));
    }

    /** An absolute URL on this server. */
    public String url(String path) {
        return server.getBaseUrl() + path;
    }

    String replySessionId() {
        return session == null ? "" : session.id;
    }
}
