/*
 * Checks that the settings window loads the stored print and key-map options and saves each group
 * back through its own 保存 button. It also checks that bad input is refused and that a printer can
 * be added through the 添加打印机 dialog. Class setup fills a fresh database and makes two serial port
 * pairs visible through RXTX's port list. Each test gets a new window, used only after its
 * asynchronous loading shows the stored ports and printer, and closed after pending events drain.
 * Message boxes are answered automatically, and their texts collect in boxes for the tests to wait
 * on.
 */
package cn.fendatia.shouyinbao.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.fendatia.common.utils.SocatPair;
import cn.fendatia.config.ConstantConfig;
import cn.fendatia.db.dao.KeyMapDao;
import cn.fendatia.db.dao.OptionsDao;
import cn.fendatia.db.dao.PrintDao;
import cn.fendatia.db.model.sub.PrinterInfo;
import cn.fendatia.types.DbOptionType;

import com.alibaba.fastjson.JSON;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.Text;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The settings window loads and saves both option groups; 添加打印机 adds a printer. */
public class SettingShellTest {
    /**
     * Two serial port pairs; the end of each is offered as a port, one for listening and one for
     * the physical key device.
     */
    static SocatPair listen, physics;
    static Display display;
    static List<String> boxes;
    /**
     * A new settings window for each test, opened in open and disposed in close.
     */
    SettingShell shell;

    @BeforeClass
    public static void storedSettingsAndTwoSerialPorts() throws Exception {
        File dir = Files.createTempDirectory("settings").toFile();
        System.setProperty("shouyinbao.db", new File(dir, "test.db").getPath());
        listen = new SocatPair(dir, "listen");
        physics = new SocatPair(dir, "physics");
        // RXTX reads gnu.io.rxtx.SerialPorts as the list of ports to enumerate, colon separated
        // here, so the port combos can offer both ends.
        System.setProperty("gnu.io.rxtx.SerialPorts", listen.end + ":" + physics.end);
        PrinterInfo front = new PrinterInfo(2, "前台", "127.0.0.1", 9100, 1);
        // The same printer is stored both as added and as selected, so the window shows a ticked
        // 前台 box.
        OptionsDao.saveOrUpdateUserAddPrinter(front);
        OptionsDao.saveOrUpdateSelectPrinters(Collections.singletonList(front));
        OptionsDao.saveOrUpdate(ConstantConfig.PRINT_TIP_TITLE, "本店");
        // Stored as a bare number; the window shows it as 60mm.
        OptionsDao.saveOrUpdate(ConstantConfig.PRINT_PAPER_WIDTH, "60");
        OptionsDao.saveOrUpdate(ConstantConfig.PRINT_AUTO_PRINT, "0");
        OptionsDao.saveOrUpdate(ConstantConfig.KEY_MAP_SUSPENSION, "Ctrl,Alt,B");
        // Port options are stored as the port, then the baud rate, comma separated.
        OptionsDao.saveOrUpdate(ConstantConfig.KEY_MAP_LISTEN_PORT, listen.end + ",9600");
        OptionsDao.saveOrUpdate(ConstantConfig.KEY_MAP_PHYSICS_PORT, physics.end + ",2400");
        // With 0 stored, the auto cut tick box starts clear.
        OptionsDao.saveOrUpdate(ConstantConfig.KEY_MAP_AUTO_PHYSICS_PORT_CUT, "0");
        display = Display.getDefault();
        boxes = Ui.answerMessageBoxes(display);
    }

    @AfterClass
    public static void closePorts() {
        listen.close();
        physics.close();
    }

    @Before
    public void open() throws Exception {
        shell = new SettingShell(display);
        shell.open();
        Combo listenPort = Ui.field(shell, "combo_3"), physicsPort = Ui.field(shell, "combo_5");
        // Tests start only once both port combos show the stored ends and the 前台 box exists and is
        // ticked. The null check comes first because Ui.button yields null until that box is
        // built.
        Ui.until(() -> listen.end.equals(listenPort.getText()) && physics.end.equals(physicsPort.getText())
                && Ui.button(shell, "前台") != null
                && Ui.button(shell, "前台").getSelection());
    }

    @After
    public void close() throws Exception {
        // replies still queued for this window would reach disposed widgets
        for (long end = System.currentTimeMillis() + 500; System.currentTimeMillis() < end; ) {
            // readAndDispatch returns false when no event waits, so the loop sleeps briefly
            // instead of spinning for the whole 500 ms.
            if (!display.readAndDispatch()) {
                Thread.sleep(10);
            }
        }
        shell.dispose();
    }

    String text(String field) throws Exception {
        Object widget = Ui.field(shell, field);
        // Only Text and Combo fields can be read; any other widget type fails the cast.
        return widget instanceof Text ? ((Text) widget).getText() : ((Combo) widget).getText();
    }

