/*
 * Implements the payment model: the three order calls go to CommonApi, and the two option reads
 * query the local Options store. Each remote call composes RxSchedulers.io_main() and then
 * RxHelper.handleResult(). The option reads compose only io_main, because their rows come straight
 * from the database session rather than from a server response. Presenters use the calls in
 * sequence: create the order, fetch its QR code by trade number, or create a face-to-face order
 * with an auth code.
 */
package cn.fendatia.shouyinbao.ui.contract.model;

import cn.fendatia.db.model.Options;
import cn.fendatia.db.utils.DbUtil;
import cn.fendatia.shouyinbao.api.CommonApi;
import cn.fendatia.shouyinbao.api.RxHelper;
import cn.fendatia.shouyinbao.api.RxSchedulers;
import cn.fendatia.shouyinbao.bean.PayResult;
import cn.fendatia.shouyinbao.bean.StoreOrder_createOrder;
import cn.fendatia.shouyinbao.bean.StoreOrder_payQrcode;
import cn.fendatia.shouyinbao.ui.contract.GatheringContract;
import cn.fendatia.shouyinbao.ui.contract.base.BaseModel;

import com.pelralix.core.Session;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.ArrayList;
import java.util.List;

public class GatheringModel extends BaseModel implements GatheringContract.Model{
    @Override
    public Observable<StoreOrder_createOrder> StoreOrder_createOrder(Long saleUserId, Double payMoney, String orderMark) {
        // The fixed 200 is always passed as the fourth argument, whatever the caller supplies.
        return getService(CommonApi.class)
                .StoreOrder_createOrder(saleUserId,payMoney,orderMark, 200)
                .compose(RxSchedulers.io_main())
                .compose(RxHelper.handleResult());
    }
    @Override
    public Observable<StoreOrder_payQrcode> StoreOrder_payQrcode(String tradeNo) {
        // The fixed 0 and 200 follow the trade number on every call.
        return getService(CommonApi.class)
                .StoreOrder_payQrcode(tradeNo,0, 200)
                .compose(RxSchedulers.io_main())
                .compose(RxHelper.handleResult());
    }

    @Override
    public Observable<PayResult> gatheringMoney(Long saleUserId, Double payMoney,
                                                String orderMark, Integer payInterfacePartyType,
                                                String authCode) {
        // The five arguments are forwarded unchanged and in order to createf2fOrder.
        return getService(CommonApi.class)
                .createf2fOrder(saleUserId,payMoney,orderMark,payInterfacePartyType,authCode)
                .compose(RxSchedulers.io_main())
                .compose(RxHelper.handleResult());
    }


    @Override
    public Observable<List<Options>> getPrintOptions() {
       // The database read runs only when a subscriber attaches, and again on each new
       // subscription, because Observable.create defers the subscribe body.
       return Observable.create(new ObservableOnSubscribe<List<Options>>() {
            @Override
            public void subscribe(ObservableEmitter<List<Options>> emitter) throws Exception {
                @SuppressWarnings({ "rawtypes", "unchecked" })
                Session<Options> session = DbUtil.getSessionFactory().getSession(Options.class);
                List<Object> pa = new ArrayList<>();
                // Runs find with a null first argument, an empty parameter list and the fixed 1
                // and 10, and emits the returned list as one item.
                emitter.onNext(session.find(null, pa, 1, 10));
            }
        }).compose(RxSchedulers.io_main());
    }

    @Override
    public Observable<List<Options>> getBroadcastOption() {
        // Issues exactly the same find call as getPrintOptions, so both methods yield the same
        // Options records.
        return Observable.create(new ObservableOnSubscribe<List<Options>>() {
            @Override
            public void subscribe(ObservableEmitter<List<Options>> emitter) throws Exception {
                @SuppressWarnings({ "rawtypes", "unchecked" })
                Session<Options> session = DbUtil.getSessionFactory().getSession(Options.class);
                List<Object> pa = new ArrayList<>();
                emitter.onNext(session.find(null, pa, 1, 10));
            }
        }).compose(RxSchedulers.io_main());
    }
}
