package cn.fendatia.shouyinbao;

import java.util.HashMap;

public class Config {
    public Config() {
        // 支付状态 : 10未付款 20已付款 等待发货 30已发货 等待确认收货 40完成 -50已退款
        payState.put(10, "未付款");
        payState.put(20, "已付款 ,等待发货");
        payState.put(30, "等待确认收货 已发货");
        payState.put(40, "完成");
        payState.put(-50, "已退款");
    }

    /**
     * Static but filled only by the constructor; empty until a Config is created.
     */
    public static final HashMap<Integer, String> payState = new HashMap<Integer, String>();
}
