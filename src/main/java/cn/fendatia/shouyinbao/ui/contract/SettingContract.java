package cn.fendatia.shouyinbao.ui.contract;

import cn.fendatia.db.model.Options;
import cn.fendatia.db.model.sub.PrinterInfo;
import cn.fendatia.shouyinbao.ui.contract.base.IModel;
import cn.fendatia.shouyinbao.ui.contract.base.IView;

import io.reactivex.Observable;

import java.util.List;

/**
 * 设置界面
 *
 */
public interface SettingContract {


    /**
     * Settings are loaded by the two getAll methods and written back by the two save methods. The
     * arguments are boxed types and may be null. The key arrays passed to saveKeyMapOptions should
     * keep the index order that the matching model getter documents. Selected printers go in as
     * PrinterInfo objects, although the stored option is described as one String joined with |_|.
     */
    interface Presenter{
        /**
         * 获取所有的打印设置
         */
        void getAllPrintOptions();

        /**
         * 获取当前拦截的快捷键设置
         */
        void getAllKeyMapOptions();

        /**
         * 保存当前交易结算信息设置
         *
         * @param printers 选择的打印终端信息
         * @param paperWidth 当前选择的纸张宽度
         * @param tipTitle 小票标题
         * @param tipEnd 结尾提示语
         * @param autoPrint 是否自动打印
         * @param terminalPrint 是否终端打印
         * @param needBroadCast 是否需要广播
         */
        void savePrintOptions(List<PrinterInfo> printers, Integer paperWidth, String tipTitle, String tipEnd, Boolean autoPrint,
                Boolean terminalPrint, Boolean needBroadCast);

        /**
         * 保存快捷键设置项
         *
         * @param suspensionKey 悬浮窗口按键
         * @param listenPortInfo 接听电话
         * @param physicsPortInfo 挂电话
         * @param physicsCutKeys 拦截正在播报音频
         * @param autoPhysicsCut 有音频播报的时候，自动拦截
         */
        void saveKeyMapOptions(String[] suspensionKey,String[] listenPortInfo, String[] physicsPortInfo, String[] physicsCutKeys,Boolean autoPhysicsCut);
    }

    /**
     * Each setting arrives through its own callback, and this interface fixes no order among them,
     * so the view must not assume every field is filled after any single call. onSaveSuccess is
     * the only acknowledgement of a save.
     */
    interface View extends IView {
        /**
         * 获取当前设备可用端口信息
         *
         * @param ports 端口
         */
        void OnReturnAllPortTerminal(List<String> ports);

        /**
         * 获取当前设备可用打印终端，名称
         *
         * @param printers 打印终端列表
         */
        void OnReturnAllPrintTerminal(List<PrinterInfo> printers);

        /**
         * 获取当前设备可用打印纸张宽度
         *
         * @param paperWidth 打印纸张宽度
         */
        void onReturnPrintPaperWidth(Integer paperWidth);
        /**
         * 打印内容标题
         */
        void onReturnTipTitle(String tipTitle);

        /**
         * 打印内容结尾语
         *
         * @param tipEnd 打印内容结束语
         */
        void onReturnTipEnd(String tipEnd);

        /**
         * 是否自动打印
         *
         * @param autoPrint 是否自动打印
         */
        void autoPrint(Boolean autoPrint);

        /**
         * 是否终端打印
         *
         * @param terminalPrint 是否终端打印
         */
        void needTerminalPrint(Boolean terminalPrint);

        /**
         * 是否广播
         *
         * @param needBroadCast 是否广播
         */
        void needBroadCast(Boolean needBroadCast);

        /**
         * 是否自动拦截 收银助手接听和挂断电话
         *
         * @param autoPhysicsPortCut 当前是否自动拦截
         */
        void autoPhysicsPortCut(Boolean autoPhysicsPortCut);

        /**
         * 获取当前悬浮块按下的快捷键
         */
        void onReturnSuspensionKey(String[] suspensionKey);

        /**
         * 收银助手拦截电话
         */
        void onReturnPhysicsCutKey(String[] physicsCutKey);
        /**
         * 设置挂断电话
         */
        void onReturnPhysicsPortInfo(String[] physicsPortInfo);
        /**
         * 设置接听电话
         */
        void onReturnListenPortInfo(String[] listenPortInfo);

        /**
         * 当前选择的打印终端
         * @param selectedTerminals
         */
        void onReturnSelectedPrinters(List<PrinterInfo> selectedTerminals);

        /**
         * 保存成功
         */
        void onSaveSuccess();
    }

