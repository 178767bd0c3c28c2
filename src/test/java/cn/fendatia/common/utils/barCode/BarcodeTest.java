/*
 * Tests the barcode path: BarcodeProducer reads codes from the first serial port into
 * BarcodeBuffer, and BarcodeConsumer posts an RxBus event with code 2. The first test writes a
 * code through a socat pty. The second puts codes into the buffer directly and checks that a
 * consumer stopped before any code arrives posts nothing.
 */
package cn.fendatia.common.utils.barCode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import cn.fendatia.common.utils.SocatPair;
import cn.fendatia.rxbus.EventMsg;
import cn.fendatia.rxbus.RxBus;

import io.reactivex.disposables.Disposable;

import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class BarcodeTest {

    @Test
    public void aCodeScannedOnTheFirstSerialPortReachesTheConsumer() throws Exception {
        try (SocatPair scanner = new SocatPair(Files.createTempDirectory("ports").toFile(), "scanner")) {
            // Only this pty is listed, so it is the first and only serial port RXTX reports.
            System.setProperty("gnu.io.rxtx.SerialPorts", scanner.end);
            LinkedBlockingQueue<EventMsg> posted = new LinkedBlockingQueue<>();
            Disposable subscription = RxBus.getInstance().register(EventMsg.class).subscribe(posted::add);
            BarcodeProducer producer = new BarcodeProducer();
            BarcodeConsumer consumer = new BarcodeConsumer();
            producer.startProduct();
            consumer.startConsume();
            try (FileOutputStream out = new FileOutputStream(scanner.otherEnd)) {
                // The trailing CR LF ends the scan; the expected code has no line ending.
                out.write("6901234567892\r\n".getBytes(StandardCharsets.US_ASCII));
            }
            // poll gives null after 5 seconds without an event, and getCode then throws, failing
            // the test.
            EventMsg msg = posted.poll(5, TimeUnit.SECONDS);
            producer.stopProduct();
            subscription.dispose();
            assertEquals(2, msg.getCode());
            // consume still returns the scanned code after the event was posted.
            assertEquals("6901234567892", BarcodeBuffer.consume());
        }
    }

    @Test
    public void aWaitingConsumerSeesALaterCodeAndAStoppedOneEnds() throws Exception {
        LinkedBlockingQueue<EventMsg> posted = new LinkedBlockingQueue<>();
        Disposable subscription = RxBus.getInstance().register(EventMsg.class).subscribe(posted::add);
        // Overwrites whatever code an earlier test left in the buffer before any consumer starts.
        BarcodeBuffer.product("");
        BarcodeConsumer stopped = new BarcodeConsumer();
        stopped.startConsume();
        // Stopped at once, before any code is produced.
        stopped.stopConsume();
        new BarcodeConsumer().startConsume();
        // long enough for the stopped consumer to be waiting and for the polling loop to be compiled
        Thread.sleep(2000);
        BarcodeBuffer.product("6901234567892");
        assertEquals(2, posted.poll(5, TimeUnit.SECONDS).getCode());
        // Exactly one event is allowed: the running consumer posts it, and the stopped one must
        // not post a second within a further second.
        assertNull(posted.poll(1, TimeUnit.SECONDS));
        subscription.dispose();
    }
}
