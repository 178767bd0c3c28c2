package cn.fendatia.types;

import org.eclipse.swt.SWT;

/**
 * Key codes that type an amount: digits and the dot, on the main keys and on the keypad.
 */
public class SwtKeyCodeType {

    public static boolean isComposeNumber(int keyCode) {
        return keyValue(keyCode) != null;
    }

    /** The character typed, or null when the key is no digit or dot. */
    public static String keyValue(int keyCode) {
        if (keyCode >= '0' && keyCode <= '9') {
            return String.valueOf((char) keyCode);
        }
        if (keyCode >= SWT.KEYPAD_0 && keyCode <= SWT.KEYPAD_9) {
            return String.valueOf(keyCode - SWT.KEYPAD_0);
        }
        if (keyCode == '.' || keyCode == SWT.KEYPAD_DECIMAL) {
            return ".";
        }
        return null;
    }
}
