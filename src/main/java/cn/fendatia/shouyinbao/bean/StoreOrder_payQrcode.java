/*
 * Holds the amount, trade number and QR code content for one payment, all as strings passed
 * straight through the accessors.
 */
package cn.fendatia.shouyinbao.bean;

/*************************************************************************
 * <p> 收银详情 </p>
 *
 * <p> 单笔交易生成二维码的信息 </p>
 *
 *
 *************************************************************************/

public class StoreOrder_payQrcode {
    /**
     * The amount stays as text, so callers must parse it before any arithmetic.
     */
    private String payMoney;
    private String tradeNo;
    private String qrCodeContent;


    public String getTradeNo() {
        return tradeNo;
    }

    public void setTradeNo(String tradeNo) {
        this.tradeNo = tradeNo;
    }

    public String getPayMoney() {
        return payMoney;
    }

    public void setPayMoney(String payMoney) {
        this.payMoney = payMoney;
    }

    public String getQrCodeContent() {
        return qrCodeContent;
    }

    public void setQrCodeContent(String qrCodeContent) {
        this.qrCodeContent = qrCodeContent;
    }
}
