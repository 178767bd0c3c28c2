package cn.fendatia.shouyinbao.ui.contract.base;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * 持有 model 与 view，记录请求以便界面销毁时取消。onDestroy 可多次调用，之后加入的请求立即取消。
 */
public class BasePresenter<M, V> {
    protected M mModel;
    protected V mView;
    private final CompositeDisposable mCompositeDisposable = new CompositeDisposable();

    public void initVM(M model, V view) {
        this.mModel = model;
        this.mView = view;
    }

    public void addDispose(Disposable disposable) {
        mCompositeDisposable.add(disposable);
    }

    public void onDestroy() {
        mCompositeDisposable.dispose();
    }
}