    @Test
    public void storedValuesFillTheTabsAndBothSavesStoreThem() throws Exception {
        assertEquals("本店", text("tipTitleText"));
        // No end text was stored, so the default shows; the terminal print box is ticked though
        // nothing was stored for it.
        assertEquals(ConstantConfig.PRINT_TIP_END_DEFAULT, text("tipEndText"));
        assertFalse(((Button) Ui.field(shell, "autoPrintButton")).getSelection());
        assertTrue(((Button) Ui.field(shell, "needTerminalPrintButton")).getSelection());
        assertEquals("60mm", text("paperWidthCombo"));
        // combo, combo_1 and combo_2 hold the three suspension keys, and combo_4 the listen baud
        // rate. combo_5 and combo_6 hold the physical port and its baud rate.
        assertEquals("Ctrl Alt B 9600 " + physics.end + " 2400", text("combo") + " " + text("combo_1") + " "
                + text("combo_2") + " " + text("combo_4") + " " + text("combo_5") + " " + text("combo_6"));
        assertFalse(((Button) Ui.field(shell, "btnCheckButton")).getSelection());

        ((Text) Ui.field(shell, "tipTitleText")).setText("新店");
        ((Button) Ui.field(shell, "autoPrintButton")).setSelection(true);
        Ui.button(shell, "前台").setSelection(false);
        // The print settings are saved through the 保存 button inside pageComposite.
        Ui.click(Ui.button(Ui.field(shell, "pageComposite"), "保存"));
        Ui.until(() -> boxes.contains("保存成功"));
        PrintDao printDao = new PrintDao();
        assertEquals("新店", printDao.getTipTitle());
        assertTrue(printDao.autoPrint());
        assertEquals(60, printDao.getPaperWidth());
        // Unticking 前台 before saving leaves the selected printers stored as an empty JSON array.
        assertEquals("[]", OptionsDao.getOneByOption_id(DbOptionType.SELECT_PRINTERS.getOption_id()).getOption_value());

        Combo baud = Ui.field(shell, "combo_6");
        baud.select(baud.indexOf("115200"));
        ((Button) Ui.field(shell, "btnCheckButton")).setSelection(true);
        // Cleared so the wait below sees the message from this save and not the earlier 保存成功.
        boxes.clear();
        // The key map group has its own 保存 on the third tab, index 2.
        Ui.click(Ui.button((Composite) ((TabFolder) Ui.field(shell, "mTabFolder")).getItem(2).getControl(), "保存"));
        Ui.until(() -> boxes.contains("保存成功"));
        KeyMapDao keyMapDao = new KeyMapDao();
        assertEquals("Ctrl,Alt,B", keyMapDao.getSuspensionOptions().getOption_value());
        // Only the baud part of the physics port changes, from end,2400 to end,115200; the
        // suspension keys stay as stored.
        assertEquals(physics.end + ",115200", keyMapDao.getPhysicsPortOption().getOption_value());
        assertTrue(keyMapDao.autoPhysicsCut());

        ((Combo) Ui.field(shell, "paperWidthCombo")).deselectAll();
        // With no paper width selected, the save is refused and the width message shows.
        Ui.click(Ui.button(Ui.field(shell, "printComposite"), "保存"));
        Ui.until(() -> boxes.contains("打印纸宽度不要输入空格，以mm结束"));
    }

    @Test
    public void addPrinterChecksItsInputAndTheNewPrinterIsATickBoxAtOnce() throws Exception {
        Button add = Ui.button(shell, "添加打印机");
        Ui.withDialog(() -> Ui.click(add), d -> "添加打印机".equals(d.getText()), d -> {
            Ui.find(d, Text.class).get(0).setText("厨房");
            Ui.click(Ui.button(d, "保存"));
        });
        // A name alone fails the IP check.
        assertTrue(boxes.contains("ip输入错误"));
        Ui.withDialog(() -> Ui.click(add), d -> "添加打印机".equals(d.getText()), d -> {
            Combo type = Ui.find(d, Combo.class).get(0);
            type.select(1);
            // select fires no Selection event, so one is sent by hand to let the dialog react to
            // type index 1; saving then shows 请选择并口端口.
            type.notifyListeners(SWT.Selection, new Event());
            Ui.click(Ui.button(d, "保存"));
        });
        assertTrue(boxes.contains("请选择并口端口"));
        // Neither refused save adds a 厨房 box to the window.
        assertNull(Ui.button(shell, "厨房"));

        Ui.withDialog(() -> Ui.click(add), d -> "添加打印机".equals(d.getText()), d -> {
            List<Text> texts = Ui.find(d, Text.class);
            // The name fills the first text and 127, 0, 0, 1 fill the next four, which the saved
            // printer shows as host 127.0.0.1.
            String[] values = {"厨房", "127", "0", "0", "1"};
            for (int i = 0; i < values.length; i++) {
                texts.get(i).setText(values[i]);
            }
            Ui.click(Ui.button(d, "保存"));
        });
        assertTrue(boxes.contains("保存成功"));
        Ui.until(() -> Ui.button(shell, "厨房") != null);
        List<PrinterInfo> added = JSON.parseArray(
                OptionsDao.getOneByOption_id(DbOptionType.USER_ADD_PRINTERS.getOption_id()).getOption_value(), PrinterInfo.class);
        // The added list now holds the stored 前台 and the new 厨房. The new entry has type 2, port
        // 9100 and no count, none of which this dialog run set.
        assertEquals(2, added.size());
        assertEquals("PrinterInfo [printerType=2, printerName=厨房, printerHost=127.0.0.1, printerPort=9100, printerCount=null]",
                added.get(1).toString());
    }
}
