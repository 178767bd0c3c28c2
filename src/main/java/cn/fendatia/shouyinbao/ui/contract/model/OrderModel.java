/*
 * Serves the order list screen with two CommonApi calls: one transaction through singleOrder and a
 * page of transactions through orderList. Both compose RxSchedulers.io_main() and then
 * RxHelper.handleResult().
 */
package cn.fendatia.shouyinbao.ui.contract.model;

import cn.fendatia.shouyinbao.api.CommonApi;
import cn.fendatia.shouyinbao.api.RxHelper;
import cn.fendatia.shouyinbao.api.RxSchedulers;
import cn.fendatia.shouyinbao.bean.OrderInfo;
import cn.fendatia.shouyinbao.ui.contract.OrderContract;
import cn.fendatia.shouyinbao.ui.contract.base.BaseModel;

import io.reactivex.Observable;

import java.util.List;

public class OrderModel extends BaseModel implements OrderContract.Model{

    @Override
    public Observable<OrderInfo> getSingleOrder(String orderId) {
        return getService(CommonApi.class).singleOrder(orderId)
                .compose(RxSchedulers.io_main())
                .compose(RxHelper.handleResult());
    }

    @Override
    public Observable<List<OrderInfo>> getOrderList(Integer tradeType, Integer payType, String orderNumber, String startDate, String endDate, Long storeId, Integer pageNum) {
        // The four nulls fill orderList parameters between storeId and pageNum that this contract
        // never exposes, so those arguments are always sent as null.
        return getService(CommonApi.class).orderList(tradeType, payType, orderNumber, startDate, endDate,
                storeId, null, null ,null ,null ,pageNum)
                .compose(RxSchedulers.io_main())
                .compose(RxHelper.handleResult());
    }
}