    interface Model extends IModel {
        /**
         * 获取打印配置项
         *
         * @return 可选配置对象数组  每一项如下：
         *           keyName					keyValue	     	valueType		    	catagoryValue			describe<br>
         *         ---------------------------------------------------------------------------------------------------------------<br>
         *         title						小票标题			    String                     打印设置					打印小票抬头
         *         bottomTipsInfoValue		打印结束语			String						打印设置					打印小票底部提示语
         * 		   terminalPrint				终端打印			Boolean						打印设置					是否用对应渠道终端打印,例如支付宝对应支付宝终端等
         * 		   needBroadCast				是否需要播报			Boolean 					打印设置					收款是否需要播报
         * 		   printPaperWidth				指定打印机纸张宽度   	Integer  					打印设置					获取或指定需要打印机的纸张宽度，单位为mm, 获取为返回真实值，指定为设置 为需要的值
         *  	   selectedTermianls			当前选中的打印终端		String 						打印设置					打印小票的终端列表，一个或者多个，以分隔符(|_|)分隔
         *  	   tabsumPrint					是否汇总打印			Boolean  					打印设置					是否是汇总打印，					return false 最新消息，			return true 汇总打印
         *  	   autoPrint					是否自动打印			Boolean						打印设置					收款时是否需要自动打印, 		return false 不需要自动打印，      return true 需要自动打印
         */
        @Deprecated
        Observable<List<Options>> getPrintOptions();

        /**
         * 获取快捷键配置项
         *
         * @return 可选配置对象数组  每一项如下：
         *            suspensionKey	          String                    关闭消息提醒            逗号分隔,顺序是【ctrl+F11,alt+s】
         *           listenPortInfo		      String                    接听电话                逗号分隔,顺序是【ctrl+F11,alt+s】
         *           passoverPortInfo	      String	                  挂断电话 	            逗号分隔,顺序是【ctrl+F11,alt+s】
         *           autoPassoverPortInfo	安卓环境专用            String                   是否自动拦截电话         boolean值,对yes 与 true 不区分大小写统一取true
         * 		 cutPlaySoundInfo		  正在播放的内容拦截快捷键   String                    拦截正在播放内容        逗号分隔,顺序是【ctrl+F11,alt+s】
         */
        @Deprecated
        Observable<List<Options>> getKeyMapOptions();

        /**
         * 保存选中的配置项
         *
         * @param options 选择的配置项
         * @return
         */
        Observable<Boolean> saveAllOptions(List<Options> options);

        /**
         * 获取所有打印终端
         *
         * @return 打印终端列表名称数组
         */
        Observable<List<PrinterInfo>> getAllPrintTerminals();

        /**
         * 获取当前支持的串口列表
         *
         * @return com1...
         */
        Observable<List<String>> getAllPortTerminals();

        /**
         * 获取所支持的打印机类型
         *
         * @return Integer 打印纸张宽度
         */
        Observable<Integer> getPrintPaperWidth();

        /**
         * 获取设置打印title信息
         *
         * @return 设置打印title信息
         */
        Observable<String> getTipTitle();

        /**
         * 获取设置打印底部提示信息
         *
         * @return 设置打印底部提示信息
         */
        Observable<String> getTipEnd();

        /**
         * 获取Options中的自动打印
         *
         * @return true or false
         */
        Observable<Boolean> autoPrint();

        /**
         * 获取Options中终端打印
         * @return true or false
         */
        Observable<Boolean> terminalPrint();

        /**
         * 获取语音播报
         *
         * @return true or false 默认为false
         */
        Observable<Boolean> needBroadCast();

        /**
         * 获取所需要暂停播报的按键
         *
         * @return 返回相应的按键组合
         */
        Observable<String[]> getSuspensionKey();

        /**
         * * 接听电话
         * @return String数组 分别为 0.ctrl  1.shift 2.alt 3.button1 4. button2  5.button3
         */
        Observable<String[]> getListenPortInfo();

        /**
         * 挂断电话
         * @return String数组  分别为 0.ctrl 1.alt 2.shift 3.button1 4.button2 5.button3
         */
        Observable<String[]> getPhysicsPortInfo();

        /**
         * 暂停播放
         * @return String数组  分别为 0.ctrl, 1.alt  2.shift  3.button1
         */
        Observable<String[]> getPhysicsCutKey();

        /**
         * 是否自动拦截电话
         * @return true or false 默认为false,暂无PC端的快捷管理
         */
        Observable<Boolean> autoPhysicsCut();

        Observable<Boolean> autoScanPay();

        /**
         * 获取当前选中的打印终端
         *
         * @return 选中的打印终端列表
         */
        Observable<List<PrinterInfo>> selectedPrintTerminal();
    }
}
