package cn.fendatia.common.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Exact decimal arithmetic on the decimal text of each number, so 0.1 + 0.2 gives 0.3.
 */
public class DoubleArith {
    /** Digits kept after the point by div before rounding. */
    private static final int DIV_SCALE = 10;

    public static double add(Number v1, Number v2) {
        return decimal(v1).add(decimal(v2)).doubleValue();
    }

    public static double sub(Number v1, Number v2) {
        return decimal(v1).subtract(decimal(v2)).doubleValue();
    }

    public static double mul(Number v1, Number v2) {
        return decimal(v1).multiply(decimal(v2)).doubleValue();
    }

    public static double div(Number v1, Number v2) {
        return decimal(v1).divide(decimal(v2), DIV_SCALE, RoundingMode.HALF_UP).doubleValue();
    }

    /** Half up to scale decimals: round(2.345, 2) gives 2.35. */
    public static double round(Number v, int scale) {
        return decimal(v).setScale(scale, RoundingMode.HALF_UP).doubleValue();
    }

    private static BigDecimal decimal(Number v) {
        return new BigDecimal(v.toString());
    }
}
