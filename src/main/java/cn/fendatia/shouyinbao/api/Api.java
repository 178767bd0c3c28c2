/*
 * Builds one shared Retrofit client and hands out cached service proxies. The first getInstance
 * call builds the OkHttp stack (logging, then CommonInterceptor), a Gson converter and the RxJava2
 * call adapter against ApiConstants.SERVER_RELEASE. getService then creates each interface proxy
 * once and reuses it, so its methods return Observables ready for RxHelper.handleResult.
 */
package cn.fendatia.shouyinbao.api;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import org.slf4j.LoggerFactory;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class Api {
	/**
	 * 15 * 1000 = 15000 ms, so 15 seconds, used for both reads and connects.
	 */
	public static final int READ_TIME_OUT = 15 * 1000;
	public static final int CONNECT_TIME_OUT = 15 * 1000;
	private Retrofit retrofit;
	private HashMap<String, Object> mRetrofitServiceCache;
	// 管理单例
	private static Api instance;

	private Api() {
		try {
			HttpLoggingInterceptor logInterceptor = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
				@Override
				public void log(String message) {
					LoggerFactory.getLogger(Api.class).debug(message);
				}
			});
			// 只记录请求行和响应状态，避免把密码等请求内容写进日志
			logInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);

			// Logging is added first, so it wraps CommonInterceptor and logs the request before
			// that interceptor changes it.
			OkHttpClient okHttpClient = new OkHttpClient.Builder().readTimeout(READ_TIME_OUT, TimeUnit.MILLISECONDS)
					.connectTimeout(CONNECT_TIME_OUT, TimeUnit.MILLISECONDS).addInterceptor(logInterceptor)
					.addInterceptor(new CommonInterceptor())
					.build();
			// Dates use the pattern yyyy-MM-dd'T'HH:mm:ssZ, which ends in a numeric zone offset
			// such as +0800. serializeNulls writes null fields as JSON null instead of dropping
			// them.
			Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").serializeNulls().create();
			retrofit = new Retrofit.Builder()//
					.client(okHttpClient)//
					.addConverterFactory(GsonConverterFactory.create(gson))//
					.addCallAdapterFactory(RxJava2CallAdapterFactory.create())//
					.baseUrl(ApiConstants.SERVER_RELEASE)
					.build();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public static Api getInstance() {
		if (null == instance) {
			instance = new Api();
		}
		return instance;
	}

	/**
	 *
	 * @param service 请求接口
	 * @return 接口实例
	 */
	public <T> T getService(Class<T> service) {
		if (mRetrofitServiceCache == null) {
			mRetrofitServiceCache = new HashMap<String, Object>();
		}
		synchronized (mRetrofitServiceCache) {
			// The key is the simple class name, so a second call with CommonApi.class returns the
			// same proxy.
			Object retrofitService = mRetrofitServiceCache.get(service.getSimpleName());
			if (retrofitService == null) {
				retrofitService = retrofit.create(service);
				mRetrofitServiceCache.put(service.getSimpleName(), retrofitService);
			}
			return (T) retrofitService;
		}

	}
}
