/*
 * Runs the payment flows end to end against the stub server. The class setup, in order, sets a
 * temporary database and the server and broker addresses, starts the stub, arms a timer that
 * answers every message box with OK, selects a loopback socket as network printer, puts a proxy
 * that records each speech text in front of the stub's audio service, replaces the sound device
 * with a sample counter, and logs in through LoginPresenter. Before each test the print and voice
 * options and the recordings are cleared. Tests drive windows with synthetic events and display
 * timers, then check the server's orders, the boxes, the receipts and the speech.
 */
package cn.fendatia.shouyinbao.ui;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static cn.fendatia.shouyinbao.ui.Ui.find;

import cn.fendatia.common.utils.BroadcastUtils;
import cn.fendatia.common.utils.ComputerUtils;
import cn.fendatia.config.ConstantConfig;
import cn.fendatia.db.dao.OptionsDao;
import cn.fendatia.db.model.sub.PrinterInfo;
import cn.fendatia.rxbus.EventMsg;
import cn.fendatia.rxbus.RxBus;
import cn.fendatia.shouyinbao.api.Api;
import cn.fendatia.shouyinbao.api.CommonApi;
import cn.fendatia.shouyinbao.bean.OrderInfo;
import cn.fendatia.shouyinbao.bean.PayResult;
import cn.fendatia.shouyinbao.bean.SingleCashierDetail;
import cn.fendatia.shouyinbao.ui.contract.LoginContract;
import cn.fendatia.shouyinbao.ui.contract.model.LoginModel;
import cn.fendatia.shouyinbao.ui.contract.presenter.LoginPresenter;
import cn.fendatia.shouyinbao.utils.MqttClientHelper;
import cn.fendatia.shouyinbao.utils.OrderHandler;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.sun.net.httpserver.HttpServer;

import io.reactivex.disposables.Disposable;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import javazoom.jl.player.AudioDevice;
import javazoom.jl.player.AudioDeviceBase;
import javazoom.jl.player.AudioDeviceFactory;
import javazoom.jl.player.FactoryRegistry;
import javazoom.jl.player.JavaSoundAudioDeviceFactory;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.internal.gtk.OS;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.Text;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.CashierServer;

/**
 * Amount entry, scan and QR payment, the payment push and the voice against the replacement
 * server (HTTP 18280, MQTT 12083), logged in as LoginShell does, with a network printer and a
 * recording sound device; plus OrderHandler's rules.
 */
public class PaymentTest {
    static final String HOST = "http://127.0.0.1:18280/";
    /**
     * A payment code the stub accepts as a WeChat payment, which the boxes and speech report as
     * 微信收款.
     */
    static final String WECHAT_CODE = "134567890123456789";
    static CashierServer server;
    static Display display;
    /** Every message box the program opens is answered with OK; its text lands here. */
    static final List<String> boxes = new CopyOnWriteArrayList<>();
    /**
     * Filled by the printer and speech threads and drained through next, which keeps the display
     * running while it waits.
     */
    static final BlockingQueue<String> receipts = new LinkedBlockingQueue<>(), speech = new LinkedBlockingQueue<>();
    /**
     * Counts the PCM samples the fake sound device receives, so a test can tell that audio was
     * decoded and played.
     */
    static final AtomicInteger samples = new AtomicInteger();

