/*
 * Reads a JSON object whose ws array holds entries with a cw array, and concatenates the w string
 * of each entry's first cw element in order.
 */
package com.rendaro.nethospital.util;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * JSON 转字符串
 */
public class SpeechJsonParser {

    /**
     * 转换 json 为文本
     *
     * @param result json
     * @return 文本
     */
    public static String parseWords(String result) {
        StringBuffer words = new StringBuffer();
        try {
            JSONTokener tokener = new JSONTokener(result);
            JSONObject obj = new JSONObject(tokener);
            JSONArray ws = obj.getJSONArray("ws");
            for (int i = 0; i < ws.length(); i++) {
                JSONArray cw = ws.getJSONObject(i).getJSONArray("cw");
                JSONObject word = cw.getJSONObject(0);
                words.append(word.getString("w"));
            }
        } catch (Exception e) {
            // On any parse error the words collected so far are returned; input that fails to
            // parse at all yields an empty string.
            e.printStackTrace();
        }
        return words.toString();
    }
}
