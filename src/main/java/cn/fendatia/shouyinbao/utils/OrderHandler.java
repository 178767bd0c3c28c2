/*
 * Turns payment notifications into local feedback. initSocket reads the saved channel settings and
 * opens an MQTT connection through MqttClientHelper. For each message on the channel topic it
 * queries the server for that order, and an order reported with status 40 goes to paySuccess.
 * paySuccess runs under a class-wide lock and handles each trade number once. It decides from
 * PrintDao settings whether to announce the payment and print a receipt, then shows a success
 * dialog, and it posts an RxBus event for orders registered with putOrderNo. The trade-number sets
 * are static and shared by all instances for the life of the process.
 */
package cn.fendatia.shouyinbao.utils;

import cn.fendatia.common.utils.BroadcastUtils;
import cn.fendatia.common.utils.DateUtil;
import cn.fendatia.db.dao.OptionsDao;
import cn.fendatia.db.dao.PrintDao;
import cn.fendatia.db.model.Options;
import cn.fendatia.print.utils.OrderPrint;
import cn.fendatia.print.utils.PrintUtil;
import cn.fendatia.rxbus.EventMsg;
import cn.fendatia.rxbus.RxBus;
import cn.fendatia.shouyinbao.api.Api;
import cn.fendatia.shouyinbao.api.ApiException;
import cn.fendatia.shouyinbao.api.CommonApi;
import cn.fendatia.shouyinbao.api.RxHelper;
import cn.fendatia.shouyinbao.api.RxSchedulers;
import cn.fendatia.shouyinbao.api.RxSubscriber;
import cn.fendatia.shouyinbao.bean.ChannelInfo;
import cn.fendatia.shouyinbao.bean.OrderInfo;
import cn.fendatia.shouyinbao.bean.PayResult;
import cn.fendatia.shouyinbao.bean.ShopStore;
import cn.fendatia.types.DbOptionType;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OrderHandler {

    private static Logger log = LoggerFactory.getLogger(OrderHandler.class);
    //所有订单号
    private static Set<String> orderNos = new CopyOnWriteArraySet<>();
    //所有成功的订单
    private static Set<String> successOrderNos = new CopyOnWriteArraySet<>();

    /**
     * Static, so paySuccess calls from every instance and thread run one at a time, which keeps
     * the check-then-add on successOrderNos atomic.
     */
    private static Object lock = new Object();

    private MqttClientHelper mqttClientHelper;
    private Display display;
    private Shell shell;
    /**
     * Holds the subscriptions of pending order queries so closeSocket can cancel them.
     */
    CompositeDisposable mCompositeDisposable = new CompositeDisposable();

    public OrderHandler(Display display,Shell shell) {
        this.display = display;
        this.shell = shell;
    }

    /**
     * 保存 orderNo 用于标记是否打印小票
     *
     * @param orderNo 订单号
     */
    public static void putOrderNo(String orderNo) {
        // Registered numbers mark orders started locally; paySuccess uses them to choose printing
        // and to decide whether to post the success event. Nothing in this class removes entries,
        // so the set only grows.
        orderNos.add(orderNo);
    }


    /**
     * Takes a PayResult or an OrderInfo and reads the same five values from either. isAsynPayed
     * only matters when auto-print is on.
     */
    public void paySuccess(Object result, boolean isAsynPayed) throws Exception {
        synchronized (lock) {
            String tradeNo = null;
            Double payMoney = null;
            String orderMark = null;
            int orderStatus = 0;
            int payInterfacePartyType = 0;
            String time = null;
            if (result instanceof PayResult) {
                PayResult payResult = (PayResult) result;
                tradeNo = payResult.getTradeNo();
                payMoney = payResult.getPayMoney();
                orderMark = payResult.getOrderMark();
                orderStatus = payResult.getOrderStatus();
                payInterfacePartyType = payResult.getPayInterfacePartyType();
                // For a PayResult the receipt time is the moment of handling, while an OrderInfo
                // keeps its own pay time.
                time = DateUtil.currentDateTime();
            } else if (result instanceof OrderInfo) {
                OrderInfo orderInfo = (OrderInfo) result;
                tradeNo = orderInfo.getTradeNo();
                payMoney = orderInfo.getPayMoney();
                orderMark = orderInfo.getOrderMark();
                orderStatus = orderInfo.getOrderStatus();
                payInterfacePartyType = orderInfo.getPayInterfacePartyType();
                time = orderInfo.getPayTime();
            }

            // The first call for a trade number wins. A repeat, for example a second message for
            // the same order, returns before any sound, print or dialog.
            if (successOrderNos.contains(tradeNo)) {
                return;
            } else {
                successOrderNos.add(tradeNo);
            }
            //查询是否打印小票，播报
            boolean isPrint = false;
            boolean isSound = true;
            PrintDao printDao = new PrintDao();
            boolean needTerminalPrint = printDao.needTerminalPrint();
            boolean autoPrint = printDao.autoPrint();
            boolean needBroadCast = printDao.needBroadCast();

            if (!needBroadCast) {
                isSound = false;
            }

            // 需要终端打印且不是已记录的订单时打印小票
            if (needTerminalPrint && !orderNos.contains(tradeNo)) {
                isPrint = true;
            }

            //如果是自动打印：异步通知的订单，或已记录的订单，都打印小票
            if (autoPrint) {

                // Resulting cases: terminal print covers unregistered orders, and auto print
                // covers asynchronous ones and registered ones. For example, with auto print off
                // and terminal print on, a registered order is not printed.
                if(isAsynPayed) {
                    isPrint = true;
                }
                if(!isAsynPayed) {
                    if (orderNos.contains(tradeNo)) {
                        isPrint = true;
                    }
                }
            }

            if (isSound) {
                // payMoney and payInterfacePartyType are assigned in branches and so are not
                // effectively final. Copying them into a new object gives the anonymous Runnable
                // something it may capture.
                PayResult payResult = new PayResult(payMoney, payInterfacePartyType);
                // asyncExec queues the announcement on the UI thread without waiting for it.
                display.asyncExec(new Runnable() {
                    @Override
                    public void run() {
                        BroadcastUtils.voiceBroadCast(payResult.getPayMoney(),payResult.getPayInterfacePartyType());
                    }
                });
            }

            if (isPrint) {
                try {
                    // A missing shop-store option or unreadable JSON throws here. It is reported
                    // with a print-failure dialog, and handling of the payment continues.
                    Options options = OptionsDao.getOneByOption_id(DbOptionType.SHOP_STORE.getOption_id());
                    ShopStore shopStore = JSON.parseObject(options.getOption_value(), ShopStore.class);
                    OrderPrint orderPrint = new OrderPrint(printDao.getTipTitle(), printDao.getTipEnd(), tradeNo, time, shopStore.getStoreAddress(), payMoney, "", payInterfacePartyType, "", "", "", orderMark);
                    display.asyncExec(new Runnable() {
                        @Override
                        public void run() {
                            // Errors from the printer itself are only printed, with no dialog.
                            try {
                                PrintUtil.printPrintable(orderPrint);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } catch (Exception e) {
                    display.asyncExec(new Runnable() {
                        @Override
                        public void run() {
                            MessageBoxUtil.openInfoMessageBox(shell,"打印小票失败");
                        }
                    });
                }
            }

            String msg = BroadcastUtils.successMsg(payInterfacePartyType, payMoney);
            // syncExec blocks this thread, while it still holds the lock, until the dialog has
            // been opened and closed. Any further payment waits behind it.
            display.syncExec(new Runnable() {
                @Override
                public void run() {
                    // If the window is already disposed, the dialog is skipped but the rest of the
                    // handling continues.
                    if (!(shell.isDisposed())) {
                        MessageBoxUtil.openInfoMessageBox(shell, msg);
                    }
                }
            });

            //如果是当前订单
            if (orderNos.contains(tradeNo)) {
                // Posted only for orders registered through putOrderNo, and only after the dialog
                // has closed.
                RxBus.getInstance().post(new EventMsg<>(3,"支付成功"));
            }
        }
    }

    /**
     * Does nothing until channel settings have been saved. Any failure to read them or to connect
     * is only printed, and the handler then has no connection.
     */
    public void initSocket() {
        try {
            log.debug("initMqtt");
            Options options = OptionsDao.getOneByOption_id(DbOptionType.CHANNEL_INFO.getOption_id());
            if (options == null) {
                return;
            }
            ChannelInfo channelInfo = JSON.parseObject(options.getOption_value(), ChannelInfo.class);
            mqttClientHelper = new MqttClientHelper();
            mqttClientHelper.getMqttClient(channelInfo.getChannelId(), channelInfo.getChannelToken(), new MqttCallbackExtended() {
                @Override
                public void connectComplete(boolean b, String s) {
                    log.debug("connectComplete");
                }

                @Override
                public void connectionLost(Throwable throwable) {
                    log.debug("connectionLost ");
                }

                @Override
                public void messageArrived(String topic, MqttMessage mqttMessage) throws Exception {
                    log.debug("messageArrived:" + topic + "------" + new String(mqttMessage.getPayload(), "utf-8"));
                    log.debug("messageArrived");
                    log.debug("topic1--->" + mqttClientHelper.getTopic() + "/");
                    // Only messages whose topic equals the subscribed topic plus a trailing slash
                    // are handled. For topic T that means T + "/", and everything else is only
                    // logged.
                    if (topic.equals(mqttClientHelper.getTopic() + "/")) {
                        log.debug("topic--->" + topic);
                        try {
                            String msg = new String(mqttMessage.getPayload(), "utf-8");
                            JSONObject jsonObject = JSON.parseObject(msg);
                            // Expected payload shape is orderMessage.msgContent with tradeNo,
                            // orderMark, orderStatus, payInterfacePartyType, payMoney and userId.
                            // A missing object or value throws, and the message is then only
                            // logged.
                            JSONObject msgContent = jsonObject.getJSONObject("orderMessage").getJSONObject("msgContent");
                            Long userId = msgContent.getLong("userId");
                            PayResult payResult = new PayResult();

                            payResult.setOrderMark(msgContent.getString("orderMark"));
                            payResult.setOrderStatus(msgContent.getInteger("orderStatus"));
                            payResult.setPayInterfacePartyType(msgContent.getInteger("payInterfacePartyType"));
                            payResult.setTradeNo(msgContent.getString("tradeNo"));
                            payResult.setPayMoney(msgContent.getDouble("payMoney"));
                            // Only the trade number is passed on; whether the order is paid is
                            // decided by a fresh server query.
                            checkOrderStatus(payResult.getTradeNo());
                        } catch (Exception e) {
                            log.debug("Exception--->" + e.getMessage());
                        }
                    }
                }

                @Override
                public void deliveryComplete(IMqttDeliveryToken iMqttDeliveryToken) {
                    log.debug("deliveryComplete");
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Disposing the composite cancels order queries still in flight. The helper closes only the
     * client it stored on its last successful connect.
     */
    public  void closeSocket(){
        if(mqttClientHelper!=null){
            mqttClientHelper.close();
        }
        mCompositeDisposable.dispose();
    }

    /**
     * Only an order whose status is 40 reaches paySuccess, with isAsynPayed false. Auto print then
     * prints it only if it was registered with putOrderNo; other statuses are only logged.
     */
    private void checkOrderStatus(String tradeNo) {
        log.debug("checkOrderStatus---->"+tradeNo);
        Api.getInstance()
                .getService(CommonApi.class)
                .checkSingleOrder(tradeNo)
                .compose(RxSchedulers.io_main())
                .compose(RxHelper.handleResult())
                .subscribe(new RxSubscriber<OrderInfo>() {
                    @Override
                    protected void _onNext(OrderInfo t) {
                        log.debug("OrderInfo---->{}",t);
                        if(t.getOrderStatus() == 40){
                            try {
                                paySuccess(t,false);
                            } catch (Exception e) {
                                // A failure inside paySuccess is handed to this subscriber's own
                                // error path.
                                onError(e);
                            }
                        }
                    }

                    @Override
                    protected void _onError(ApiException e) {
                        log.debug("ApiException---->{}",e.getMessage());
                        // Every failed query shows the same dialog, whatever its cause.
                        MessageBoxUtil.openInfoMessageBox(shell, "联机查询订单失败!");
                    }

                    @Override
                    protected void _onStart(Disposable d) {
                        // Each query's subscription is kept so closeSocket can cancel it.
                        mCompositeDisposable.add(d);
                    }
                });
    }

}
