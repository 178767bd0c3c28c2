/*
 * Loads one order for the order-detail view. getOrderDetail asks the model for it by id and passes
 * the result to the view, or passes the error message when the request fails.
 */
package cn.fendatia.shouyinbao.ui.contract.presenter;

import cn.fendatia.shouyinbao.api.ApiException;
import cn.fendatia.shouyinbao.api.RxSubscriber;
import cn.fendatia.shouyinbao.bean.OrderInfo;
import cn.fendatia.shouyinbao.ui.contract.OrderDetailContract;
import cn.fendatia.shouyinbao.ui.contract.base.BasePresenter;

import io.reactivex.disposables.Disposable;

public class OrderDetailPresenter extends BasePresenter<OrderDetailContract.Model, OrderDetailContract.View> implements OrderDetailContract.Presenter {

    @Override
    public void getOrderDetail(String orderId) {
        mModel.getSingleOrder(orderId).subscribe(new RxSubscriber<OrderInfo>() {
            @Override
            protected void _onNext(OrderInfo t) {
                mView.onReturnSingleOrder(t);
            }

            @Override
            protected void _onError(ApiException e) {
                mView.showError(e.getMessage());
            }

            @Override
            protected void _onStart(Disposable d) {
                // Hands the subscription to the base presenter's addDispose as the request starts,
                // before any result or error arrives.
                addDispose(d);
            }
        });
    }
}
