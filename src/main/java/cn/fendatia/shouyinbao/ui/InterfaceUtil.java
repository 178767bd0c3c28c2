/*
 * Holds shared UI helpers: a warning message box and a menu bar that switches between the cashier,
 * records and settings screens or logs out. Each switching item disposes the current shell and
 * starts the next through BaseShell.start, using the Display captured before disposal. The logout
 * item also removes the stored auto-login and login-info options, so the login shell opened
 * afterwards finds no AUTO_LOGIN option and does not log in by itself.
 */
package cn.fendatia.shouyinbao.ui;

import cn.fendatia.db.dao.OptionsDao;
import cn.fendatia.types.DbOptionType;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;

/*
 * 界面公共属性所用类
 */
public class InterfaceUtil {

    public static void createMessageBox(Shell shell, String message) {
        // Shows a warning with OK and Cancel buttons; which button was pressed is not returned to
        // the caller.
        MessageBox messageBox = new MessageBox(
                shell, SWT.ICON_WARNING | SWT.OK | SWT.CANCEL);
        messageBox.setMessage(message);
        messageBox.open();
    }

    public static void createMenu(final Shell shell) {
        // Captured here because the listeners use it after shell.dispose(), when the shell can no
        // longer supply its display.
        final Display display = shell.getDisplay();

        Menu menuBar = new Menu(shell, SWT.BAR);
        shell.setMenuBar(menuBar);
        setItem(menuBar, shell, display);
    }

    private static void setItem(Menu menuBar, final Shell shell, final Display display)
    {
        final MenuItem cashierItem = new MenuItem(menuBar, SWT.PUSH);
        cashierItem.addListener(SWT.Selection, new Listener() {
            @Override
            public void handleEvent(Event e) {
                // Selecting the item from a shell whose title equals this string does nothing,
                // instead of replacing the shell with a new copy.
                if (shell.getText().equals("收银")) {
                    return;
                }
                shell.dispose();
                BaseShell.start(display, new CalculatorShell(display));
                System.out.println("收银");
            }
        });
        cashierItem.setText("收银  Ctrl+S");
        // SWT.MOD1 is Ctrl on Windows and Linux and Command on macOS.
        cashierItem.setAccelerator(SWT.MOD1 + 'S');

        MenuItem orderBillItem = new MenuItem(menuBar, SWT.PUSH);
        orderBillItem.addListener(SWT.Selection, new Listener() {

            @Override
            public void handleEvent(Event event) {
                if (shell.getText().equals("记录")) {
                    return;
                }
                shell.dispose();
                BaseShell.start(display, new OrderBillShell(display));
                System.out.println("记录");
            }
        });
        orderBillItem.setText("记录  Ctrl+J");
        orderBillItem.setAccelerator(SWT.MOD1 + 'J');

        MenuItem settingItem = new MenuItem(menuBar, SWT.PUSH);
        settingItem.addListener(SWT.Selection, new Listener() {

            @Override
            public void handleEvent(Event event) {

                if (shell.getText().equals("设置")) {
                    return;
                }
                shell.dispose();
                BaseShell.start(display, new SettingShell(display));
                System.out.println("设置");
            }
        });
        settingItem.setText("设置  Ctrl+Z");
        settingItem.setAccelerator(SWT.MOD1 + 'Z');

        MenuItem outLoginItem = new MenuItem(menuBar, SWT.PUSH);
        outLoginItem.addListener(SWT.Selection, new Listener() {

            @Override
            public void handleEvent(Event event) {
                new OptionsDao();
                // Each option is deleted in its own try block, so a failure on the first still
                // lets the second be removed and the logout proceed.
                try {
                    OptionsDao.deleteByOption_id(DbOptionType.AUTO_LOGIN
                            .getOption_id());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    OptionsDao.deleteByOption_id(DbOptionType.LOGIN_INFO
                            .getOption_id());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                shell.dispose();
                BaseShell.start(display, new LoginShell(display));

            }
        });
        outLoginItem.setText("退出");
    }

}
