/*
 * Exercises login, auto-login, logout and the input errors against CashierServer, a stub answering
 * HTTP on 18180 and the broker on 11983. Before each test the stored login, the auto-login flag
 * and the session id are cleared, so every test starts logged out. typed builds a login window
 * with the fields filled and queues one click on the login button. ScreensTest.assertOpens then
 * runs the window and checks which shell opens next, and the tests read back through OptionsDao
 * what the login stored.
 */
package cn.fendatia.shouyinbao.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.fendatia.config.ConstantConfig;
import cn.fendatia.db.dao.OptionsDao;
import cn.fendatia.db.model.Options;
import cn.fendatia.types.DbOptionType;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Text;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.CashierServer;

/** Login, auto-login, logout and the login errors, against the replacement server. */
public class LoginTest {
    static CashierServer server;
    static Display display;

    /** A login window that keeps the errors the presenter reports instead of showing them. */
    static class Login extends LoginShell {
        /**
         * Stays null until the presenter reports an error, so a null after a run means no error
         * was reported through showError.
         */
        String error;

        Login(Display display) {
            super(display);
        }

        @Override
        public void showError(String message) {
            error = message;
        }
    }

    @BeforeClass
    public static void serverAndSettings() throws Exception {
        // The two ports match the server and broker properties set below, which must be in place
        // before any screen reads them.
        server = CashierServer.start(18180, 11983);
        File dir = Files.createTempDirectory("login").toFile();
        System.setProperty("shouyinbao.db", new File(dir, "test.db").getPath());
        System.setProperty("shouyinbao.server", "http://127.0.0.1:18180/");
        System.setProperty("shouyinbao.broker", "tcp://127.0.0.1:11983");
        // An empty list keeps RXTX from finding any serial port.
        System.setProperty("gnu.io.rxtx.SerialPorts", "");
        display = Display.getDefault();
    }

    @AfterClass
    public static void stop() throws Exception {
        server.close();
    }

    @Before
    public void loggedOut() throws Exception {
        OptionsDao.deleteByOption_id(DbOptionType.AUTO_LOGIN.getOption_id());
        OptionsDao.deleteByOption_id(DbOptionType.LOGIN_INFO.getOption_id());
        // The session id is static, so it must be reset or a session from an earlier test would
        // carry over.
        ConstantConfig.SESSION_ID = null;
    }

    /** A new login window with the fields typed; 登录 is clicked once its loop runs. */
    static Login typed(String user, String pass, boolean autoLogin) {
        Login shell = new Login(display);
        List<Text> fields = new ArrayList<>();
        // Collects the Text controls beside the login button in child order: the first is the user
        // name, the second the password.
        for (Control c : shell.loginButton.getParent().getChildren()) {
            if (c instanceof Text) {
                fields.add((Text) c);
            }
        }
        fields.get(0).setText(user);
        fields.get(1).setText(pass);
        shell.btnCheckButton.setSelection(autoLogin);
        // Queued with asyncExec so the click runs only once an event loop dispatches it, after the
        // caller has opened the window.
        display.asyncExec(() -> shell.loginButton.notifyListeners(SWT.Selection, new Event()));
        return shell;
    }

    /**
     * These are the credentials the stub accepts; another password gets its error message instead.
     */
    static void loginOpensSmallWindow(boolean autoLogin) {
        ScreensTest.assertOpens(s -> s instanceof SmartPosShell,
                () -> BaseShell.start(display, typed("13800000001", "123456", autoLogin)));
    }

