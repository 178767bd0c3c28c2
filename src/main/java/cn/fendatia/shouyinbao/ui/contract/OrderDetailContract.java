/*
 * Declares the roles for showing one transaction's details: the presenter takes an order id, asks
 * the model's getSingleOrder Observable for it, and hands the OrderInfo to the view's
 * onReturnSingleOrder.
 */
package cn.fendatia.shouyinbao.ui.contract;

import cn.fendatia.shouyinbao.bean.OrderInfo;
import cn.fendatia.shouyinbao.ui.contract.base.IModel;
import cn.fendatia.shouyinbao.ui.contract.base.IView;

import io.reactivex.Observable;

/**
 * 获取交易详情
 *
 */
public interface OrderDetailContract {


    interface Presenter{
        /**
         * 获取交易详情
         * @param orderId 交易的单号
         */
        void getOrderDetail(String orderId);
    }

    interface View extends IView {
        /**
         * 获取单个交易详情
         * @param orderInfo 交易单号
         */
        void onReturnSingleOrder(OrderInfo orderInfo);

    }
    interface Model extends IModel {
        Observable<OrderInfo> getSingleOrder(String tradeNo);
  
    }
}
