package cn.fendatia.shouyinbao.ui.contract.presenter;

import cn.fendatia.shouyinbao.api.ApiException;
import cn.fendatia.shouyinbao.api.RxSubscriber;
import cn.fendatia.shouyinbao.bean.Worker;
import cn.fendatia.shouyinbao.ui.contract.CalculatorContract;
import cn.fendatia.shouyinbao.ui.contract.base.BasePresenter;

import io.reactivex.disposables.Disposable;

import java.util.List;

public class CalculatorPresenter extends BasePresenter<CalculatorContract.Model, CalculatorContract.View> implements CalculatorContract.Presenter {

    @Override
    public void getWorkers() {
        mModel.getWorkers().subscribe(new RxSubscriber<List<Worker>>() {
            @Override
            protected void _onNext(List<Worker> t) {
                mView.onReturnSalers(t);
            }

            @Override
            protected void _onError(ApiException e) {
                mView.showError(e.getMessage());
            }

            @Override
            protected void _onStart(Disposable d) {
                addDispose(d);
            }
        });
    }
}
