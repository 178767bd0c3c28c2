package cn.fendatia.shouyinbao;

import cn.fendatia.shouyinbao.ui.BaseShell;
import cn.fendatia.shouyinbao.ui.LoginShell;
import cn.fendatia.shouyinbao.utils.SchedulerUtil;

import org.eclipse.swt.widgets.Display;

/**
 * 程序入口：单实例检查（第二次启动抛出 BindException 并结束），然后打开登录窗口
 */
public class Main {
    public static void main(String[] args) throws Exception {
        SchedulerUtil.checkSingleInstance();
        Display display = Display.getDefault();
        BaseShell.start(display, new LoginShell(display));
    }
}
