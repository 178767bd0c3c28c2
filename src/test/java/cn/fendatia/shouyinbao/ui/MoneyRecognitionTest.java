/*
 * Shows which amount source CalculatorShell picks for each stored MONEY_RECOGNITION_TYPE value,
 * judged by which of its reader fields is set after construction.
 */
package cn.fendatia.shouyinbao.ui;

import static org.junit.Assert.assertEquals;

import cn.fendatia.db.dao.OptionsDao;
import cn.fendatia.types.DbOptionType;

import java.io.File;
import java.nio.file.Files;

import org.eclipse.swt.widgets.Display;
import org.junit.BeforeClass;
import org.junit.Test;

public class MoneyRecognitionTest {
    static Display display;

    @BeforeClass
    public static void setUp() throws Exception {
        File dir = Files.createTempDirectory("recognition").toFile();
        System.setProperty("shouyinbao.db", new File(dir, "test.db").getPath());
        // An unreachable server address, so the calculator's requests fail without a server.
        System.setProperty("shouyinbao.server", "http://127.0.0.1:9/");
        System.setProperty("gnu.io.rxtx.SerialPorts", "");
        display = new Display();
    }

    // the event loop is not run: the salesperson request's error box would wait for a click
    static String recognitionFor(String option) throws Exception {
        // null leaves the option unset, which only works as the first call, while the fresh
        // database has no value yet.
        if (option != null) {
            OptionsDao.saveOrUpdate(DbOptionType.MONEY_RECOGNITION_TYPE.getOption_id(), option);
        }
        CalculatorShell shell = new CalculatorShell(display);
        // The screen reader is checked first, so a shell with both fields set counts as screen.
        String chosen = shell.tess4jRecognition != null ? "screen" : shell.sp != null ? "serial port" : "none";
        shell.dispose();
        return chosen;
    }

    @Test
    public void twoReadsTheScreenOtherNumbersNothingAndAnythingElseTheSerialPort() throws Exception {
        // Unset, 1 and the non-number x all give the serial port; 2 gives the screen and 3
        // neither.
        assertEquals("serial port", recognitionFor(null));
        assertEquals("serial port", recognitionFor("1"));
        assertEquals("screen", recognitionFor("2"));
        assertEquals("none", recognitionFor("3"));
        assertEquals("serial port", recognitionFor("x"));
    }
}
