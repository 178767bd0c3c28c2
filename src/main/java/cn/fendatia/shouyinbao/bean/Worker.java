/*
 * Extends BaseItem with one store worker's ids, phone, name, head logo, type code, flags and a
 * selection flag; each accessor passes its value straight through unchanged.
 */
package cn.fendatia.shouyinbao.bean;

public class Worker extends BaseItem {
    /**
     * Plain int codes 100 to 103. A boxed Integer compared with them by == is unboxed first, which
     * throws NullPointerException when it is null.
     */
    public static final int LEADER = 100;
    public static final int CASHIER = 101;
    public static final int SALER = 102;
    public static final int CFO =  103;

    Long shopWorkerUserId;
    Long shopStoreId;

    String phoneNum;
    String fullName;
    String headLogo;

    /**
     * These are boxed, so each reads null until its setter runs, unlike an int field that defaults
     * to 0.
     */
    Integer workerType;
    Integer isShoper;
    Integer workerStatus;
    /**
     * Starts false and changes only through setSelect.
     */
    boolean isSelect = false;

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    public Long getShopWorkerUserId() {
        return shopWorkerUserId;
    }

    public void setShopWorkerUserId(Long shopWorkerUserId) {
        this.shopWorkerUserId = shopWorkerUserId;
    }

    public Long getShopStoreId() {
        return shopStoreId;
    }

    public void setShopStoreId(Long shopStoreId) {
        this.shopStoreId = shopStoreId;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getHeadLogo() {
        return headLogo;
    }

    public void setHeadLogo(String headLogo) {
        this.headLogo = headLogo;
    }

    public Integer getWorkerType() {
        return workerType;
    }

    public void setWorkerType(Integer workerType) {
        this.workerType = workerType;
    }

    public Integer getIsShoper() {
        return isShoper;
    }

    public void setIsShoper(Integer isShoper) {
        this.isShoper = isShoper;
    }

    public Integer getWorkerStatus() {
        return workerStatus;
    }

    public void setWorkerStatus(Integer workerStatus) {
        this.workerStatus = workerStatus;
    }
}
