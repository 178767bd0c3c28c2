package cn.fendatia.common.utils;

import java.text.DecimalFormat;
import java.util.regex.Pattern;

public class MoneyUtil {
	// 减
	public static double sub(Number v1, Number v2) {
		return round(DoubleArith.sub(v1, v2));
	}

	// 乘
	public static double mul(Number v1, Number v2) {
		return round(DoubleArith.mul(v1, v2));
	}

	// 除
	public static double div(Number v1, Number v2) {
		return round(DoubleArith.div(v1, v2));
	}

	// 加
	public static double add(Number v1, Number v2) {
		return round(DoubleArith.add(v1, v2));
	}

	// 四舍五入
	public static double round(Number v) {
		// Rounds to 1 decimal place, unlike DiscountUtil, which rounds to 2.
		return DoubleArith.round(v, 1);
	}

	/**
	 * Uses thousands grouping, e.g. 1234.5 gives "1,234.50". A null value gives "0".
	 */
	public static String format(Double f) {
		if (f == null) {
			return "0";
		}
		DecimalFormat df = new DecimalFormat("#,##0.00");

		return df.format(f);
	}

	// 判断是否为数字
	public static boolean isDouble(String str) {
		if (str == null || "".equals(str))
			return false;
		// A sign is optional, and at least one digit is needed, so "12.", ".5" and "-3" match.
		Pattern pattern = Pattern.compile("^[+-]?(\\d+[.]?\\d*|[.]\\d+)$");
		return pattern.matcher(str).matches();
	}
}
