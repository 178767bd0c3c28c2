package cn.fendatia.shouyinbao.bean;

/**
 * 收款结果
 */
public class PayResult extends BaseOrder {
    private String orderMark;
    private int orderStatus;
    private int payInterfacePartyType;

    public PayResult() {
    }

    public PayResult(Double payMoney, int payInterfacePartyType) {
        setPayMoney(payMoney);
        this.payInterfacePartyType = payInterfacePartyType;
    }

    public String getOrderMark() {
        return orderMark;
    }

    public void setOrderMark(String orderMark) {
        this.orderMark = orderMark;
    }

    public int getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(int orderStatus) {
        this.orderStatus = orderStatus;
    }

    public int getPayInterfacePartyType() {
        return payInterfacePartyType;
    }

    public void setPayInterfacePartyType(int payInterfacePartyType) {
        this.payInterfacePartyType = payInterfacePartyType;
    }
}
