package cn.fendatia.common.utils;

import java.text.DecimalFormat;

public class DiscountUtil {
    // 减
    public static float sub(Number v1, Number v2) {
        return round(DoubleArith.sub(v1, v2));
    }

    // 乘
    public static float mul(Number v1, Number v2) {
        return round(DoubleArith.mul(v1, v2));
    }

    // 除
    public static float div(Number v1, Number v2) {
        return round(DoubleArith.div(v1, v2));
    }

    // 加
    public static float add(Number v1, Number v2) {
        return round(DoubleArith.add(v1, v2));
    }

    // 四舍五入
    public static Float round(Number v) {
        // Rounds to 2 decimal places, then narrows to float.
        return Double.valueOf(DoubleArith.round(v, 2)).floatValue();
    }

    /**
     * A null value gives "0". Otherwise there are always two decimals and no grouping, e.g. 3.5f
     * gives "3.50".
     */
    public static String format(Float f) {
        if (f == null) {
            return "0";
        }
        DecimalFormat df = new DecimalFormat("######0.00");

        return df.format(f);
    }
}
