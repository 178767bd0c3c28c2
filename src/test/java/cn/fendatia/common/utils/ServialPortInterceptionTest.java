/*
 * Tests that ServialPortInterception passes bytes from a listening serial port to a physical one
 * unchanged and posts the amount it finds as an RxBus event with code 1. The amounts queue is
 * filled by a subscription made before each test and disposed after it. The first test uses two
 * socat pseudo-terminal pairs as the ports. The second test feeds strings straight to
 * extractMoney.
 */
package cn.fendatia.common.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import cn.fendatia.rxbus.EventMsg;
import cn.fendatia.rxbus.RxBus;

import io.reactivex.disposables.Disposable;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class ServialPortInterceptionTest {
    private final LinkedBlockingQueue<Object> amounts = new LinkedBlockingQueue<>();
    private Disposable subscription;

    @Before
    public void listen() {
        subscription = RxBus.getInstance().register(EventMsg.class).filter(m -> m.getCode() == 1)
                .subscribe(m -> amounts.add(m.getData()));
    }

    @After
    public void stop() {
        subscription.dispose();
    }

    @Test
    public void listenPortBytesGoOnUnchangedAndTheAmountIsPosted() throws Exception {
        java.io.File dir = Files.createTempDirectory("ports").toFile();
        try (SocatPair listen = new SocatPair(dir, "listen"); SocatPair physics = new SocatPair(dir, "physics")) {
            // Names both pty paths in the RXTX serial-port list so they are accepted as serial
            // ports.
            System.setProperty("gnu.io.rxtx.SerialPorts", listen.end + ":" + physics.end);
            // The arguments are the physical pair's end first, then the listening pair's end, then
            // two baud rates.
            ServialPortInterception sp = new ServialPortInterception(physics.end, listen.end, 9600, 9600);
            sp.run();
            // An escape, QA, the amount and a carriage return, the form a cashier's register
            // writes to the customer display.
            byte[] display = "\u001bQA12.50\r".getBytes(StandardCharsets.US_ASCII);
            try (FileOutputStream cashier = new FileOutputStream(listen.otherEnd);
                 FileInputStream customerDisplay = new FileInputStream(physics.otherEnd)) {
                cashier.write(display);
                // Bytes written at the listening pair's other end must come out at the physical
                // pair's other end, byte for byte.
                assertArrayEquals(display, SocatPair.read(customerDisplay, display.length));
            } finally {
                sp.close();
            }
            // The text 12.50 is posted as the double 12.5, while getLastData keeps the text as it
            // was read.
            assertEquals(12.5, amounts.poll(5, TimeUnit.SECONDS));
            assertEquals("12.50", sp.getLastData());
        }
    }

    @Test
    public void amountAfterQaComesFirstThenFirstNumberThenZero() {
        ServialPortInterception sp = new ServialPortInterception("a", "b", 9600, 9600);
        // With QA present, the number after it wins over the earlier 8, giving 3.2.
        sp.extractMoney("8 QA3.20");
        // Without QA, the first number, 8, is taken and 9.5 is ignored.
        sp.extractMoney("x8y 9.5");
        // QA with no digits after it posts 0.0, and getLastData then holds that value as text.
        sp.extractMoney("\u001bQA\r");
        assertEquals(3.2, amounts.poll());
        assertEquals(8.0, amounts.poll());
        assertEquals(0.0, amounts.poll());
        assertEquals("0.0", sp.getLastData());
    }
}