    @BeforeClass
    public static void serverLoginPrinterAndSpeaker() throws Exception {
        File dir = Files.createTempDirectory("pay").toFile();
        System.setProperty("shouyinbao.db", new File(dir, "pay.db").getPath());
        System.setProperty("shouyinbao.server", HOST);
        System.setProperty("shouyinbao.broker", "tcp://127.0.0.1:12083");
        // The properties above are set first so that neither the stub nor the program reaches
        // another database or server.
        server = CashierServer.start(18280, 12083);
        display = Display.getDefault();
        // Armed before the login, so every box shown from here on is answered.
        answerBoxes();

        // Port 0 takes any free port; binding to loopback keeps the fake printer local.
        ServerSocket printer = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread printing = new Thread(() -> {
            while (true) {
                // Each connection is one receipt, read until the program closes it and decoded as
                // GBK, the encoding the receipt text uses.
                try (Socket receipt = printer.accept()) {
                    receipts.add(new String(receipt.getInputStream().readAllBytes(), "GBK"));
                } catch (Exception e) {
                    // Any failure, including a closed server socket, ends the thread; as a daemon
                    // it never keeps the JVM alive.
                    return;
                }
            }
        });
        printing.setDaemon(true);
        printing.start();
        OptionsDao.saveOrUpdateSelectPrinters(Arrays.asList(new PrinterInfo(2, "net", "127.0.0.1", printer.getLocalPort(), 1)));

        // speech requests are noted on their way to the server; what JLayer decodes is counted
        HttpServer tts = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // The tex parameter of the raw query is URL-decoded and recorded, then the whole query is
        // forwarded unchanged to the stub's text2audio and its MP3 returned with a matching
        // length.
        tts.createContext("/", ex -> {
            String query = ex.getRequestURI().getRawQuery();
            speech.add(URLDecoder.decode(query.replaceAll(".*tex=([^&]*).*", "$1"), "UTF-8"));
            byte[] mp3 = new URL(HOST + "text2audio?" + query).openStream().readAllBytes();
            ex.sendResponseHeaders(200, mp3.length);
            ex.getResponseBody().write(mp3);
            ex.close();
        });
        tts.start();
        // Points the program's speech requests at the proxy instead of the stub.
        System.setProperty("shouyinbao.text2audio", "http://127.0.0.1:" + tts.getAddress().getPort() + "/text2audio");
        // With the JavaSound factory removed, JLayer gets its device from the added factory, so
        // playback needs no sound hardware and only adds to samples.
        FactoryRegistry.systemRegistry().removeFactoryType(JavaSoundAudioDeviceFactory.class);
        FactoryRegistry.systemRegistry().addFactory(new AudioDeviceFactory() {
            @Override
            public AudioDevice createAudioDevice() {
                return new AudioDeviceBase() {
                    @Override
                    protected void writeImpl(short[] pcm, int offset, int length) {
                        samples.addAndGet(length);
                    }

                    @Override
                    public int getPosition() {
                        return 0;
                    }
                };
            }
        });

        // A one-element array lets the anonymous view set the flag the setup waits on.
        boolean[] in = new boolean[1];
        LoginPresenter login = new LoginPresenter();
        login.initVM(new LoginModel(), new LoginContract.View() {
            public void loginSuccess() {
                in[0] = true;
            }

            public void showError(String message) {
                // A refused login fails the whole class setup instead of showing a dialog.
                throw new AssertionError(message);
            }

            public Shell provideParent() {
                return null;
            }
        });
        // The password goes through getUpperCaseEncryption, as the login window sends it; spin
        // then waits for loginSuccess.
        login.login("13800000001", ComputerUtils.getUpperCaseEncryption("123456"), "pay-test", "pay-test", "Linux");
        spin(() -> in[0]);
    }

    @AfterClass
    public static void stop() throws Exception {
        server.close();
    }

    @Before
    public void defaultSettings() throws Exception {
        // Deleting these options returns print and voice to their defaults for every test.
        for (String option : new String[] {ConstantConfig.PRINT_TERMINAL_NEED, ConstantConfig.PRINT_AUTO_PRINT, ConstantConfig.PRINT_VOICE_BROADCAST}) {
            OptionsDao.deleteByOption_id(option);
        }
        boxes.clear();
        receipts.clear();
        speech.clear();
    }

