/*
 * Centers an SWT shell on the primary monitor's client area, using the shell's current size.
 */
package cn.fendatia.shouyinbao.utils;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Shell;

public class SwtUIutils {

    /**
     * 窗口在主屏幕居中，须在 setSize 之后调用
     */
    public static void center(Shell shell) {
        Rectangle screen = shell.getDisplay().getPrimaryMonitor().getClientArea();
        Point size = shell.getSize();
        // Example: a 1920x1040 area at the origin and a 400x300 shell give the location (760,
        // 370). A shell larger than the area gets a negative offset.
        shell.setLocation(screen.x + (screen.width - size.x) / 2, screen.y + (screen.height - size.y) / 2);
    }
}
