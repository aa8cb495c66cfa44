/*
 * Builds a search index over a list of names and matches a keyword against each name's lower-cased
 * text, full pinyin and pinyin initials, using pinyin4j with one shared lowercase, toneless
 * format. buildIndex must run before search, and it replaces names and keys as parallel lists, so
 * entry i of one belongs to entry i of the other. loadCountryCodes only warms up the pinyin
 * conversion and does not use its Context.
 */
package com.rendaro.nethospital.loader;

import android.content.Context;
import android.text.TextUtils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.util.ArrayList;

/**
 * 名称搜索（国家列表、药品标签列表）：关键字按名称、全拼或拼音首字母匹配
 */
public class CountryCodeLoader {

    /**
     * Shared by every toPinyin call and set once in the static block, so output is lowercase,
     * without tone marks, and uses v for ü.
     */
    private static final HanyuPinyinOutputFormat PINYIN_FORMAT = new HanyuPinyinOutputFormat();

    static {
        PINYIN_FORMAT.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        PINYIN_FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        PINYIN_FORMAT.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    private final ArrayList<String> names = new ArrayList<String>();
    /**
     * Per name: the lower-cased name, its full pinyin and its pinyin initials.
     */
    private final ArrayList<String[]> keys = new ArrayList<String[]>();

    /**
     * 预加载拼音数据：拼音表在第一次使用时解析，较慢，放在后台线程先做
     */
    public static void loadCountryCodes(Context context) {
        toPinyin("国", false);
    }

    /**
     * 建立索引
     */
    public void buildIndex(ArrayList<String> nameList) {
        names.clear();
        keys.clear();
        for (String name : nameList) {
            // Null names are left out of both lists, which keeps names and keys aligned.
            if (name == null) {
                continue;
            }
            names.add(name);
            // For example, 北京 gives the keys "北京", "beijing" and "bj". A character with several
            // readings contributes only its first one.
            keys.add(new String[]{name.toLowerCase(), toPinyin(name, false), toPinyin(name, true)});
        }
    }

    /**
     * Returns the indexed names matching the key; an empty key matches nothing.
     */
    public ArrayList<String> search(String key) {
        ArrayList<String> result = new ArrayList<String>();
        if (TextUtils.isEmpty(key)) {
            return result;
        }
        String lowerKey = key.toLowerCase();
        // A name is added at most once, because the inner loop stops at the first of its three
        // keys that contains the keyword. Results keep the index order.
        for (int i = 0; i < names.size(); i++) {
            for (String nameKey : keys.get(i)) {
                if (nameKey.contains(lowerKey)) {
                    result.add(names.get(i));
                    break;
                }
            }
        }
        return result;
    }

    /**
     * The pinyin of each Chinese character (or only its first letter), other characters
     * lower-cased as they are.
     */
    private static String toPinyin(String text, boolean initialsOnly) {
        StringBuilder builder = new StringBuilder();
        for (char c : text.toCharArray()) {
            String[] pinyins = null;
            try {
                pinyins = PinyinHelper.toHanyuPinyinStringArray(c, PINYIN_FORMAT);
            } catch (BadHanyuPinyinOutputFormatCombination ignored) {
            }
            // Characters without pinyin, such as digits, Latin letters or punctuation, are kept
            // lower-cased, so mixed names still match.
            if (pinyins == null || pinyins.length == 0) {
                builder.append(Character.toLowerCase(c));
            } else if (initialsOnly) {
                builder.append(pinyins[0].charAt(0));
            } else {
                builder.append(pinyins[0]);
            }
        }
        return builder.toString();
    }
}
