/*
 * Holds one order record on top of BaseOrder as a plain bean: payment times, status and channel
 * codes, the cashier, salesperson, store, money code and POS terminal tied to the order, and its
 * amounts. Each field has a getter and setter pair that stores and returns the value as is, with
 * no checks or conversion. The exception is three name getters, which turn null into an empty
 * string. toString lists every field declared here, read raw, so it shows null where those getters
 * would give an empty string.
 */
package cn.fendatia.shouyinbao.bean;

public class OrderInfo extends BaseOrder {
    /**
     * createTime and payTime are kept as plain strings in whatever format the setter receives;
     * nothing here parses or validates them, and they stay null until set.
     */
    private String createTime;
    private String payTime;
    /**
     * A numeric code stored exactly as given; as an int it reads 0 before its setter runs, so 0
     * cannot be told apart from unset. The same holds for orderStatus.
     */
    private int payInterfacePartyType;
    private String orderMark;
    private int orderStatus;
    /**
     * From here down the fields are package-private, so code in this package can read them without
     * the getters, and so without the null-to-empty handling in getCashierFullName and
     * getSaleFullName.
     */
    int payInterfaceChannelType;//支付渠道

    private String cashierHeadLogo;
    private String cashierFullName;
    /**
     * A primitive long, so a missing cashier id reads as 0 rather than null; the same holds for
     * shopStoreId and saleUserId.
     */
    private long cashierUserId;
    String businessName ;
    String storeName ;
    long shopStoreId;

    /**
     * A boxed Long, unlike the primitive ids above, so null can stand for an order with no money
     * code; posTerminalId below works the same way.
     */
    Long moneyCodeId;
    String codeName ;
    String moneyNo ;


    Long posTerminalId;
    String posTerminalNo ;
    String posTerminalName ;


    String saleHeadLogo;
    String saleFullName;
    long saleUserId;

    /**
     * The amounts are held as double and the rate as float. Binary floating point cannot hold most
     * decimal fractions exactly, so sums can carry small errors: 0.1 + 0.2 gives
     * 0.30000000000000004.
     */
    double gainMoney;
    double feeMoney;
    float feeRates;


    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getPayTime() {
        return payTime;
    }

    public void setPayTime(String payTime) {
        this.payTime = payTime;
    }

    public int getPayInterfacePartyType() {
        return payInterfacePartyType;
    }

    public long getShopStoreId() {
        return shopStoreId;
    }

    public void setShopStoreId(long shopStoreId) {
        this.shopStoreId = shopStoreId;
    }

    /**
     * Returns an empty string instead of null, so callers can display or concatenate the mark
     * without a null check; the stored field itself stays null.
     */
    public String getOrderMark() {
        if (orderMark == null)
            return "";
        return orderMark;
    }

    public void setOrderMark(String orderMark) {
        this.orderMark = orderMark;
    }

    public void setPayInterfacePartyType(int payInterfacePartyType) {
        this.payInterfacePartyType = payInterfacePartyType;
    }

    public int getPayInterfaceChannelType() {
        return payInterfaceChannelType;
    }

    public void setPayInterfaceChannelType(int payInterfaceChannelType) {
        this.payInterfaceChannelType = payInterfaceChannelType;
    }

    public int getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(int orderStatus) {
        this.orderStatus = orderStatus;
    }

    public String getCashierHeadLogo() {
        return cashierHeadLogo;
    }

    public void setCashierHeadLogo(String cashierHeadLogo) {
        this.cashierHeadLogo = cashierHeadLogo;
    }

    /**
     * Uses the same null-to-empty rule as getOrderMark, while getCashierHeadLogo and the other
     * plain string getters can still return null.
     */
    public String getCashierFullName() {
        if (cashierFullName == null)
            return "";
        return cashierFullName;
    }

    public void setCashierFullName(String cashierFullName) {
        this.cashierFullName = cashierFullName;
    }

    public long getCashierUserId() {
        return cashierUserId;
    }

    public void setCashierUserId(long cashierUserId) {
        this.cashierUserId = cashierUserId;
    }

    public String getBusinessName() {
        return businessName;
    }

