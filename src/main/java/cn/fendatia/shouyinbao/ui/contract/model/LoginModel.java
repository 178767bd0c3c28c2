/*
 * Implements the login model by forwarding each call to CommonApi. Each call composes
 * RxSchedulers.io_main() and then RxHelper.handleResult(). The parameter names here differ from
 * the contract (userName, passWord, deviceSysVersion), but the values are passed by position.
 */
package cn.fendatia.shouyinbao.ui.contract.model;

import cn.fendatia.shouyinbao.api.CommonApi;
import cn.fendatia.shouyinbao.api.RxHelper;
import cn.fendatia.shouyinbao.api.RxSchedulers;
import cn.fendatia.shouyinbao.bean.ChannelInfo;
import cn.fendatia.shouyinbao.bean.LoginInfo;
import cn.fendatia.shouyinbao.bean.ShopStore;
import cn.fendatia.shouyinbao.ui.contract.LoginContract;
import cn.fendatia.shouyinbao.ui.contract.base.BaseModel;

import io.reactivex.Observable;

public class LoginModel extends BaseModel implements LoginContract.Model{
    @Override
    public Observable<LoginInfo> login(String userName, String passWord, String device,
                                       String deviceSysVersion, String deviceCode,
                                       String channelId, int usePl,
                                       String appVersion) {
        // The arguments go to CommonApi.login in the same order they arrive, so deviceSysVersion
        // fills the slot the contract calls deviceType.
        return getService(CommonApi.class)
                .login(userName,passWord,device,deviceSysVersion,deviceCode,channelId,usePl,appVersion)
                .compose(RxSchedulers.io_main())
                .compose(RxHelper.handleResult());
    }

    @Override
    public Observable<ShopStore> getCurrentStore() {
        return getService(CommonApi.class).getCurrentStore()
                .compose(RxSchedulers.io_main())
                .compose(RxHelper.handleResult());
    }

    @Override
    public Observable<ChannelInfo> getChannelInfo(String deviceCode, int usePl) {
        // Push channel information comes from CommonApi.modifyPushInfo. Callers must pass the same
        // usePl given to login.
        return getService(CommonApi.class).modifyPushInfo(deviceCode,usePl)
                .compose(RxSchedulers.io_main())
                .compose(RxHelper.handleResult());
    }
}
