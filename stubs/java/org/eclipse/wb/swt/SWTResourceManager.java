// Stand-in for WindowBuilder's org.eclipse.wb.swt.SWTResourceManager (not on Maven Central):
// colors and fonts, made once and cached.
package org.eclipse.wb.swt;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

public class SWTResourceManager {
    private static final Map<RGB, Color> colors = new HashMap<>();
    private static final Map<String, Font> fonts = new HashMap<>();

    public static Color getColor(int systemColorId) {
        return Display.getCurrent().getSystemColor(systemColorId);
    }

    public static Color getColor(int r, int g, int b) {
        return colors.computeIfAbsent(new RGB(r, g, b), rgb -> new Color(Display.getCurrent(), rgb));
    }

    public static Font getFont(String name, int height, int style) {
        return fonts.computeIfAbsent(name + '|' + height + '|' + style,
                k -> new Font(Display.getCurrent(), new FontData(name, height, style)));
    }
}
