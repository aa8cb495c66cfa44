package com.rendaro.nethospital.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Locale;

/**
 * Paging, filtering and searching of the server stand-in's lists (arrays of JSON objects). A null
 * filter value or keyword (an absent param) keeps every item.
 */
public final class Lists {
    private Lists() {
    }

    /** Page 1 is the first; a page past the end is empty, which ends the app's paging. */
    public static JsonArray page(JsonArray all, int page, int pageSize) {
        JsonArray out = new JsonArray();
        if (page < 1 || pageSize < 1) {
            return out;
        }
        long from = (long) (page - 1) * pageSize;
        for (long i = from; i < all.size() && i < from + pageSize; i++) {
            out.add(all.get((int) i));
        }
        return out;
    }

    /** Items whose field equals value, or whose field is an array holding value. */
    public static JsonArray filter(JsonArray all, String field, String value) {
        if (value == null) {
            return all;
        }
        JsonArray out = new JsonArray();
        for (JsonElement item : all) {
            if (item.isJsonObject() && fieldMatches(item.getAsJsonObject().get(field), value)) {
                out.add(item);
            }
        }
        return out;
    }

    /** Items with keyword (ignoring case) in any of fields; array fields are searched item by item. */
    public static JsonArray search(JsonArray all, String keyword, String... fields) {
        if (keyword == null) {
            return all;
        }
        String needle = keyword.toLowerCase(Locale.ROOT);
        JsonArray out = new JsonArray();
        for (JsonElement item : all) {
            if (!item.isJsonObject()) {
                continue;
            }
            for (String field : fields) {
                if (fieldContains(item.getAsJsonObject().get(field), needle)) {
                    out.add(item);
                    break;
                }
            }
        }
        return out;
    }

    /** The first item whose field equals value, or null. */
    public static JsonObject find(JsonArray all, String field, String value) {
        JsonArray found = filter(all, field, value);
        return value == null || found.size() == 0 ? null : found.get(0).getAsJsonObject();
    }

    private static boolean fieldMatches(JsonElement field, String value) {
        if (field == null || field.isJsonNull()) {
            return false;
        }
        if (field.isJsonArray()) {
            for (JsonElement element : field.getAsJsonArray()) {
                if (fieldMatches(element, value)) {
                    return true;
                }
            }
            return false;
        }
        return field.isJsonPrimitive() && field.getAsString().equals(value);
    }

    private static boolean fieldContains(JsonElement field, String needle) {
        if (field == null || field.isJsonNull()) {
            return false;
        }
        if (field.isJsonArray()) {
            for (JsonElement element : field.getAsJsonArray()) {
                if (fieldContains(element, needle)) {
                    return true;
                }
            }
            return false;
        }
        return field.isJsonPrimitive() && field.getAsString().toLowerCase(Locale.ROOT).contains(needle);
    }
}
