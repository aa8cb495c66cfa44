/*
 * Hashes a string's bytes in the platform default charset with MD5 and returns the 16-byte digest
 * as 32 uppercase hex characters. Any exception, including one from a null input, is caught and
 * printed, and null is returned.
 */
package com.rendaro.nethospital.util;

import java.security.MessageDigest;

/**
 * md5 处理
 */
public class Md5Util {
    /***
     * 根据输入信息计算 md5
     * @param txt 输入信息
     * @return  如果计算成功，返回大写十六进制摘要，否则返回 null
     */
    public static final String md5(String txt) {
        final char hexDigits[] = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
        String result = null;
        try {
            byte[] strTemp = txt.getBytes();
            MessageDigest mdTemp = MessageDigest.getInstance("MD5");
            mdTemp.update(strTemp);
            byte[] md = mdTemp.digest();
            int j = md.length;
            char str[] = new char[j * 2];

            int k = 0;
            for (byte byte0 : md) { // 转换为十六进制字符
                // byte0 is sign-extended to int, so the mask keeps only the high nibble: 0xA7
                // gives 'A' here and '7' on the next line.
                str[k++] = hexDigits[byte0 >>> 4 & 0xf];
                str[k++] = hexDigits[byte0 & 0xf];
            }
            result = new String(str);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
