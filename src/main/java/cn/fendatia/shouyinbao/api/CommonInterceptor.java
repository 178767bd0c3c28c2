package cn.fendatia.shouyinbao.api;

import cn.fendatia.config.ConstantConfig;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 每个请求带上公共字段（设备、版本、平台）和登录后的会话
 */
public class CommonInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request.Builder builder = chain.request().newBuilder()
                .header("device", ConstantConfig.DEVICE)
                .header("appVersion", ConstantConfig.APP_VERSION_CODE)
                .header("usePl", String.valueOf(ConstantConfig.USEPL));
        String session = ConstantConfig.SESSION_ID;
        if (session != null && !session.isEmpty()) {
            builder.header("Cookie", "JSESSIONID=" + session);
        }
        return chain.proceed(builder.build());
    }
}
