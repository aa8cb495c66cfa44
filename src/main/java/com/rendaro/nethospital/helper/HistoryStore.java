/*
 * Keeps a short list of recent entries per key in the "search_history" preferences. Each entry is
 * encoded with AppUtils.base64Encode, and the list is saved as one comma-joined string. addHistory
 * loads the raw encoded list, drops duplicates, trims it and puts the new entry first; getHistory
 * splits the string, skips blanks and decodes.
 */
package com.rendaro.nethospital.helper;

import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.rendaro.nethospital.MyApplication;
import com.rendaro.nethospital.util.AppUtils;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;

public class HistoryStore {

    private static SharedPreferences preferences = null;

    /**
     * 获取Preferences
     */
    public static SharedPreferences getPreferences() {
        if (preferences == null) {
            preferences = MyApplication.getAppContext().getSharedPreferences("search_history",
                    MyApplication.MODE_PRIVATE);
        }
        return preferences;
    }


    public static void addHistory(String key, String history) {
        // Null or blank entries are ignored; stored text is trimmed, so " a " and "a" count as the
        // same entry.
        if (history == null || history.trim().isEmpty()) return;
        String h = AppUtils.base64Encode(history.trim());
        LinkedList<String> historyListPre = loadList(key);
        Iterator<String> iterator = historyListPre.iterator();
        while (iterator.hasNext()) {
            String hp = iterator.next();
            if (TextUtils.equals(h, hp))
                iterator.remove();
        }

        // Trimming to nine pieces before adding the new entry caps the stored list at ten.
        while (historyListPre.size() > 9) {
            historyListPre.removeLast();
        }

        clearHistory(key);
        historyListPre.addFirst(h);
        saveList(key, historyListPre);
    }

    private static void saveList(String key, LinkedList<String> list) {
        String raw = TextUtils.join(",", list);
        putValue(key, raw);
    }

    @NonNull
    public static LinkedList<String> getHistory(String key) {
        String raw = getRaw(key);
        LinkedList<String> list = new LinkedList<>();
        // An empty stored value splits into one empty piece, which the blank check below skips, so
        // a missing key yields an empty list.
        String[] rawSplit = raw.split(",");
        for (String s : rawSplit) {
            if (s != null && !TextUtils.isEmpty(s.trim())) {
                list.add(AppUtils.base64Decode(s));
            }
        }
        return list;
    }

    @NonNull
    private static LinkedList<String> loadList(String key) {
        String raw = getRaw(key);
        LinkedList<String> list = new LinkedList<>();
        // Unlike getHistory this keeps the raw encoded pieces, including an empty piece from an
        // empty value, so they can be compared with the encoded new entry.
        Collections.addAll(list, raw.split(","));
        return list;
    }

    public static void clearHistory(String key) {
        getEditor().putString(key, "").commit();
    }

    private static void putValue(String key, String value) {
        getEditor().putString(key, value).commit();
    }

    private static String getRaw(String key) {
        return getPreferences().getString(key, "");
    }

    private static SharedPreferences.Editor getEditor() {
        return getPreferences().edit();
    }

}
