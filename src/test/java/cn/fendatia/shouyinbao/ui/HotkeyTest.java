/*
 * Drives the small window's read hotkey and hotkey registration over two linked serial port pairs.
 * The class setup stores the listen and physical port settings and a ctrl+shift+R read hotkey
 * before the window is created, then opens it. Keys are pressed by sending KeyDown events straight
 * to the shell's listeners, and the tests watch the amount label or the hotkey ids JIntellitype
 * reports.
 */
package cn.fendatia.shouyinbao.ui;

import static org.junit.Assert.assertEquals;

import cn.fendatia.common.utils.SocatPair;
import cn.fendatia.config.ConstantConfig;
import cn.fendatia.db.dao.OptionsDao;
import cn.fendatia.db.model.Options;
import cn.fendatia.types.DbOptionType;

import com.melloware.jintellitype.JIntellitype;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class HotkeyTest {
    /**
     * Each pair has an end the program opens and an otherEnd the test writes to.
     */
    static SocatPair listen, physics;
    static Display display;
    static SmartPosShell shell;

    @BeforeClass
    public static void smallWindowWithPortsAndReadHotkey() throws Exception {
        File dir = Files.createTempDirectory("hotkey").toFile();
        System.setProperty("shouyinbao.db", new File(dir, "test.db").getPath());
        listen = new SocatPair(dir, "listen");
        physics = new SocatPair(dir, "physics");
        // RXTX only lists the ports named in this property, so the program can find and open the
        // pair ends.
        System.setProperty("gnu.io.rxtx.SerialPorts", listen.end + ":" + physics.end);
        // A port setting is stored as the port path and the baud rate joined by a comma.
        OptionsDao.saveOrUpdate(ConstantConfig.KEY_MAP_LISTEN_PORT, listen.end + ",9600");
        OptionsDao.saveOrUpdate(ConstantConfig.KEY_MAP_PHYSICS_PORT, physics.end + ",9600");
        OptionsDao.saveOrUpdate(ConstantConfig.KEY_MAP_AUTO_PHYSICS_PORT_CUT, "0");
        OptionsDao.saveOrUpdate(ConstantConfig.KEY_MAP_PHYSICS_PORT_CUT, "ctrl,shift,R");
        display = new Display();
        shell = new SmartPosShell(display);
        shell.open();
    }

    @AfterClass
    public static void close() {
        shell.dispose();
        display.dispose();
        listen.close();
        physics.close();
    }

    /**
     * Builds the event by hand and notifies the shell's listeners directly, so no window manager
     * or keyboard focus is involved; keyCode carries the lowercase character.
     */
    static void press(int stateMask, char key) {
        Event e = new Event();
        e.keyCode = key;
        e.stateMask = stateMask;
        shell.notifyListeners(SWT.KeyDown, e);
    }

    @Test
    public void readHotkeyPutsTheLastCustomerDisplayAmountInTheWindow() throws Exception {
        // The amount frame is written every 500 ms, at most 20 times, until the serial reader
        // reports 12.50, so a port that opens late still receives it.
        try (FileOutputStream cashier = new FileOutputStream(listen.otherEnd)) {
            for (int i = 0; i < 20 && !"12.50".equals(shell.sp.getLastData()); i++) {
                cashier.write("\u001bQA12.50\r".getBytes());
                Thread.sleep(500);
            }
        }
        // the shell's composite holds the amount label first
        Label price = (Label) ((Composite) shell.getChildren()[0]).getChildren()[0];
        // The label still shows 0.00 although the data was read, so the amount can only appear
        // through the hotkey.
        assertEquals("0.00", price.getText());
        press(SWT.CTRL | SWT.SHIFT, 'r');
        // Dispatches display events for up to five seconds until the label shows the amount.
        for (long end = System.currentTimeMillis() + 5000; !"12.50".equals(price.getText()) && System.currentTimeMillis() < end; ) {
            if (!display.readAndDispatch()) {
                Thread.sleep(20);
            }
        }
        assertEquals("12.50", price.getText());
    }

    @Test
    public void readHotkeyOnACalculatorReadingTheScreenThrowsNothing() throws Exception {
        // The server address points at an unreachable local port, and option 2 makes the
        // calculator read the amount from the screen.
        System.setProperty("shouyinbao.server", "http://127.0.0.1:9/");
        OptionsDao.saveOrUpdate(DbOptionType.MONEY_RECOGNITION_TYPE.getOption_id(), "2");
        CalculatorShell calc = new CalculatorShell(display);
        // The test passes as long as the listener call throws nothing.
        try {
            // as JIntellitype calls it when the read hotkey is pressed
            calc.mHotkeyListener.onHotKey(1001);
        } finally {
            // The read hotkey is registered again right after dispose, so later tests still have
            // id 1001.
            calc.dispose();
            // the calculator's dispose released the read hotkey of the small window too
            shell.listenKey(new Options("r", "r", "ctrl,shift,R", ""), 1001);
        }
    }

    @Test
    public void aHotkeyNeedsAModifierAndAKeyAndAddsCtrl2Alt1Shift4() throws Exception {
        // Collects every hotkey id JIntellitype fires, in order.
        LinkedBlockingQueue<Integer> fired = new LinkedBlockingQueue<>();
        JIntellitype.getInstance().addHotKeyListener(fired::add);
        // 无 stands for no modifier: a needs ctrl+shift, b needs alt, and c has neither and so gets
        // no hotkey.
        shell.listenKey(new Options("a", "a", "ctrl,shift,K", ""), 77);
        shell.listenKey(new Options("b", "b", "无,alt,K", ""), 78);
        shell.listenKey(new Options("c", "c", "无,无,K", ""), 79);
        // Plain k comes first, so a hotkey for c would have fired before anything else; ctrl+k
        // matches nothing, alt+k fires 78 and ctrl+shift+k fires 77, so the polls see 78 then 77.
        press(0, 'k');
        press(SWT.CTRL, 'k');
        press(SWT.ALT, 'k');
        press(SWT.CTRL | SWT.SHIFT, 'k');
        assertEquals(Integer.valueOf(78), fired.poll(5, TimeUnit.SECONDS));
        assertEquals(Integer.valueOf(77), fired.poll(5, TimeUnit.SECONDS));
    }
}
