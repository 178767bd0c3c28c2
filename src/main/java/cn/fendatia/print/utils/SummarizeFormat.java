/*
 * Builds labeled text lines for a printed summary or receipt. Each static method prefixes a fixed
 * Chinese label to its argument, or maps a payment type code to a name. They share no state and
 * can be called in any order. A null argument is concatenated as the text "null".
 */
package cn.fendatia.print.utils;

import cn.fendatia.config.ConstantConfig;

public class SummarizeFormat {
    /**
     * 欢迎标题
     *
     * @param storeName
     * @return
     */
    public static String formatTitle(String storeName) {
        // The store name follows the welcome text directly, with no separator.
        return "欢迎光临" + storeName;
    }

    /**
     * 账单号
     *
     * @param tranNo
     * @return
     */
    public static String formatOrderId(String tranNo) {
        return "销售单号：" + tranNo;
    }

    /**
     * 总金额
     *
     * @param money
     * @return
     */
    public static String formatTotalMoney(Double money) {
        // Formats with two decimals in the default locale, so 3.5 gives "3.50". A null amount
        // prints "null".
        return "合计金额：" + String.format("%.2f", money) + "元";
    }

    /**
     * 支付方式
     *
     * @param type
     * @return
     */
    public static String formatPayType(int type) {
        // The switch cases need compile-time constants from ConstantConfig. Any type not listed
        // keeps the default online-payment label.
        String payType = "网付收银";
        switch (type) {
            case ConstantConfig.PAY_TYPE_ALIPAY:
                payType = "支付宝";
                break;
            case ConstantConfig.PAY_TYPE_WX:
                payType = "微信";
                break;
            case ConstantConfig.PAY_TYPE_union:
                payType = "银联";
                break;
            case ConstantConfig.PAY_TYPE_QQ:
                payType = "QQ钱包";
                break;
            case ConstantConfig.PAY_TYPE_JD:
                payType = "京东钱包";
                break;
            default:
                break;
        }
        return "付款方式：" + payType;
    }

    /**
     * 切割线
     *
     * @return
     */
    public static String formatCutLine() {
        // A fixed run of hyphens used as a plain-text divider between sections.
        return "--------------------------------";
    }

    /**
     * 收银员
     *
     * @param cashierName
     * @return
     */
    public static String formatCashier(String cashierName) {
        return "收银员：" + cashierName;
    }

    /**
     * 创建时间
     *
     * @param time
     * @return
     */
    public static String formatCreateTime(String time) {
        return "出单时间：" + time;
    }

    /**
     * 结尾
     *
     * @param storeName
     * @return
     */
    public static String formatEnd(String storeName) {
        // The store name comes before the thank-you text, which is the reverse of formatTitle.
        return storeName + "感谢您的惠顾，欢迎下次光临";
    }

    /**
     * 开始时间
     *
     * @param startTime
     * @return
     */
    public static String formatStartTime(String startTime) {
        return "开始时间：" + startTime;
    }

    /**
     * 结束时间
     *
     * @param endTime
     * @return
     */
    public static String formatEndTime(String endTime) {
        return "结束时间：" + endTime;
    }

    /**
     * 附加信息
     *
     * @param condition
     * @return
     */
    public static String formatCondition(String condition) {
        return "附加信息：" + condition;
    }

    /**
     * 交易笔数
     *
     * @param count
     * @return
     */
    public static String formatTradeCount(int count) {
        return "交易笔数：" + count;
    }

    /**
     * 商家名称
     *
     * @param shopName
     * @return
     */
    public static String formatShopName(String shopName) {
        return "商户名称：" + shopName;
    }

    /**
     * 汇总时间
     *
     * @param checkTime
     * @return
     */
    public static String formatCheckTime(String checkTime) {
        return "汇总时间：" + checkTime;
    }

}
