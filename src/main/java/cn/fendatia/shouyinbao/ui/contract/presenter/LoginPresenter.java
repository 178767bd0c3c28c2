package cn.fendatia.shouyinbao.ui.contract.presenter;

import cn.fendatia.config.ConstantConfig;
import cn.fendatia.db.dao.OptionsDao;
import cn.fendatia.db.model.sub.OptionsLoginInfo;
import cn.fendatia.shouyinbao.api.ApiException;
import cn.fendatia.shouyinbao.api.RxSubscriber;
import cn.fendatia.shouyinbao.bean.ChannelInfo;
import cn.fendatia.shouyinbao.bean.LoginInfo;
import cn.fendatia.shouyinbao.bean.ShopStore;
import cn.fendatia.shouyinbao.ui.contract.LoginContract;
import cn.fendatia.shouyinbao.ui.contract.base.BasePresenter;
import cn.fendatia.types.DbOptionType;

import com.google.gson.Gson;

import io.reactivex.disposables.Disposable;

/**
 * Logs in, then stores what later screens read: the session, LOGIN_INFO (in the argument order
 * LoginShell's auto-login passes back), CHANNEL_INFO and SHOP_STORE; only then loginSuccess.
 */
public class LoginPresenter extends BasePresenter<LoginContract.Model, LoginContract.View> implements LoginContract.Presenter {

    @Override
    public void login(final String loginName, final String loginPwd, final String device, final String deviceType, final String deviceCode) {
        // deviceType is the push channel id (OptionsLoginInfo.channelId)
        mModel.login(loginName, loginPwd, device, deviceType, deviceCode, deviceType, ConstantConfig.USEPL, ConstantConfig.APP_VERSION_CODE)
                .subscribe(new RxSubscriber<LoginInfo>() {
                    @Override
                    protected void _onNext(LoginInfo t) {
                        ConstantConfig.SESSION_ID = t.getSessionId();
                        ConstantConfig.USER_ID = t.getUserId();
                        try {
                            OptionsDao.saveOrUpdateLoginInfo(new OptionsLoginInfo(loginName, loginPwd, device, deviceType, deviceCode));
                        } catch (Exception e) {
                            mView.showError("登录信息保存失败");
                            return;
                        }
                        getChannelInfo(device);
                    }

                    @Override
                    protected void _onError(ApiException e) {
                        mView.showError(e.getMessage());
                    }

                    @Override
                    protected void _onStart(Disposable d) {
                        addDispose(d);
                    }
                });
    }

    @Override
    public void getChannelInfo(String deviceCode) {
        mModel.getChannelInfo(deviceCode, ConstantConfig.USEPL).subscribe(new RxSubscriber<ChannelInfo>() {
            @Override
            protected void _onNext(ChannelInfo t) {
                try {
                    OptionsDao.saveOrUpdate(DbOptionType.CHANNEL_INFO.getOption_id(), new Gson().toJson(t));
                } catch (Exception e) {
                    mView.showError("推送信息保存失败");
                    return;
                }
                getCurrentStore();
            }

            @Override
            protected void _onError(ApiException e) {
                mView.showError(e.getMessage());
            }

            @Override
            protected void _onStart(Disposable d) {
                addDispose(d);
            }
        });
    }

    private void getCurrentStore() {
        mModel.getCurrentStore().subscribe(new RxSubscriber<ShopStore>() {
            @Override
            protected void _onNext(ShopStore t) {
                // Gson writes fields, so ShopStore.getIsMaster's unboxing is never called here.
                try {
                    OptionsDao.saveOrUpdate(DbOptionType.SHOP_STORE.getOption_id(), new Gson().toJson(t));
                } catch (Exception e) {
                    mView.showError("门店信息保存失败");
                    return;
                }
                mView.loginSuccess();
            }

            @Override
            protected void _onError(ApiException e) {
                mView.showError(e.getMessage());
            }

            @Override
            protected void _onStart(Disposable d) {
                addDispose(d);
            }
        });
    }
}
