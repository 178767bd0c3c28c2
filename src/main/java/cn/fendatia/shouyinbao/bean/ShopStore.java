/*
 * Holds one store's ids, name, address and master marker as a bean, plus a selection flag that
 * lives only on this object; each accessor passes its value straight through.
 */
package cn.fendatia.shouyinbao.bean;

/*************************************************************************
 * <p> 门店 </p>
 *
 * <p> 门店信息 </p>
 *
 *
 *************************************************************************/

public class ShopStore {
    Long shopStoreId;
    Long shoperUserId;
    String storeName;
    String storeAddress;
    /**
     * Boxed and null until set, while its accessors take and return int.
     */
    Integer isMaster;

    /**
     * Starts false, changes only through setSelect and is left out of toString.
     */
    boolean isSelect = false;

    public ShopStore() {

    }

    public Long getShopStoreId() {
        return shopStoreId;
    }

    public boolean isSelect() {return isSelect; }
    public void setSelect(boolean select) {isSelect = select;}
    public void setShopStoreId(Long shopStoreId) {
        this.shopStoreId = shopStoreId;
    }

    public Long getShoperUserId() {
        return shoperUserId;
    }

    public void setShoperUserId(Long shoperUserId) {
        this.shoperUserId = shoperUserId;
    }

    public String getStoreName() {
        return storeName;
    }

    public void setStoreName(String storeName) {
        this.storeName = storeName;
    }

    public String getStoreAddress() {
        return storeAddress;
    }

    public void setStoreAddress(String storeAddress) {
        this.storeAddress = storeAddress;
    }

    /**
     * Unboxes isMaster, so calling it before setIsMaster throws NullPointerException; setIsMaster
     * boxes the int it receives.
     */
    public int getIsMaster() {
        return isMaster;
    }

    public void setIsMaster(int isMaster) {
        this.isMaster = isMaster;
    }

    @Override
    public String toString() {
        return "ShopStore{" + "shopStoreId=" + shopStoreId + ", shoperUserId=" + shoperUserId +
                ", storeName='" + storeName + '\'' + ", storeAddress='" + storeAddress + '\'' +
                ", isMaster=" + isMaster +  '}';
    }
}
