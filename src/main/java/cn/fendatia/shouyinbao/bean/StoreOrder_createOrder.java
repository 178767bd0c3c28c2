package cn.fendatia.shouyinbao.bean;

/**
 * 一码多付创建的未付款订单，用其 tradeNo 取二维码
 */
public class StoreOrder_createOrder extends BaseOrder {
}
