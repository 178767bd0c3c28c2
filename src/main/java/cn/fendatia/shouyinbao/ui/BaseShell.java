package cn.fendatia.shouyinbao.ui;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * 打开窗口并运行事件循环，直到窗口被销毁。切换界面时先销毁当前窗口再 start 下一个。
 */
public class BaseShell {

    public static void start(Display display, Shell shell) {
        try {
            shell.open();
            shell.layout();
            while (!shell.isDisposed()) {
                if (!display.readAndDispatch()) {
                    display.sleep();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
