/*
 * Tracks payment orders in the local PollingOrder table and polls the remote single-order check
 * until an order reports paid. addPolling stores a new row with status 0 and then starts a poll.
 * pollingPreviousOrders restarts polls for up to 20 stored status-0 rows. Each poll queries every
 * 3 seconds, at most 20 times. A reply with order status 40 sets the row to 1 and posts an RxBus
 * event, and ends the poll. Every other reply sets the row back to 0. Both cases bump the row's
 * poll count.
 */
package cn.fendatia.poll;

import cn.fendatia.common.utils.DateUtil;
import cn.fendatia.db.model.PollingOrder;
import cn.fendatia.db.utils.DbUtil;
import cn.fendatia.rxbus.EventMsg;
import cn.fendatia.rxbus.RxBus;
import cn.fendatia.shouyinbao.api.Api;
import cn.fendatia.shouyinbao.api.CommonApi;
import cn.fendatia.shouyinbao.api.RxHelper;
import cn.fendatia.shouyinbao.api.RxSchedulers;
import cn.fendatia.shouyinbao.bean.OrderInfo;

import com.pelralix.core.Session;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class PollingUtils {
    /**
     * Created once at class load and shared by every poll, so concurrent polls for different trade
     * numbers use the same service proxy.
     */
    private static CommonApi                      commonApi = Api.getInstance().getService(CommonApi.class);

    /**
     * Restarts a poll for each stored order not yet marked 1 (paid), newest modifyTime first, with
     * paging arguments 1 and 20.
     */
    public static void pollingPreviousOrders() throws Exception {
        List<PollingOrder> pollingOrders = DbUtil.getSessionFactory().getSession(PollingOrder.class)
                .find(" from PollingOrder where status = ? order by modifyTime desc", new Object[]{ 0 }, 1, 20);
        for (PollingOrder pollingOrder : pollingOrders) {
            pollingOrder(pollingOrder.getTranNo());
        }
    }

    public static void addPolling(String tradeNo) throws Exception {
        // The row must exist before polling starts, because every status update looks it up again
        // by tranNo.
        PollingOrder pollingOrder = new PollingOrder(tradeNo, 0, DateUtil.currentDate2(new Date()), 0);
        insert(pollingOrder);
        pollingOrder(tradeNo);
    }

    public static void pollingOrder(final String tradeNo) {
        // Ticks arrive at 3, 6, … 60 seconds, so one order gets at most 20 queries over about a
        // minute. flatMap does not wait for one query to finish before the next tick starts
        // another, so slow replies can overlap.
        Observable.interval(3, TimeUnit.SECONDS)
                .take(20)
                .observeOn(Schedulers.io())
                .flatMap(new Function<Long, Observable<OrderInfo>>() {
                    @Override
                    public Observable<OrderInfo> apply(@io.reactivex.annotations.NonNull Long aLong) throws Exception {
                        // A failed query is skipped, so the next tick queries again.
                        return commonApi.checkSingleOrder(tradeNo)
                                .compose(RxSchedulers.io_main())
                                .compose(RxHelper.handleResult())
                                .onErrorResumeNext(Observable.<OrderInfo>empty());
                    }
                })
                .takeUntil(new Predicate<OrderInfo>() {
                    @Override
                    public boolean test(@io.reactivex.annotations.NonNull OrderInfo orderInfo) throws Exception {
                        // Only status 40 counts as paid. The row is updated before the event is
                        // posted, so listeners see it already stored as 1.
                        boolean status = orderInfo.getOrderStatus() == 40;
                        if (status) {
                            updatePollingOrder(tradeNo, 1);
                            //查询OK
                            RxBus.getInstance().post(new EventMsg<OrderInfo>(3, "RXBUG", orderInfo));
                        }
                        return status;
                    }
                }).subscribe(new Consumer<OrderInfo>() {
                    @Override
                    public void accept(@io.reactivex.annotations.NonNull OrderInfo orderInfo) throws Exception {
                        // takeUntil also hands on the status 40 item, already recorded as paid.
                        if (orderInfo.getOrderStatus() == 40) {
                            return;
                        }
                        // Each non-paid reply writes status 0 again and raises pollTime by one. A
                        // failed query emits nothing, so it leaves the row untouched.
                        updatePollingOrder(tradeNo, 0);
                        System.out.println("支付状态不成功");
                    }
                });
    }

    /**
     * Saves through a session taken from the shared factory and passes the store's boolean result
     * straight back.
     */
    public static boolean insert(PollingOrder model) throws Exception {
        Session<PollingOrder> session = DbUtil.getSessionFactory().getSession(PollingOrder.class);
        return session.save(model, true);
    }

    /**
     * Fetches the row by trade number, sets the new status, adds one to pollTime and stamps
     * modifyTime with the current time. Because the paid update also goes through here, pollTime
     * counts the paid reply as well as each non-paid one.
     */
    public static void updatePollingOrder(String tradeNo, int status) throws Exception {
        Session<PollingOrder> session = DbUtil.getSessionFactory().getSession(PollingOrder.class);
        PollingOrder order = session.get(" from PollingOrder where tranNo = ? ", new String[]{ tradeNo });
        order.setStatus(status);
        order.setPollTime(order.getPollTime() + 1);
        order.setModifyTime(DateUtil.currentDateTime2());
        session.update(order);
    }
}
