/*
 * Wraps the SWT MessageBox so callers open a modal dialog in one call. Every overload passes
 * through openMessageBox and fixes only the icon, the buttons and, in the short forms, a default
 * title.
 */
package cn.fendatia.shouyinbao.utils;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;

public class MessageBoxUtil {

    public static int openMessageBox(Shell shell, int style, String title, String message) {
        MessageBox dialog = new MessageBox(shell, style);
        dialog.setText(title);
        dialog.setMessage(message);
        // open() blocks until the user closes the dialog and returns the SWT constant of the
        // button pressed, such as SWT.OK or SWT.CANCEL.
        return dialog.open();
    }

    public static int openErrorMessageBox(Shell shell, String message) {
        return openMessageBox(shell, SWT.ICON_ERROR | SWT.OK, "错误", message);
    }

    public static int openErrorMessageBox(Shell shell,String title, String message) {
        return openMessageBox(shell, SWT.ICON_ERROR | SWT.OK, title, message);
    }

    public static int openInfoMessageBox(Shell shell, String message) {
        return openMessageBox(shell, SWT.ICON_INFORMATION | SWT.OK, "提示", message);
    }

    public static int openInfoMessageBox(Shell shell,String title, String message) {
        return openMessageBox(shell, SWT.ICON_INFORMATION | SWT.OK, title, message);
    }

    public static int openAlertMessageBox(Shell shell, String title, String message) {
        // Only this variant adds a Cancel button, so callers compare the result with SWT.OK.
        return openMessageBox(shell, SWT.ICON_INFORMATION | SWT.OK | SWT.CANCEL, title, message);
    }
}