    public void setBusinessName(String businessName) {
        this.businessName = businessName;
    }

    public String getStoreName() {
        return storeName;
    }

    public void setStoreName(String storeName) {
        this.storeName = storeName;
    }



    public String getSaleHeadLogo() {
        return saleHeadLogo;
    }

    public void setSaleHeadLogo(String saleHeadLogo) {
        this.saleHeadLogo = saleHeadLogo;
    }

    /**
     * The third getter that maps a null name to an empty string; getSaleHeadLogo does not.
     */
    public String getSaleFullName() {
        if (saleFullName==null )
            return "";
        return saleFullName;
    }

    public void setSaleFullName(String saleFullName) {
        this.saleFullName = saleFullName;
    }

    public long getSaleUserId() {
        return saleUserId;
    }

    public void setSaleUserId(long saleUserId) {
        this.saleUserId = saleUserId;
    }

    public double getGainMoney() {
        return gainMoney;
    }

    public void setGainMoney(double gainMoney) {
        this.gainMoney = gainMoney;
    }

    public double getFeeMoney() {
        return feeMoney;
    }

    public void setFeeMoney(double feeMoney) {
        this.feeMoney = feeMoney;
    }

    public float getFeeRates() {
        return feeRates;
    }

    public void setFeeRates(float feeRates) {
        this.feeRates = feeRates;
    }

    /**
     * May return null. Assigning the result to a primitive long unboxes it and throws
     * NullPointerException when no money code was set.
     */
    public Long getMoneyCodeId() {
        return moneyCodeId;
    }

    public void setMoneyCodeId(Long moneyCodeId) {
        this.moneyCodeId = moneyCodeId;
    }

    public String getCodeName() {
        return codeName;
    }

    public void setCodeName(String codeName) {
        this.codeName = codeName;
    }

    public String getMoneyNo() {
        return moneyNo;
    }

    public void setMoneyNo(String moneyNo) {
        this.moneyNo = moneyNo;
    }

    /**
     * Can be null in the same way as getMoneyCodeId.
     */
    public Long getPosTerminalId() {
        return posTerminalId;
    }

    public void setPosTerminalId(Long posTerminalId) {
        this.posTerminalId = posTerminalId;
    }

    public String getPosTerminalNo() {
        return posTerminalNo;
    }

    public void setPosTerminalNo(String posTerminalNo) {
        this.posTerminalNo = posTerminalNo;
    }

    public String getPosTerminalName() {
        return posTerminalName;
    }

    public void setPosTerminalName(String posTerminalName) {
        this.posTerminalName = posTerminalName;
    }

    @Override
    public String toString() {
        // Reads the fields directly rather than through the getters, so unset names print as null
        // here. Only string fields are wrapped in single quotes; numbers and the boxed Long ids
        // print bare.
        return "OrderInfo{" +  "createTime='" + createTime + '\'' + ", payTime='"
                + payTime + '\'' +", payInterfacePartyType=" + payInterfacePartyType +
                ", orderMark='" + orderMark + '\'' +", orderStatus=" + orderStatus +
                ", payInterfaceChannelType=" + payInterfaceChannelType +
                ", cashierHeadLogo='" + cashierHeadLogo + '\'' +
                ", cashierFullName='" + cashierFullName + '\'' + ", cashierUserId=" + cashierUserId +
                ", businessName='" + businessName + '\''  +
                ", storeName='" + storeName + '\''  + ", shopStoreId=" + shopStoreId +
                ", moneyCodeId=" + moneyCodeId + ", codeName='" + codeName + '\'' +
                ", moneyNo='" + moneyNo + '\'' + ", posTerminalId=" + posTerminalId +
                ", posTerminalNo='" + posTerminalNo + '\'' + ", posTerminalName='"
                + posTerminalName + '\'' + ", saleHeadLogo='"
                + saleHeadLogo + '\'' + ", saleFullName='" + saleFullName + '\'' + ", saleUserId=" + saleUserId +
                ", gainMoney=" + gainMoney + ", feeMoney=" + feeMoney + ", feeRates=" + feeRates +'}';

    }
}
