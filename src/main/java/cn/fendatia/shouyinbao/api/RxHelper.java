/*
 * Unwraps BaseResponse envelopes inside an Rx chain: a successful response becomes a stream of its
 * data, and a failed one becomes an ApiException error carrying the server's code and message.
 */
package cn.fendatia.shouyinbao.api;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.functions.Function;

public class RxHelper {

	public static <T> ObservableTransformer<BaseResponse<T>, T> handleResult() {   //compose判断结果
		return new ObservableTransformer<BaseResponse<T>, T>() {
			@Override
			public ObservableSource<T> apply(Observable<BaseResponse<T>> tObservable) {
				return tObservable.flatMap(new Function<BaseResponse<T>, Observable<T>>() {
					@Override
					public Observable apply(BaseResponse<T> httpResult) throws Exception {

						// A response counts as good only when BaseResponse.success() returns true.
						// Otherwise the code and msg go into ApiException, which RxSubscriber
						// passes on unchanged.
						if (httpResult.success()) {
							return createData(httpResult.getData());

						}
						/**
						 * 回调服务器异常
						 */
						return Observable.error(new ApiException(httpResult.getCode(), httpResult.getMsg()));
					}
				});
			}

		};
	}

	/**
	 * 生成Observable
	 */
	static <T> Observable<T> createData(final T t) {
		// Emits the single value and then completes on each subscription. Anything thrown while
		// emitting is sent as onError instead of escaping.
		return Observable.create(new ObservableOnSubscribe<T>() {
			@Override
			public void subscribe(ObservableEmitter<T> subscriber) throws Exception {
				try {
					subscriber.onNext(t);
					subscriber.onComplete();
				} catch (Exception e) {
					subscriber.onError(e);
				}
			}
		});
	}
}
