package cn.fendatia.shouyinbao.ui.contract;

import cn.fendatia.shouyinbao.bean.ChannelInfo;
import cn.fendatia.shouyinbao.bean.LoginInfo;
import cn.fendatia.shouyinbao.bean.ShopStore;
import cn.fendatia.shouyinbao.ui.contract.base.IModel;
import cn.fendatia.shouyinbao.ui.contract.base.IView;

import io.reactivex.Observable;

/**
 * 登陆协议
 *
 */
public interface LoginContract {


    /**
     * Presenter.login has no push registration arguments; the model also needs channelId,
     * usePl and appVersion, so the presenter must supply them.
     */
    interface Presenter{
        /**
         * 登陆
         * @param loginName
         * @param loginPwd
         * @param device
         * @param deviceType
         * @param deviceCode
         */
        void login(String loginName, String loginPwd,String device, String deviceType, String deviceCode);

        /**
         * 获取推送信息
         * @param deviceCode 设备号
         */
        void getChannelInfo(String deviceCode);
    }

    /**
     * Success is the only dedicated callback; failures reach the user through IView.showError.
     */
    interface View extends IView {

        /**
         * 登陆成功
         */
        void loginSuccess();
    }

    /**
     * Both login and getChannelInfo take usePl as an int, so the presenter must pass the
     * same value to each.
     */
    interface Model extends IModel {
        /**
         * 登陆
         * @param loginName
         * @param loginPwd
         * @param device
         * @param deviceType
         * @param deviceCode
         * @return
         */
        Observable<LoginInfo> login(String loginName, String loginPwd,String device,
                                    String deviceType, String deviceCode,
                                    String channelId, int usePl,
                                    String appVersion);

        /**
         * 获取当前绑定的收银点
         * @return
         */
        Observable<ShopStore> getCurrentStore();
        /**
         * 获取推送信息
         * @param deviceCode 设备号
         */
        Observable<ChannelInfo> getChannelInfo(String deviceCode, int usePl);


    }
}
