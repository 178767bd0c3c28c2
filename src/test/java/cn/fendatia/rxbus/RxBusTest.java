/*
 * Checks that RxBus delivers posts only to observers registered for their type, and that
 * BarcodeConsumer turns a code buffered with BarcodeBuffer.product into a posted EventMsg with
 * code 2.
 */
package cn.fendatia.rxbus;

import static org.junit.Assert.assertEquals;

import cn.fendatia.common.utils.barCode.BarcodeBuffer;
import cn.fendatia.common.utils.barCode.BarcodeConsumer;

import io.reactivex.observers.TestObserver;

import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class RxBusTest {

    @Test
    public void registeredObserversGetPostsOfTheirType() {
        @SuppressWarnings("rawtypes")
        TestObserver<EventMsg> observer = RxBus.getInstance().register(EventMsg.class).test();
        // A String is not an EventMsg, so only the second post reaches the observer and the count
        // stays at one.
        RxBus.getInstance().post("not a message");
        RxBus.getInstance().post(new EventMsg<Double>(1, "RXBUS", 3.5));
        observer.assertValueCount(1);
        assertEquals(1, observer.values().get(0).getCode());
        assertEquals(3.5, observer.values().get(0).getData());
        observer.dispose();
    }

    @Test
    public void scannedBarcodeIsPostedByTheConsumer() throws Exception {
        @SuppressWarnings("rawtypes")
        TestObserver<EventMsg> observer = RxBus.getInstance().register(EventMsg.class).test();
        // The code is buffered before the consumer starts; the observer then waits up to ten
        // seconds for the post, which may arrive from another thread.
        BarcodeBuffer.product("6901234567890");
        new BarcodeConsumer().startConsume();
        observer.awaitCount(1, TestObserver.TestWaitStrategy.SLEEP_10MS, TimeUnit.SECONDS.toMillis(10));
        assertEquals(2, observer.values().get(0).getCode());
    }
}
