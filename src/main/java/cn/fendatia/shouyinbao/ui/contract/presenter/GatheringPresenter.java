package cn.fendatia.shouyinbao.ui.contract.presenter;

import cn.fendatia.common.utils.BroadcastUtils;
import cn.fendatia.common.utils.DateUtil;
import cn.fendatia.config.ConstantConfig;
import cn.fendatia.db.dao.OptionsDao;
import cn.fendatia.db.dao.PrintDao;
import cn.fendatia.print.utils.OrderPrint;
import cn.fendatia.print.utils.PrintUtil;
import cn.fendatia.shouyinbao.api.ApiException;
import cn.fendatia.shouyinbao.api.MemberApi;
import cn.fendatia.shouyinbao.api.RxHelper;
import cn.fendatia.shouyinbao.api.RxSchedulers;
import cn.fendatia.shouyinbao.api.RxSubscriber;
import cn.fendatia.shouyinbao.bean.MemberPayOrder;
import cn.fendatia.shouyinbao.bean.PayResult;
import cn.fendatia.shouyinbao.bean.ShopStore;
import cn.fendatia.shouyinbao.bean.StoreOrder_createOrder;
import cn.fendatia.shouyinbao.bean.StoreOrder_payQrcode;
import cn.fendatia.shouyinbao.ui.contract.GatheringContract;
import cn.fendatia.shouyinbao.ui.contract.base.BasePresenter;
import cn.fendatia.shouyinbao.utils.OrderHandler;
import cn.fendatia.types.DbOptionType;

import com.alibaba.fastjson.JSON;

import io.reactivex.disposables.Disposable;

public class GatheringPresenter extends BasePresenter<GatheringContract.Model, GatheringContract.View> implements GatheringContract.Presenter {

    /**
     * Creates the unpaid order, records it as this cashier's order (OrderHandler then treats its
     * pushed payment as current), and hands its QR code to the view.
     */
    @Override
    public void StoreOrder_createOrder(Long saleUserId, Double payMoney, String orderMark) {
        mModel.StoreOrder_createOrder(saleUserId, payMoney, orderMark).subscribe(new RxSubscriber<StoreOrder_createOrder>() {
            @Override
            protected void _onNext(StoreOrder_createOrder t) {
                OrderHandler.putOrderNo(t.getTradeNo());
                mModel.StoreOrder_payQrcode(t.getTradeNo()).subscribe(new RxSubscriber<StoreOrder_payQrcode>() {
                    @Override
                    protected void _onNext(StoreOrder_payQrcode t) {
                        mView.StoreOrder_createOrder(t);
                    }

                    @Override
                    protected void _onError(ApiException e) {
                        mView.onGatheringError(e);
                    }

                    @Override
                    protected void _onStart(Disposable d) {
                        addDispose(d);
                    }
                });
            }

            @Override
            protected void _onError(ApiException e) {
                mView.onGatheringError(e);
            }

            @Override
            protected void _onStart(Disposable d) {
                addDispose(d);
            }
        });
    }

    @Override
    public void gatheringMoney(Long saleUserId, Double payMoney, String orderMark, String authCode) {
        mModel.gatheringMoney(saleUserId, payMoney, orderMark, payInterfacePartyType(authCode), authCode)
                .subscribe(new RxSubscriber<PayResult>() {
                    @Override
                    protected void _onNext(PayResult t) {
                        mView.onGatheringSuccess(t);
                    }

                    @Override
                    protected void _onError(ApiException e) {
                        mView.onGatheringError(e);
                    }

                    @Override
                    protected void _onStart(Disposable d) {
                        addDispose(d);
                    }
                });
    }

    /**
     * 会员码支付：从会员余额扣款
     */
    public void memberPay(Double payMoney, String shopMemberCode) {
        mModel.getService(MemberApi.class).payByShopMemberCode(payMoney, shopMemberCode)
                .compose(RxSchedulers.io_main())
                .compose(RxHelper.handleResult())
                .subscribe(new RxSubscriber<MemberPayOrder>() {
                    @Override
                    protected void _onNext(MemberPayOrder t) {
                        mView.onMemberPaySuccess();
                    }

                    @Override
                    protected void _onError(ApiException e) {
                        mView.onGatheringError(e);
                    }

                    @Override
                    protected void _onStart(Disposable d) {
                        addDispose(d);
                    }
                });
    }

    @Override
    public void voiceBroadcast(PayResult payResult) {
        BroadcastUtils.voiceBroadCast(payResult.getPayMoney(), payResult.getPayInterfacePartyType());
    }

    @Override
    public void printOrder(PayResult payResult) {
        try {
            PrintDao printDao = new PrintDao();
            ShopStore shopStore = JSON.parseObject(OptionsDao.getOneByOption_id(DbOptionType.SHOP_STORE.getOption_id()).getOption_value(), ShopStore.class);
            PrintUtil.printPrintable(new OrderPrint(printDao.getTipTitle(), printDao.getTipEnd(), payResult.getTradeNo(),
                    DateUtil.currentDateTime(), shopStore.getStoreAddress(), payResult.getPayMoney(), "",
                    payResult.getPayInterfacePartyType(), "", "", "", payResult.getOrderMark(), shopStore.getStoreName()));
        } catch (Exception e) {
            mView.showError("打印小票失败");
        }
    }

    /**
     * The wallet by the payment code's leading digits: 微信 10-15, 支付宝 25-30, 京东 18, 百付宝 31,
     * 银联 62, QQ钱包 91. Other codes send none and the server decides.
     */
    static Integer payInterfacePartyType(String authCode) {
        if (authCode.matches("1[0-5]\\d+")) {
            return ConstantConfig.PAY_TYPE_WX;
        } else if (authCode.matches("(2[5-9]|30)\\d+")) {
            return ConstantConfig.PAY_TYPE_ALIPAY;
        } else if (authCode.matches("18\\d+")) {
            return ConstantConfig.PAY_TYPE_JD;
        } else if (authCode.matches("31\\d+")) {
            return ConstantConfig.PAY_TYPE_BFB;
        } else if (authCode.matches("62\\d+")) {
            return ConstantConfig.PAY_TYPE_union;
        } else if (authCode.matches("91\\d+")) {
            return ConstantConfig.PAY_TYPE_QQ;
        }
        return null;
    }
}
