package cn.fendatia.common.utils;

import org.eclipse.swt.widgets.Combo;

public class ComboSelectUtils {
    /** Selects the item equal to text, or the item at defaultIndex when there is none. */
    public static void setSelection(Combo combo, int defaultIndex, String text) {
        int index = combo.indexOf(text);
        combo.select(index < 0 ? defaultIndex : index);
    }
}
