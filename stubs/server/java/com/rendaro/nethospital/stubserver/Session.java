package com.rendaro.nethospital.stubserver;

import java.util.HashMap;
import java.util.Map;

/**
 * A session of the server stand-in: opened for a user at login, or without one for the steps
 * before a login (pending mobile, verified flags, ...), which endpoints keep in attributes.
 */
public class Session {
    public final String id;
    String userId;
    long lastSeen;
    public String clientId;
    public final Map<String, Object> attributes = new HashMap<>();

    Session(String id, String userId, long now) {
        this.id = id;
        this.userId = userId;
        this.lastSeen = now;
    }

    /** The bound user's id, or null before a login. */
    public String getUserId() {
        return userId;
    }
}
