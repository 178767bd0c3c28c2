/*
 * Rx Observer that replays every callback except onComplete on the SWT UI thread through
 * asyncExec, so the _on hooks can touch widgets. Errors are mapped to ApiException with Chinese
 * user messages before they reach _onError.
 */
package cn.fendatia.shouyinbao.api;

import com.alibaba.fastjson.JSONException;
import com.google.gson.JsonParseException;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.apache.http.ParseException;
import org.eclipse.swt.widgets.Display;

/**
 * 在SWT界面线程中分发Rx回调，并把异常转换为ApiException
 */
public abstract class RxSubscriber<T> implements Observer<T> {

	@Override
	public void onSubscribe(final Disposable d) {

		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				// Passes the Disposable on so the UI side can cancel the request later.
				_onStart(d);
			}
		});
	}

	/**
	 * Completion is not forwarded; the UI only receives the value through _onNext.
	 */
	public void onComplete() {

	}

	@Override
	public void onNext(final T t) {
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				_onNext(t);
			}
		});
	}

	@Override
	public void onError(final Throwable e) {
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				// Network faults are turned into a new ApiException with code ERROR and a readable
				// message, while server ApiExceptions pass through unchanged.
				if (e instanceof UnknownHostException) {
					_onError(new ApiException(ApiException.ERROR, "请检查您的网络是否正常连接"));
				} else if (e instanceof SocketTimeoutException) {
					_onError(new ApiException(ApiException.ERROR, "网络连接超时，请检查网络"));
				} else if (e instanceof JsonParseException || e instanceof ParseException
						|| e instanceof JSONException) {
					// This calls onError rather than _onError, so it posts once more and then
					// reaches the ApiException branch.
					onError(new ApiException(ApiException.ERROR, "数据解析出错"));
				} else if (e instanceof ApiException) {
					_onError((ApiException) e);
				} else {
					// Any other Throwable takes the same path: it is reposted as an ApiException
					// and then delivered to _onError.
					onError(new ApiException(ApiException.ERROR, "发生未知错误，请重试"));
				}
			}
		});
	}

	protected abstract void _onNext(T t);

	protected abstract void _onError(ApiException e);

	protected abstract void _onStart(Disposable d);
}
