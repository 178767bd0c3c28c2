/*
 * Holds constants shared across the program: payment-type codes, settings labels with numeric ids
 * and defaults, and the one-placeholder select that the DAOs use to load a single Options row by
 * option_id. The settings labels double as option_id values, so KeyMapDao and PrintDao find rows
 * by these strings, and changing a label leaves rows saved under the old text unreachable. Key-map
 * defaults are comma-separated lists, with two parts for ports and three for shortcut bindings.
 */
package cn.fendatia.config;

public class ConstantConfig {
    public final static String DEVICE = "PC";
    /**软件版本号*/
    public final static String APP_VERSION_CODE = "2.0";

    /**
     * 当前用户
     */
    public static Long USER_ID = 0l;

    /**
     * USER_ID and SESSION_ID are mutable static fields, so every reader sees whatever was last
     * assigned, starting from 0 and an empty string.
     */
    public static String SESSION_ID = "";

    public final static int USEPL = 102;

    /**当前收银台支付方式-系统*/
    public final static int PAY_TYPE_SYSTEM = 1;
    /**当前收银台支付方式-支付宝*/
    public final static int PAY_TYPE_ALIPAY = 2;
    /**当前收银台支付方式-微信*/
    public final static int PAY_TYPE_WX = 3;
    /**当前收银台支付方式-QQ*/
    public final static int PAY_TYPE_QQ = 6;
     /**当前收银台支付方式-京东*/
    public final static int PAY_TYPE_JD = 7;
    /**当前收银台支付方式-百度*/
    public final static int PAY_TYPE_BFB = 5;
    /**当前收银台支付方式-银联*/
    public final static int PAY_TYPE_union = 4;



    //数据库相关
    /**
     * 选择打印机，多选
     */
    public final static String PRINT_TERMINAL = "选择打印机";
    /**
     * Print ids run 1 to 7 and key-map ids run 1 to 5, so the same number appears in both groups
     * and an id alone does not identify a setting.
     */
    public final static long PRINT_TERMINAL_ID = 1l;
    /**
     * 自动打印
     */
    public final static String PRINT_AUTO_PRINT = "自动打印";
    public final static long PRINT_AUTO_PRINT_ID = 2l;
    /**
     * 打印纸宽度
     */
    public final static String PRINT_PAPER_WIDTH = "打印纸宽度";
    public final static long PRINT_PAPER_WIDTH_ID = 3l;
    /**
     * 打印纸宽度-默认
     */
    public final static int PRINT_PAPER_WIDTH_DEFAULT = 80;
    /**
     * 小票标题
     */
    public final static String PRINT_TIP_TITLE = "小票标题";
    public final static long PRINT_TIP_TITLE_ID = 4l;
    /**
     * 小票末尾
     */
    public final static String PRINT_TIP_END = "小票末尾";
    public final static long PRINT_TIP_END_ID = 5l;
    /**
     * 小票末尾-默认
     */
    public final static String PRINT_TIP_END_DEFAULT = "感谢您的惠顾，欢迎下次光临";
    /**
     * 台卡打印
     */
    public final static String PRINT_TERMINAL_NEED = "台卡打印";
    public final static long PRINT_TERMINAL_NEED_ID = 6l;

    /**
     * 语音播报
     */
    public final static String PRINT_VOICE_BROADCAST = "语音播报";
    public final static long PRINT_VOICE_BROADCAST_ID = 7l;

    /**
     * 快捷键映射   悬浮呼出
     */
    public final static String KEY_MAP_SUSPENSION = "悬浮呼出";
    public final static long KEY_MAP_SUSPENSION_ID = 1l;
    /**
     * 快捷键映射   监听端口
     */
    public final static String KEY_MAP_LISTEN_PORT = "监听端口";
    public final static long  KEY_MAP_LISTEN_PORT_ID = 2l;

    /**
     * 快捷键映射   客显端口
     */
    public final static String KEY_MAP_PHYSICS_PORT = "客显端口";
    public final static long  KEY_MAP_PHYSICS_PORT_ID = 3l;

    /**
     * 快捷键映射   客显读取
     */
    public final static String KEY_MAP_PHYSICS_PORT_CUT = "客显读取";
    public final static long  KEY_MAP_PHYSICS_PORT_CUT_ID = 4l;
    /**
     * 自动客显读取
     */
    public final static String KEY_MAP_AUTO_PHYSICS_PORT_CUT = "自动客显读取";
    /**
     * The auto read flag has a label and id but no default constant; KeyMapDao treats a missing
     * row as on.
     */
    public final static long  KEY_MAP_AUTO_PHYSICS_PORT_CUT_ID = 5l;

    /**
     * 监听端口  默认     无，110
     */
    public final static String KEY_MAP_PORT_DEFAULT = "无,110";

    /**
     * 悬浮呼出  默认    无，无，A
     */
    public final static String KEY_MAP_SUSPENSION_DEFAULT = "无,无,A";

    /**
     * 客显读取  默认    无，无，O
     */
    public final static String KEY_MAP_PHYSICS_PORT_CUT_DEFAULT = "无,无,O";


    /**
     * 查询 options
     */
    public final static String OPTION_SELECT_SQL = " from Options where option_id = ? ";
}
