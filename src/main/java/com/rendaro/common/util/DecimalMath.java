package com.rendaro.common.util;

import android.support.annotation.NonNull;

import java.math.BigDecimal;

/**
 * decimal（浮点数精准）运算
 *
 */

public class DecimalMath {

    /**
     * 字符串转Decimal
     *
     * @param value 字符串源
     * @return 转换后decimal（浮点数精准）结果
     */
    public static BigDecimal parseDecimal(String value) {
        // Empty, null or unparseable text gives BigDecimal.ZERO, so "abc" and "" both become 0.
        return CommonUtils.parseDecimal(value);
    }

    /**
     * 字符串转Decimal
     *
     * @param value        字符串源
     * @param defaultValue 默认值
     * @return 转换后decimal（浮点数精准）结果
     */
    public static BigDecimal parseDecimalOrDefault(String value, BigDecimal defaultValue) {
        return CommonUtils.parseDecimalOrDefault(value, defaultValue);
    }

    /**
     * 加法
     *
     * @param left  左边数值
     * @param right 右边数值
     * @return {@code left + right}的结果
     *
     */
    @NonNull
    public static BigDecimal add(@NonNull BigDecimal left, @NonNull BigDecimal right) {
        return left.add(right);
    }

    /**
     * 减法
     *
     * @param left  左边数值
     * @param right 右边数值
     * @return {@code left - right}的结果
     *
     */
    @NonNull
    public static BigDecimal subtract(@NonNull BigDecimal left, @NonNull BigDecimal right) {
        return left.subtract(right);
    }

    /**
     * 左边比右边大
     *
     * @param left  左边数值
     * @param right 右边数值
     * @return {@code left > right}的结果
     */
    public static boolean isGreaterThan(@NonNull BigDecimal left, @NonNull BigDecimal right) {
        // compareTo ignores scale, so 2.0 and 2.00 compare as equal here.
        return left.compareTo(right) > 0;
    }

    /**
     * 左边比右边大；等于也符合条件
     *
     * @param left  左边数值
     * @param right 右边数值
     * @return {@code left >= right}的结果
     */
    public static boolean isGreaterOrEqual(@NonNull BigDecimal left, @NonNull BigDecimal right) {
        return left.compareTo(right) >= 0;
    }

    /**
     * 左边和右边相等
     *
     * @param left  左边数值
     * @param right 右边数值
     * @return {@code left = right}的结果
     */
    public static boolean isEqual(@NonNull BigDecimal left, @NonNull BigDecimal right) {
        // Equality ignores scale: isEqual(2.0, 2.00) is true, while BigDecimal.equals would return
        // false because the scales differ.
        return left.compareTo(right) == 0;
    }

    /**
     * 左边比右边小；等于也符合条件
     *
     * @param left  左边数值
     * @param right 右边数值
     * @return {@code left <= right}的结果
     */
    public static boolean isLessOrEqual(@NonNull BigDecimal left, @NonNull BigDecimal right) {
        return left.compareTo(right) <= 0;
    }

    /**
     * 取两数中较小值
     *
     * @param left  左边数值
     * @param right 右边数值
     * @return 较小值
     */
    @NonNull
    public static BigDecimal min(@NonNull BigDecimal left, @NonNull BigDecimal right) {
        // When both values compare equal, left is returned and keeps its own scale.
        return left.min(right);
    }

}