    /** A display timer answers the open SWT MessageBox, as a click on OK would. */
    static void answerBoxes() throws Exception {
        // MessageBox keeps its native GTK handle in a private field; emitting the dialog's
        // response signal with SWT.OK on it closes the box as a click on OK would.
        Field handle = MessageBox.class.getDeclaredField("handle");
        handle.setAccessible(true);
        display.timerExec(100, new Runnable() {
            @Override
            public void run() {
                // On GTK the display keeps the open modal dialog under this data key; null or any
                // other kind of dialog is left alone.
                Object box = display.getData("org.eclipse.swt.internal.gtk.getModalDialog");
                if (box instanceof MessageBox) {
                    boxes.add(((MessageBox) box).getMessage());
                    try {
                        // The signal name is passed as bytes ending in NUL because the native call
                        // expects a C string.
                        OS.g_signal_emit_by_name(handle.getLong(box), "response\0".getBytes(), SWT.OK);
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
                // The timer re-arms itself every 100 ms for the whole run, which also wakes
                // display.sleep in spin regularly.
                display.timerExec(100, this);
            }
        });
    }

    static void spin(BooleanSupplier done) {
        // Each pass checks the 20 second limit first, so a condition that never holds fails the
        // test instead of hanging.
        for (long end = System.currentTimeMillis() + 20000; !done.getAsBoolean(); ) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            if (!display.readAndDispatch()) {
                display.sleep();
            }
        }
    }

    /** The next item of the queue within the time, running the display meanwhile; null if none. */
    static String next(BlockingQueue<String> queue, long millis) {
        String[] item = new String[1];
        long end = System.currentTimeMillis() + millis;
        // The poll happens inside the condition, so the loop ends on an item or on the time;
        // spin's 20 seconds still bound it, and null comes back when time ran out.
        spin(() -> (item[0] = queue.poll()) != null || System.currentTimeMillis() > end);
        return item[0];
    }

    /** Runs step once on the first visible shell of the kind, from a display timer. */
    static void whenOpen(Class<? extends Shell> kind, Consumer<Shell> step) {
        // Checks every 300 ms until a visible shell of that class exists, runs step on it once and
        // stops rearming.
        display.timerExec(300, new Runnable() {
            @Override
            public void run() {
                for (Shell shell : display.getShells()) {
                    if (kind.isInstance(shell) && shell.isVisible()) {
                        step.accept(shell);
                        return;
                    }
                }
                display.timerExec(300, this);
            }
        });
    }

    static boolean shows(Shell shell, String text) {
        return Ui.labels(shell).contains(text);
    }

    /**
     * Sends KeyDown only, straight to the control's listeners.
     */
    static void keys(Control control, int... keyCodes) {
        for (int key : keyCodes) {
            Event e = new Event();
            e.keyCode = key;
            control.notifyListeners(SWT.KeyDown, e);
        }
    }

    static void scan(Shell pay, String code) {
        // The first Text of the payment window is the code field; Enter submits the code typed
        // into it.
        Text field = find(pay, Text.class).get(0);
        field.setText(code);
        keys(field, SWT.CR);
    }

    static CompletableFuture<String> open(String address) {
        // Fetched on the common pool so the display thread keeps dispatching while the stub
        // handles the request; failures surface when the future is joined.
        return CompletableFuture.supplyAsync(() -> {
            try {
                return new String(new URL(address).openStream().readAllBytes(), UTF_8);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
    }

    /** The server's first page of orders, newest first. */
    static List<OrderInfo> orders() {
        // orderList with every filter null and page 1; blockingFirst waits for the response.
        return Api.getInstance().getService(CommonApi.class)
                .orderList(null, null, null, null, null, null, null, null, null, null, 1).blockingFirst().getData();
    }

    @Test
    public void smallWindowTypesTheAmountAndEnterOpensThePayment() {
        SmartPosShell small = new SmartPosShell(display);
        small.open();
        // After 1, 2, Backspace and Enter the window still shows 0.00 and stays open, so Enter
        // opened no payment.
        keys(small, '1', '2', SWT.BS, SWT.CR);
        assertTrue(shows(small, "0.00"));
        assertFalse(small.isDisposed());
        // A third decimal digit is dropped: 8, point, 8, 8, 8 shows 8.88; keypad Enter then opens
        // the payment window with that amount.
        keys(small, '8', SWT.KEYPAD_DECIMAL, '8', '8', '8');
        assertTrue(shows(small, "8.88"));
        // the amount is on the scan page, which fills the window
        ScreensTest.assertOpens(s -> s instanceof CashierDetailShell && shows(s, "8.88")
                && find(s, TabFolder.class).get(0).getItem(0).getControl().getSize().y > 600, () -> keys(small, SWT.KEYPAD_CR));

        SmartPosShell again = new SmartPosShell(display);
        again.open();
        // The second label of a new small window is the logo; a double-click on it opens the
        // calculator.
        Label logo = find(again, Label.class).get(1);
        ScreensTest.assertOpens(s -> s instanceof CalculatorShell, () -> logo.notifyListeners(SWT.MouseDoubleClick, new Event()));
    }

    @Test
    public void calculatorPaysItsAmountWithSalespersonAndRemarkThenComesBack() {
        CalculatorShell calc = new CalculatorShell(display);
        calc.open();
        Combo sales = find(calc, Combo.class).get(0);
        // Waits until the salesperson list has its two entries from the stub.
        spin(() -> sales.getItemCount() == 2);
        // Buttons are found by caption and clicked through their Selection listeners; with the
        // keys that follow they leave 25.5 on the display.
        for (String key : new String[] {"1", "00", ".", "5", "<", "2", "5"}) {
            find(calc, Button.class).stream().filter(b -> b.getText().equals(key)).findFirst().get()
                    .notifyListeners(SWT.Selection, new Event());
        }
        keys(calc, '.', SWT.KEYPAD_5);
        assertTrue(shows(calc, "25.5"));
        sales.select(1);
        find(calc, Text.class).get(0).setText("两瓶水");
        // The timer scans the code as soon as the payment window is visible.
        whenOpen(CashierDetailShell.class, pay -> scan(pay, WECHAT_CODE));
        // a real Enter key on the keypad button that has the focus
        find(calc, Button.class).stream().filter(b -> b.getText().equals("5")).findFirst().get().setFocus();
        ScreensTest.assertOpens(s -> s instanceof CalculatorShell && s != calc, () -> {
            for (int type : new int[] {SWT.KeyDown, SWT.KeyUp}) {
                Event enter = new Event();
                enter.type = type;
                enter.keyCode = SWT.KEYPAD_CR;
                display.post(enter);
            }
            // start runs the calculator's loop; the payment window opens from it and, after
            // paying, a new calculator comes back.
            BaseShell.start(display, calc);
        });

        OrderInfo order = orders().get(0);
        // The newest order keeps the amount, the selected salesperson and the remark.
        assertEquals(Arrays.asList(25.5, "赵营业", "两瓶水", 40), Arrays.asList(order.getPayMoney(), order.getSaleFullName(), order.getOrderMark(), order.getOrderStatus()));
        // Exactly one box: the payment is reported once.
        assertEquals(Arrays.asList("微信收款25.5元"), boxes);
        // The receipt that reached the fake printer carries the order's trade number.
        assertTrue(next(receipts, 10000).contains(order.getTradeNo()));
        assertEquals("微信收款25.5元", next(speech, 20000));

        // F10 is a global hotkey: its listener switches from the hotkey thread
        whenOpen(CalculatorShell.class, calculator -> keys(calculator, SWT.F10));
        // The calculator opened here gets F10 from the timer above, and assertOpens waits for the
        // small window it leads to.
        ScreensTest.assertOpens(s -> s instanceof SmartPosShell, () -> BaseShell.start(display, new CalculatorShell(display)));
    }

    @Test
    public void startHandsOnRemarkSalespersonAndAScannedCode() {
        whenOpen(CashierDetailShell.class, pay -> scan(pay, WECHAT_CODE));
        // The last argument picks where the payment window returns: true to the small window,
        // false to the calculator. The second call passes the code itself, so no scan is needed.
        ScreensTest.assertOpens(s -> s instanceof SmartPosShell, () -> CashierDetailShell.start(display, "一袋米", 4L, 3.3, true));
        ScreensTest.assertOpens(s -> s instanceof CalculatorShell, () -> CashierDetailShell.start(display, "两袋米", 3L, 6.6, WECHAT_CODE, false));

        List<OrderInfo> orders = orders();
        // Newest first, so the second payment heads the list.
        assertEquals(Arrays.asList(6.6, "王营业", "两袋米", 40), Arrays.asList(orders.get(0).getPayMoney(), orders.get(0).getSaleFullName(), orders.get(0).getOrderMark(), orders.get(0).getOrderStatus()));
        assertEquals(Arrays.asList(3.3, "赵营业", "一袋米", 40), Arrays.asList(orders.get(1).getPayMoney(), orders.get(1).getSaleFullName(), orders.get(1).getOrderMark(), orders.get(1).getOrderStatus()));
    }

    @Test
    public void scanRefusesBadCodesAndPaysFromAMemberBalanceEscGoesBack() {
        // A code the stub rejects, a member code without enough balance, and a member code it can
        // charge, in that order.
        String[] codes = {"123", "8800000000000000002", "8800000000000000001"};
        CashierDetailShell pay = new CashierDetailShell(display, new SingleCashierDetail(null, null, 20.0), true);
        display.timerExec(300, new Runnable() {
            int next;

            @Override
            public void run() {
                // The next code is scanned only once the previous one's box was answered, so each
                // box belongs to one code; the timer stops when the window closes.
                if (!pay.isDisposed() && boxes.size() == next && next < codes.length) {
                    scan(pay, codes[next++]);
                }
                if (!pay.isDisposed()) {
                    display.timerExec(300, this);
                }
            }
        });
        ScreensTest.assertOpens(s -> s instanceof SmartPosShell, () -> BaseShell.start(display, pay));
        // The third code paid, so the window closed and returned to the small window.
        assertEquals(Arrays.asList("付款码无效", "会员余额不足", "会员扣款成功!"), boxes);

        CashierDetailShell esc = new CashierDetailShell(display, new SingleCashierDetail(null, null, 1.0), false);
        // Esc closes the payment window without paying; with false it returns to the calculator.
        whenOpen(CashierDetailShell.class, s -> keys(s, SWT.ESC));
        ScreensTest.assertOpens(s -> s instanceof CalculatorShell, () -> BaseShell.start(display, esc));
    }

    @Test
    public void qrOrderIsMadeOnceAndItsPushedPaymentIsShownPrintedAndAnnounced() throws Exception {
        CashierDetailShell pay = new CashierDetailShell(display, new SingleCashierDetail(null, null, 7.7), true);
        TabFolder tabs = find(pay, TabFolder.class).get(0);
        // The QR image is the third child of the control on the second tab.
        Composite qr = (Composite) ((Composite) tabs.getItem(1).getControl()).getChildren()[2];
        String[] address = new String[1];
        display.timerExec(300, new Runnable() {
            @Override
            public void run() {
                if (pay.isDisposed()) {
                    return;
                }
                // The QR tab is selected until its image appears; then the image is decoded, the
                // tab is left and selected again to show no second order is made, and the address
                // is opened on a worker thread as a customer's phone would.
                if (address[0] == null && qr.getBackgroundImage() == null) {
                    select(tabs, 1);
                } else if (address[0] == null) {
                    address[0] = decode(qr.getBackgroundImage().getImageData());
                    select(tabs, 0);
                    select(tabs, 1);
                    open(address[0]);
                }
                // The timer keeps running until the payment window is disposed.
                display.timerExec(300, this);
            }
        });
        ScreensTest.assertOpens(s -> s instanceof SmartPosShell, () -> BaseShell.start(display, pay));

        List<OrderInfo> orders = orders();
        String tradeNo = orders.get(0).getTradeNo();
        assertEquals(HOST + "pay?tradeNo=" + tradeNo, address[0]);
        // selecting the tab again made no second order
        assertEquals(1, orders.stream().filter(o -> o.getPayMoney() == 7.7).count());
        assertEquals(Arrays.asList("微信收款7.7元"), boxes);
        assertTrue(next(receipts, 10000).contains(tradeNo));
        assertEquals("微信收款7.7元", next(speech, 20000));
    }

    static void select(TabFolder tabs, int index) {
        // setSelection sends no Selection event, so the listeners are notified explicitly as a
        // user click would.
        tabs.setSelection(index);
        tabs.notifyListeners(SWT.Selection, new Event());
    }

    static String decode(ImageData image) {
        // Pixel i lies at x = i % width, y = i / width; with width 200, pixel 450 is (50, 2). Each
        // pixel goes through the palette to a 0xRRGGBB int, the form RGBLuminanceSource reads.
        int[] pixels = new int[image.width * image.height];
        for (int i = 0; i < pixels.length; i++) {
            RGB rgb = image.palette.getRGB(image.getPixel(i % image.width, i / image.width));
            pixels[i] = rgb.red << 16 | rgb.green << 8 | rgb.blue;
        }
        try {
            // A failed decode is rethrown unchecked, failing the timer step.
            return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(image.width, image.height, pixels)))).getText();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void aPushedCounterCardPaymentIsShownPrintedAndAnnouncedOnce() throws Exception {
        SmartPosShell small = new SmartPosShell(display);
        List<CompletableFuture<String>> paid = new ArrayList<>();
        display.timerExec(300, new Runnable() {
            @Override
            public void run() {
                // The first request pays 6.6 at the counter; the second space-separated word of
                // its response is the trade number, used for the repeated notice.
                if (paid.isEmpty()) {
                    paid.add(open(HOST + "pay?payMoney=6.6"));
                } else if (paid.size() == 1 && boxes.size() == 1) {
                    // the payment service repeats its notice
                    paid.add(open(HOST + "pay?tradeNo=" + paid.get(0).join().split(" ")[1]));
                } else if (paid.size() == 2 && paid.get(1).isDone()) {
                    // Once the repeated notice has been answered, the window is closed three
                    // seconds later, leaving time for a duplicate receipt or announcement to
                    // arrive.
                    display.timerExec(3000, small::dispose);
                    return;
                }
                display.timerExec(300, this);
            }
        });
        // start returns when the small window is disposed.
        BaseShell.start(display, small);

        String tradeNo = paid.get(0).join().split(" ")[1];
        assertEquals(Arrays.asList("微信收款6.6元"), boxes);
        assertTrue(next(receipts, 10000).contains(tradeNo));
        assertEquals("微信收款6.6元", next(speech, 20000));
        // After the one expected receipt and speech nothing more arrives within a second, so the
        // repeated notice was ignored.
        assertNull(next(receipts, 1000));
        assertNull(next(speech, 1000));
    }

    @Test
    public void pushChannelUploadsItsTokenOnceAndAgainAfterAReconnect() throws Exception {
        List<String> events = new CopyOnWriteArrayList<>();
        MqttClientHelper helper = new MqttClientHelper();
        // Connects with its client id and token; the callback records each connection, each
        // delivered upload and each message on other topics.
        helper.getMqttClient("push-test", "token", new MqttCallbackExtended() {
            public void connectComplete(boolean reconnect, String serverURI) {
                events.add("connected");
            }

            public void connectionLost(Throwable cause) {
            }

            public void messageArrived(String topic, MqttMessage message) {
                // the replacement server also answers the unknown token with a notice on $SYS
                if (!topic.startsWith("$SYS")) {
                    events.add(new String(message.getPayload(), UTF_8));
                }
            }

            public void deliveryComplete(IMqttDeliveryToken token) {
                events.add("uploaded");
            }
        });
        // the first connection uploads the token once
        Thread.sleep(1000);
        // Before any reconnect there is exactly one connection and one token upload.
        assertEquals(Arrays.asList("connected", "uploaded"), events);
        // a client with the same id takes the connection over, and the helper's client reconnects
        MqttClient other = new MqttClient("tcp://127.0.0.1:12083", helper.getSampleClient().getClientId(), new MemoryPersistence());
        other.connect();
        // The helper's reconnection adds a second connected and uploaded, making four events.
        spin(() -> events.size() == 4);
        // close(true) forces the other client shut.
        other.close(true);
        MqttClient sender = new MqttClient("tcp://127.0.0.1:12083", "sender", new MemoryPersistence());
        sender.connect();
        // Published at QoS 0 to the helper's topic, so it should reach the callback as paid.
        sender.publish(helper.getTopic(), "paid".getBytes(UTF_8), 0, false);
        spin(() -> events.contains("paid"));
        sender.disconnect();
        sender.close();
        helper.close();
        // One upload per connection, and the pushed message last.
        assertEquals(Arrays.asList("connected", "uploaded", "connected", "uploaded", "paid"), events);
    }

    @Test
    public void voiceFetchesATokenThenTheSpeechAndPlaysItUnlessTurnedOff() throws Exception {
        int before = samples.get();
        // Type 2 yields the 支付宝 wording; the proxy records the text before the audio is fetched
        // and played.
        BroadcastUtils.voiceBroadCast(12.5, 2);
        assertEquals("支付宝收款12.5元", next(speech, 20000));
        // at least a second of speech at 22 kHz
        spin(() -> samples.get() - before > 22050);

        // With voice set to 0 no speech request reaches the proxy within 1.5 seconds.
        OptionsDao.saveOrUpdate(ConstantConfig.PRINT_VOICE_BROADCAST, "0");
        BroadcastUtils.voiceBroadCast(12.5, 2);
        assertNull(next(speech, 1500));
    }

    @Test
    public void orderHandlerPrintsAndSpeaksPerSettingsAndAsyncFlagOncePerOrder() throws Exception {
        // OrderHandler needs a display and a shell; the bus subscription records the code of every
        // posted EventMsg.
        Shell shell = new Shell(display);
        OrderHandler handler = new OrderHandler(display, shell);
        List<Integer> current = new CopyOnWriteArrayList<>();
        Disposable bus = RxBus.getInstance().register(EventMsg.class).subscribe(m -> current.add(m.getCode()));
        // 台卡打印, 自动打印, 语音播报, recorded with putOrderNo, isAsynPayed -> printed, announced
        Object[][] cases = {
                {"1", "1", "1", false, false, true, true},
                {"0", "1", "1", false, false, false, true},
                {"0", "1", "0", false, true, true, false},
                {"0", "1", "0", true, false, true, false},
                {"1", "0", "0", true, true, false, false},
        };
        // Each row sets the three options, uses a new trade number so no earlier order is
        // remembered, and reports the same payment twice.
        for (Object[] c : cases) {
            OptionsDao.saveOrUpdate(ConstantConfig.PRINT_TERMINAL_NEED, (String) c[0]);
            OptionsDao.saveOrUpdate(ConstantConfig.PRINT_AUTO_PRINT, (String) c[1]);
            OptionsDao.saveOrUpdate(ConstantConfig.PRINT_VOICE_BROADCAST, (String) c[2]);
            PayResult result = new PayResult(1.5, ConstantConfig.PAY_TYPE_WX);
            result.setTradeNo("R" + System.nanoTime());
            if ((Boolean) c[3]) {
                // A recorded order number is what makes paySuccess post code 3 on the bus.
                OrderHandler.putOrderNo(result.getTradeNo());
            }
            boxes.clear();
            current.clear();
            // Two calls with one result: the box shows once and the receipt and speech come at
            // most once. With auto print on and terminal printing off, the second row, neither
            // recorded nor async, prints nothing, while the third, the same but async, prints.
            handler.paySuccess(result, (Boolean) c[4]);
            handler.paySuccess(result, (Boolean) c[4]);
            String line = Arrays.toString(c);
            assertEquals(line, Collections.singletonList("微信收款1.5元"), boxes);
            assertEquals(line, c[3] == Boolean.TRUE ? Collections.singletonList(3) : Collections.emptyList(), current);
            // An expected output gets a long wait; an absent one a short wait that must end empty.
            assertEquals(line, c[5], next(receipts, c[5] == Boolean.TRUE ? 10000 : 1500) != null);
            assertEquals(line, c[6], next(speech, c[6] == Boolean.TRUE ? 20000 : 1500) != null);
        }
        bus.dispose();
        shell.dispose();
    }
}
