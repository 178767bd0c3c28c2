package cn.fendatia.common.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {

    /** Today, e.g. 2024-05-01. */
    public static String currentDate() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    /** Now, e.g. 2024-05-01 13:45:10. */
    public static String currentDateTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
