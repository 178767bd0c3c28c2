/*
 * Declares the roles for taking a payment at the counter, either by an auth code the payer
 * presents or through an order QR code, and then announcing and printing the result. The presenter
 * drives the model's Observables and reports to the view through onGatheringSuccess or
 * onGatheringError. A PayResult is what the presenter voices and prints. The model also exposes
 * the Options lists that printing and broadcasting read.
 */
package cn.fendatia.shouyinbao.ui.contract;

import cn.fendatia.db.model.Options;
import cn.fendatia.shouyinbao.api.ApiException;
import cn.fendatia.shouyinbao.bean.PayResult;
import cn.fendatia.shouyinbao.bean.StoreOrder_createOrder;
import cn.fendatia.shouyinbao.bean.StoreOrder_payQrcode;
import cn.fendatia.shouyinbao.ui.contract.base.IModel;
import cn.fendatia.shouyinbao.ui.contract.base.IView;

import io.reactivex.Observable;

import java.util.List;

/**
 * 实时收款协议
 *
 */
public interface GatheringContract {

    interface Presenter{
        /**
         * Presenter.StoreOrder_createOrder returns nothing; the QR code order reaches the view
         * later through View.StoreOrder_createOrder.
         */
        void StoreOrder_createOrder(Long saleUserId, Double payMoney, String orderMark);

        /**
         * Model.gatheringMoney also needs payInterfacePartyType, which this method does not take,
         * so the presenter must supply it itself.
         */
        void gatheringMoney(Long saleUserId, Double payMoney, String orderMark, String authCode);

        /**
         * 语音播放收款信息
         * @param payResult 支付信息
         */
        void voiceBroadcast(PayResult payResult);

        /**
         *  打印订单小票
         * @param payResult
         */
        void printOrder(PayResult payResult);
    }

    interface View extends IView {
        /**
         * This callback receives a StoreOrder_payQrcode, which only Model.StoreOrder_payQrcode
         * produces. The presenter therefore has to go through that trade-number call, not just
         * Model.StoreOrder_createOrder, to reach it.
         */
        void StoreOrder_createOrder(StoreOrder_payQrcode order);
        /**
         * 实时收款成功
         * @param payResult 支付结果
         */
        void onGatheringSuccess(PayResult payResult);

        /**
         * 实时收款错误
         * @param e 网络请求、服务器返回异常
         */
        void onGatheringError(ApiException e);

        void onMemberPaySuccess();
    }

    interface Model extends IModel {
        /**
         * 服务器生成二维码字符串
         * @return
         */
        Observable<StoreOrder_createOrder> StoreOrder_createOrder(Long saleUserId, Double payMoney, String orderMark);

        /**
         * Looks up the QR code payment data for an already created order by its trade number.
         */
        Observable<StoreOrder_payQrcode> StoreOrder_payQrcode(String tradeNo);

        /**
         * 创建当面付订单
         * @param saleUserId 营业员id
         * @param payMoney 实收款项
         * @param orderMark 订单备注
         * @param payInterfacePartyType 支付应用渠道
         * @param authCode 识别码
         * @return
         */
        Observable<PayResult> gatheringMoney(Long saleUserId, Double payMoney,
                                             String orderMark, Integer payInterfacePartyType,
                                             String authCode);

        /**
         * 获取打印配置项
         * @return
         */
        Observable<List<Options>> getPrintOptions();

        /**
         * 获取广播配置项
         * @return
         */
        Observable<List<Options>> getBroadcastOption();
    }
}
