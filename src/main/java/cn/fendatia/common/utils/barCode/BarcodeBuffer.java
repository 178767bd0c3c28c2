/*
 * Shares the latest barcode across threads; reading returns it without clearing it.
 */
package cn.fendatia.common.utils.barCode;

public class BarcodeBuffer {
    private static volatile String mBarcode = "";
    public static void product(String barcode){
        mBarcode = barcode;
    }
    public static String consume(){
        return mBarcode;
    }
}
