package com.facebook.react.bridge;

import java.util.HashMap;

/** Stand-in for React Native's Arguments: creates the maps native code sends to JS. */
public class Arguments {

    public static WritableMap createMap() {
        return new JavaMap();
    }

    private static class JavaMap extends HashMap<String, Object> implements WritableMap {

        @Override
        public String getString(String name) {
            return (String) get(name);
        }

        @Override
        public void putString(String key, String value) {
            put(key, value);
        }
    }
}
