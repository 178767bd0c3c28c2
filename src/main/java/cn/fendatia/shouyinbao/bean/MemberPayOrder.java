/*
 * Response bean for a member payment, holding only the mallOrderId string.
 */
package cn.fendatia.shouyinbao.bean;

public class MemberPayOrder {
    private String mallOrderId;

    public String getMallOrderId() {
        return mallOrderId;
    }

    public void setMallOrderId(String mallOrderId) {
        this.mallOrderId = mallOrderId;
    }
}
