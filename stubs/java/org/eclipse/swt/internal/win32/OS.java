// Stand-in for SWT's Win32-only org.eclipse.swt.internal.win32.OS (not in SWT for GTK):
// SetWindowPos only places the shell with that handle.
package org.eclipse.swt.internal.win32;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class OS {
    public static final long HWND_TOPMOST = -1;

    public static boolean SetWindowPos(long hWnd, long hWndInsertAfter, int x, int y, int cx, int cy, int flags) {
        for (Shell shell : Display.getDefault().getShells()) {
            if (shell.handle == hWnd) {
                shell.setBounds(x, y, cx, cy);
                return true;
            }
        }
        return false;
    }
}
