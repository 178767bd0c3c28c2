/*
 * Handles money typed one key at a time. inputValue appends a keystroke and keeps it only if the
 * result still fits the amount format, and getMoney turns the text into a Double.
 */
package cn.fendatia.shouyinbao.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MoneyCalcUtils {
    public static String inputValue(String oldStr, String newChar) {
        String st = "";
        if ("0.00".equals(oldStr)) {
            oldStr = "";
        }
        // A lone 0 is replaced by the next digit, so 0 then 5 gives 5, while 0 then . gives 0.
        if ("0".equals(oldStr) && !newChar.equals(".")) {
            oldStr = "";
        }
        st = oldStr+newChar;
        // For example, "12.34" plus "5" fails the pattern, so "12.34" is returned unchanged.
        String eL = "^(\\d{0,5})(\\.\\d{0,2})?$";// 5,2
        Pattern p = Pattern.compile(eL);
        Matcher m = p.matcher(st);
        if (!m.matches()) {
            st = oldStr;
        }
        return st;
    }


    public static Double getMoney(String value) {
        if (value.startsWith(".")) {
            value = "0" + value;
        } else if (value.endsWith(".")) {
            value = value + "0";
        }
        return Double.valueOf(value);
    }
}
