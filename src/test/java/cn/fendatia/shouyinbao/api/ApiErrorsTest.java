/*
 * Checks the two error paths of the API layer: RxHelper.handleResult, which passes a successful
 * response's data on and turns other codes into ApiException, and RxSubscriber, which maps any
 * failure to a code and a user message delivered on the SWT display thread.
 */
package cn.fendatia.shouyinbao.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONException;
import com.google.gson.JsonParseException;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.ParseException;
import org.eclipse.swt.widgets.Display;
import org.junit.Test;

public class ApiErrorsTest {

    static <T> BaseResponse<T> response(int code, String msg, T data) {
        BaseResponse<T> response = new BaseResponse<>();
        response.setCode(code);
        response.setMsg(msg);
        response.setData(data);
        return response;
    }

    static ApiException refused(int code, String msg) {
        // Runs one response through handleResult and takes the first error the test observer
        // recorded; a response that succeeded would make get(0) throw.
        return (ApiException) Observable.just(response(code, msg, null)).compose(RxHelper.handleResult()).test().errors().get(0);
    }

    @Test
    public void handleResultGivesTheDataOrTheServersCodeAndMessage() {
        // Code 1 counts as success: only the data is emitted and the stream completes.
        Observable.just(response(1, "成功", "data")).compose(RxHelper.<String>handleResult()).test().assertResult("data");
        ApiException refused = refused(12, "付款码无效");
        assertEquals(12, refused.getCode());
        assertEquals("付款码无效", refused.getMessage());
        // For codes -1 and 2 the server's message is replaced by fixed text, while other codes
        // such as 12 keep the server's own code and message.
        assertEquals("暂无数据", refused(-1, "no rows").getMessage());
        assertEquals("未登录", refused(2, "session gone").getMessage());
    }

    @Test
    public void subscriberTurnsEachFailureIntoItsMessageOnTheUiThread() throws Exception {
        Display display = Display.getDefault();
        List<String> got = new ArrayList<>();
        RxSubscriber<Object> subscriber = new RxSubscriber<Object>() {
            protected void _onNext(Object t) {
            }

            protected void _onError(ApiException e) {
                // onError is called from a worker thread, yet _onError must run on the display's
                // thread.
                assertTrue(Display.getCurrent() == display);
                got.add(e.getCode() + " " + e.getMessage());
            }

            protected void _onStart(Disposable d) {
            }
        };
        Throwable[] failures = {new UnknownHostException(), new SocketTimeoutException(), new JsonParseException("x"),
                new JSONException("x"), new ParseException("x"), new ApiException(12, "付款码无效"), new IllegalStateException()};
        // Each failure goes through a new thread; the loop dispatches display events for at most
        // five seconds until that failure's message arrives, so the list keeps the array's order.
        for (int i = 0; i < failures.length; i++) {
            Throwable failure = failures[i];
            new Thread(() -> subscriber.onError(failure)).start();
            for (long end = System.currentTimeMillis() + 5000; got.size() == i && System.currentTimeMillis() < end; ) {
                if (!display.readAndDispatch()) {
                    Thread.sleep(10);
                }
            }
        }
        // Network, timeout and the three parse failures get code 0 and fixed text, ApiException
        // keeps its own code and message, and any other exception gets the generic message.
        assertEquals(Arrays.asList("0 请检查您的网络是否正常连接", "0 网络连接超时，请检查网络", "0 数据解析出错", "0 数据解析出错",
                "0 数据解析出错", "12 付款码无效", "0 发生未知错误，请重试"), got);
    }
}