    static void runUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        // A timer due at the deadline wakes display.sleep, so the loop can end on time even when
        // no other event arrives.
        display.timerExec(20000, () -> { });
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            if (!display.readAndDispatch()) {
                display.sleep();
            }
        }
        // Reached either when done holds or when the 20 seconds have passed; in the second case
        // this assertion fails the test.
        assertTrue(done.getAsBoolean());
    }

    static String stored(DbOptionType type) throws Exception {
        Options option = OptionsDao.getOneByOption_id(type.getOption_id());
        // Null when the option was never stored or has been deleted.
        return option == null ? null : option.getOption_value();
    }

    @Test
    public void loginStoresWhatLaterScreensReadAndOpensTheSmallWindow() throws Exception {
        loginOpensSmallWindow(false);
        assertNotNull(ConstantConfig.SESSION_ID);
        // With auto-login off the flag is still stored, as the text false.
        assertEquals("false", stored(DbOptionType.AUTO_LOGIN));
        assertTrue(stored(DbOptionType.LOGIN_INFO).contains("\"userName\":\"13800000001\""));
        assertTrue(stored(DbOptionType.CHANNEL_INFO).contains("channelToken"));
        assertTrue(stored(DbOptionType.SHOP_STORE).contains("示例便利店"));
    }

    @Test
    public void withAutoLoginTheNextStartLogsStraightIn() {
        loginOpensSmallWindow(true);
        // Clearing the session imitates a new start; the new window has nothing typed and no click
        // queued, so reaching the small window relies only on the stored auto-login.
        ConstantConfig.SESSION_ID = null;
        Login next = new Login(display);
        ScreensTest.assertOpens(s -> s instanceof SmartPosShell, () -> BaseShell.start(display, next));
        // No error was reported during the automatic login.
        assertNull(next.error);
    }

    @Test
    public void logoutClearsTheStoredLoginAndGoesBackToTheLoginWindow() throws Exception {
        loginOpensSmallWindow(true);
        CalculatorShell calculator = new CalculatorShell(display);
        // The fourth item of the calculator's menu bar is the one that logs out.
        display.asyncExec(() -> calculator.getMenuBar().getItem(3).notifyListeners(SWT.Selection, new Event()));
        ScreensTest.assertOpens(s -> s instanceof LoginShell, () -> BaseShell.start(display, calculator));
        assertNull(stored(DbOptionType.AUTO_LOGIN));
        assertNull(stored(DbOptionType.LOGIN_INFO));
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() throws Exception {
        // Same user with another password; the stub answers with its message, which showError
        // keeps.
        Login shell = typed("13800000001", "654321", false);
        shell.open();
        runUntil(() -> shell.error != null);
        shell.dispose();
        assertEquals("用户名或密码错误", shell.error);
        // A refused login leaves the session unset.
        assertNull(ConstantConfig.SESSION_ID);
    }

    /** SWT's open MessageBox: the code's error boxes are native and wait for a key. */
    static Dialog openBox() {
        try {
            // Reads the display's private modalDialog field, which holds the dialog currently
            // open, or null.
            Field f = Display.class.getDeclaredField("modalDialog");
            f.setAccessible(true);
            return (Dialog) f.get(display);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Each box's message is kept and the box closed with Esc; the server is not asked. */
    @Test
    public void emptyUserNameOrPasswordShowsItsError() throws Exception {
        List<String> shown = new ArrayList<>();
        Runnable esc = new Runnable() {
            @Override
            public void run() {
                // While a box is open, posts an Esc press and release to the native event queue
                // and checks again every 500 ms; the timer stops once no dialog is open.
                if (openBox() != null) {
                    Event key = new Event();
                    key.type = SWT.KeyDown;
                    key.keyCode = SWT.ESC;
                    display.post(key);
                    key.type = SWT.KeyUp;
                    display.post(key);
                    display.timerExec(500, this);
                }
            }
        };
        // The listener runs while the native dialog's loop dispatches events, so the box can be
        // read and closed from there.
        Listener boxOpens = e -> {
            if (openBox() instanceof MessageBox) {
                shown.add(((MessageBox) openBox()).getMessage());
                display.timerExec(500, esc);
            }
        };
        display.addListener(SWT.PreExternalEventDispatch, boxOpens);
        // A user name of one space counts as empty, just as an empty password does.
        for (String[] input : new String[][] {{" ", "123456"}, {"13800000001", ""}}) {
            Login shell = typed(input[0], input[1], true);
            shell.open();
            // Waits until one more message than before has been recorded.
            int before = shown.size();
            runUntil(() -> shown.size() > before);
            shell.dispose();
            // These errors come as message boxes, not through showError.
            assertNull(shell.error);
        }
        display.removeListener(SWT.PreExternalEventDispatch, boxOpens);
        assertEquals(Arrays.asList("用户名不可为空", "密码不可为空"), shown);
        // Auto-login was ticked, yet nothing is stored, because the login stopped before reaching
        // the server.
        assertNull(stored(DbOptionType.AUTO_LOGIN));
    }
}
