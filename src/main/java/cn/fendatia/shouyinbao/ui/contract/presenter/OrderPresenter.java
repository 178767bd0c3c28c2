/*
 * Drives the order screens with three flows: a lookup by id for the detail, the same lookup for
 * search, and paged loading of the full list. getOrderList, refreshList and loadMoreList all go
 * through loadPage, which reads and updates the shared pageNo field. Each request hands its
 * subscription to addDispose as it starts. Results go to the matching view callback and failures
 * go to showError.
 */
package cn.fendatia.shouyinbao.ui.contract.presenter;

import cn.fendatia.shouyinbao.api.ApiException;
import cn.fendatia.shouyinbao.api.RxSubscriber;
import cn.fendatia.shouyinbao.bean.OrderInfo;
import cn.fendatia.shouyinbao.ui.contract.OrderContract;
import cn.fendatia.shouyinbao.ui.contract.base.BasePresenter;

import io.reactivex.disposables.Disposable;

import java.util.List;

/**
 * Keeps the last page loaded: refreshList starts again at page 1, loadMoreList asks for the next
 * one and moves on only when that page has orders.
 */
public class OrderPresenter extends BasePresenter<OrderContract.Model, OrderContract.View> implements OrderContract.Presenter {
    /**
     * Worked example: with pageNo at 3, loadMoreList asks for page 4. If page 4 comes back empty
     * or fails, pageNo stays 3, so the next loadMoreList asks for page 4 again.
     */
    private int pageNo = 1;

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
                addDispose(d);
            }
        });
    }

    @Override
    public void getOrderList() {
        // Reloads the page last kept rather than page 1, so after refreshList and two non-empty
        // loadMoreList calls it fetches page 3.
        loadPage(pageNo);
    }

    @Override
    public void refreshList() {
        pageNo = 1;
        loadPage(pageNo);
    }

    @Override
    public void loadMoreList() {
        loadPage(pageNo + 1);
    }

    private void loadPage(final int page) {
        // Only the page argument is set here; the six arguments before it are passed as null.
        mModel.getOrderList(null, null, null, null, null, null, page).subscribe(new RxSubscriber<List<OrderInfo>>() {
            @Override
            protected void _onNext(List<OrderInfo> t) {
                // The view receives every list, empty ones included; only the counter update
                // depends on the size.
                if (!t.isEmpty()) {
                    // page is final so the anonymous subscriber can still read it when the
                    // response arrives later.
                    pageNo = page;
                }
                mView.onReturnOrderList(t);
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

    @Override
    public void searchOrder(String key) {
        // Searches by passing the key to the same single-order lookup that getOrderDetail uses,
        // but reports the result through onReturnSearchOrder.
        mModel.getSingleOrder(key).subscribe(new RxSubscriber<OrderInfo>() {
            @Override
            protected void _onNext(OrderInfo t) {
                mView.onReturnSearchOrder(t);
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
