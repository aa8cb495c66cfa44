package com.rendaro.nethospital.util;

import java.math.BigDecimal;

/**
 * Exact decimal arithmetic for the older screens, beside AppUtils.divideWithScale.
 */
public class MathUtil {

    /** a × b rounded half up to scale decimals, e.g. multiply(3, 4.0, 1) = 12.0. */
    public static double multiply(double a, double b, int scale) {
        return new BigDecimal(Double.toString(a)).multiply(new BigDecimal(Double.toString(b)))
                .setScale(scale, BigDecimal.ROUND_HALF_UP).doubleValue();
    }
}
