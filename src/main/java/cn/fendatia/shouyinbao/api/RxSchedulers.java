package cn.fendatia.shouyinbao.api;

import io.reactivex.ObservableTransformer;
import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

import org.eclipse.swt.widgets.Display;

/**
 * 请求在 io 线程执行，结果回到 SWT 界面线程
 */
public class RxSchedulers {

    private static final Scheduler UI = Schedulers.from(command -> Display.getDefault().asyncExec(command));

    public static <T> ObservableTransformer<T, T> io_main() {
        return upstream -> upstream.subscribeOn(Schedulers.io()).observeOn(UI);
    }
}
