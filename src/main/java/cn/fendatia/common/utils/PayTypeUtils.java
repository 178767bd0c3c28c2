package cn.fendatia.common.utils;

public class PayTypeUtils {
    /** Indexed by the pay codes of ConstantConfig (PAY_TYPE_*). */
    private static final String[] PAY_TYPE_NAMES = {"未知", "系统", "支付宝", "微信", "银联", "百付宝", "QQ钱包", "京东"};

    /** An unknown code gives "未知". */
    public static String getPayTypeName(int payType) {
        return payType > 0 && payType < PAY_TYPE_NAMES.length ? PAY_TYPE_NAMES[payType] : PAY_TYPE_NAMES[0];
    }
}
