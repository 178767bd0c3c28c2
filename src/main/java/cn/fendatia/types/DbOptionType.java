package cn.fendatia.types;

/**
 * Options rows kept by the program itself; the Chinese name is the option_id key.
 */
public enum DbOptionType {
    AUTO_LOGIN("自动登录"),
    LOGIN_INFO("登录信息"),
    CHANNEL_INFO("推送信息"),
    SHOP_STORE("门店信息"),
    SELECT_PRINTERS("已选打印机"),
    USER_ADD_PRINTERS("添加的打印机"),
    AUTO_SCAN_PAY("自动扫码支付"),
    MONEY_RECOGNITION_TYPE("金额识别方式");

    private final String option_id;

    DbOptionType(String option_id) {
        this.option_id = option_id;
    }

    public String getOption_id() {
        return option_id;
    }
}
