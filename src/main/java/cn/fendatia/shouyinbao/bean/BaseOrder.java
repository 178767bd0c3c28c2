package cn.fendatia.shouyinbao.bean;

/**
 * 订单公共字段：平台单号、金额、第三方单号
 */
public class BaseOrder {
    private String tradeNo;
    private Double payMoney;
    private String outTradeNo;

    public String getTradeNo() {
        return tradeNo;
    }

    public void setTradeNo(String tradeNo) {
        this.tradeNo = tradeNo;
    }

    public Double getPayMoney() {
        return payMoney;
    }

    public void setPayMoney(Double payMoney) {
        this.payMoney = payMoney;
    }

    public String getOutTradeNo() {
        return outTradeNo;
    }

    public void setOutTradeNo(String outTradeNo) {
        this.outTradeNo = outTradeNo;
    }
}
