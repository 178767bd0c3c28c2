/*
 * Loads one transaction by its trade number through CommonApi.singleOrder, composed with
 * RxSchedulers.io_main() and then RxHelper.handleResult(). OrderModel.getSingleOrder makes the
 * identical call.
 */
package cn.fendatia.shouyinbao.ui.contract.model;

import cn.fendatia.shouyinbao.api.CommonApi;
import cn.fendatia.shouyinbao.api.RxHelper;
import cn.fendatia.shouyinbao.api.RxSchedulers;
import cn.fendatia.shouyinbao.bean.OrderInfo;
import cn.fendatia.shouyinbao.ui.contract.OrderDetailContract;
import cn.fendatia.shouyinbao.ui.contract.base.BaseModel;

import io.reactivex.Observable;

public class OrderDetailModel extends BaseModel implements OrderDetailContract.Model{

    @Override
    public Observable<OrderInfo> getSingleOrder(String tradeNo) {
        return getService(CommonApi.class).singleOrder(tradeNo)
                .compose(RxSchedulers.io_main())
                .compose(RxHelper.handleResult());
    }
}
