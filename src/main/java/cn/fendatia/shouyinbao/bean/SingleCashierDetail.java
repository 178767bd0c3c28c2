/*
 * Carries the mark, salesperson id and amount of a single cashier transaction. Instances come
 * either one per call from the public constructor or as one lazily created shared object reached
 * through getInstance.
 */
package cn.fendatia.shouyinbao.bean;

/*************************************************************************
 * <p> 收银详情 </p>
 *
 * <p> 单笔交易得详细信息 </p>
 *
 *
 *************************************************************************/

public class SingleCashierDetail {
    public String orderMark;
    public Long saleUserId;
    public double payMoney;


    /**
     * The shared object is null until getInstance or setSingleCashierDetail first runs, then
     * reused for as long as the class stays loaded.
     */
    public static SingleCashierDetail data;
    private SingleCashierDetail(){}

    public SingleCashierDetail (String orderMark, Long saleUserId, double payMoney) {

        this.orderMark = orderMark;
        this.saleUserId = saleUserId;
        this.payMoney = payMoney;
    }
    /**
     * Writes the three values onto this object, not onto data; its only effect on data is to
     * create it, empty, when none exists yet.
     */
    public void setSingleCashierDetail (String orderMark, Long saleUserId, double payMoney) {
        if (data == null) {
            data = new SingleCashierDetail();
        }
        this.orderMark = orderMark;
        this.saleUserId = saleUserId;
        this.payMoney = payMoney;

    }

    /**
     * On the first call this creates the shared object with null mark and id and a zero amount,
     * and each later call returns that same object.
     */
    public static SingleCashierDetail getInstance(){
        if(data==null){
            data = new SingleCashierDetail();
        }
        return data;
    }

    public String getOrderMark() {
        return orderMark;
    }

    public void setOrderMark(String orderMark) {
        this.orderMark = orderMark;
    }

    public Long getSaleUserId() {
        return saleUserId;
    }

    public void setSaleUserId(Long saleUserId) {
        this.saleUserId = saleUserId;
    }

    public double getPayMoney() {
        return payMoney;
    }

    public void setPayMoney(double payMoney) {
        this.payMoney = payMoney;
    }
}
