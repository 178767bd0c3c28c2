package cn.fendatia.print.utils;

import java.nio.charset.Charset;

/**
 * ESC/POS commands for receipt printers.
 */
public class ESCUtils {
    /** ESC @: initialise the printer. */
    public static final byte[] RESET = {0x1B, 0x40};
    /** ESC 2: default line spacing. */
    public static final byte[] LINE_SPACING_DEFAULT = {0x1B, 0x32};
    /** ESC a 0: align left. */
    public static final byte[] ALIGN_LEFT = {0x1B, 0x61, 0x00};

    /** Text as the printer's GBK bytes. */
    public static byte[] printText(String text) {
        return text.getBytes(Charset.forName("GBK"));
    }
}
