/*
 * Drives the order-record screens against a local stub cashier server and a network printer stub.
 * It checks what the order list and the detail windows show and what reaches the printer. One
 * class setup logs in, stores the store details and selects the stub printer. Both tests share
 * that server, printer, display and list of answered message boxes. The list test pages through
 * sixteen rows, searches, appends a row by hand and prints from the detail dialog; the detail test
 * opens the detail window directly by trade number and prints from it.
 */
package cn.fendatia.shouyinbao.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.fendatia.common.utils.ComputerUtils;
import cn.fendatia.config.ConstantConfig;
import cn.fendatia.db.dao.OptionsDao;
import cn.fendatia.db.model.sub.PrinterInfo;
import cn.fendatia.print.utils.NetPrinter;
import cn.fendatia.shouyinbao.api.Api;
import cn.fendatia.shouyinbao.api.CommonApi;
import cn.fendatia.shouyinbao.bean.OrderInfo;
import cn.fendatia.types.DbOptionType;

import com.google.gson.Gson;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.CashierServer;

/** The order list and the order details, printed to a network printer. */
public class RecordsTest {
    /**
     * Started once for the class and closed in stop; the shouyinbao.server property points at its
     * first port, 18380.
     */
    static CashierServer server;
    static NetPrinter printer;
    static Display display;
    /**
     * Texts of the message boxes answered by Ui.answerMessageBoxes; tests wait on it to see that
     * an error or notice was shown.
     */
    static List<String> boxes;

    @BeforeClass
    public static void loggedInWithSixteenOrders() throws Exception {
        File dir = Files.createTempDirectory("records").toFile();
        // The database path is set before any DAO call, so the stored options go to a fresh file
        // under the temp directory.
        System.setProperty("shouyinbao.db", new File(dir, "test.db").getPath());
        System.setProperty("shouyinbao.server", "http://127.0.0.1:18380/");
        server = CashierServer.start(18380, 12183);
        // Twelve pay requests with amounts 1 to 12 reach the stub before login; the list checks
        // below expect sixteen rows in all.
        for (int i = 1; i <= 12; i++) {
            new URL("http://127.0.0.1:18380/pay?payMoney=" + i).openStream().close();
        }
        // The session id from the blocking login call is kept in ConstantConfig.SESSION_ID for the
        // later order requests.
        ConstantConfig.SESSION_ID = Api.getInstance().getService(CommonApi.class).login("13800000001",
                ComputerUtils.getUpperCaseEncryption("123456"), "PC", "", "", "", ConstantConfig.USEPL,
                ConstantConfig.APP_VERSION_CODE).blockingFirst().getData().getSessionId();
        // These store details include an address, which the receipt printed from the list's dialog
        // shows as an 地址 line.
        OptionsDao.saveOrUpdate(DbOptionType.SHOP_STORE.getOption_id(),
                "{\"storeName\":\"示例便利店\",\"storeAddress\":\"示例路1号\"}");
        printer = new NetPrinter();
        // The printer is registered with the port the NetPrinter stub exposes, so 打印小票 sends its
        // job there.
        OptionsDao.saveOrUpdateSelectPrinters(Collections.singletonList(new PrinterInfo(2, "前台", "127.0.0.1", printer.port, 1)));
        display = Display.getDefault();
        boxes = Ui.answerMessageBoxes(display);
    }

    @AfterClass
    public static void stop() throws Exception {
        server.close();
        printer.close();
    }

    @Test
    public void orderListPagesSearchesAndPrintsFromTheDetailDialog() throws Exception {
        OrderBillShell shell = new OrderBillShell(display);
        shell.open();
        Table table = Ui.find(shell, Table.class).get(0);
        // The list fills asynchronously, so each step waits for the row count: 10 rows for the
        // first page, then 16 once the next page adds 6.
        Ui.until(() -> table.getItemCount() == 10);
        Ui.click(Ui.button(shell, "加载下一页"));
        Ui.until(() -> table.getItemCount() == 16);
        List<String> oldest = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            // Row 15 is the last of the sixteen; its first five columns are cashier, payment type,
            // amount, time and status.
            oldest.add(table.getItem(15).getText(i));
        }
        assertEquals(Arrays.asList("李收银", "微信", "25.50", "2024-03-01 09:30:15", "完成"), oldest);
        // the unpaid order has no outTradeNo: its details still show in full
        List<String> unpaid = new ArrayList<>();
        // setSelection fires no selection event, so the double-click that opens the details is
        // sent with notifyListeners.
        table.setSelection(12);
        // The dialog is recognised by its labels containing the unpaid order's trade number, and
        // its labels are copied out inside the callback.
        Ui.withDialog(() -> table.notifyListeners(SWT.MouseDoubleClick, new Event()),
                dialog -> Ui.labels(dialog).contains("20240303081000004"), dialog -> unpaid.addAll(Ui.labels(dialog)));
        assertTrue(unpaid.contains("2024-03-03 08:10:00"));
        // no third page: the error shows and the list stays; 全部 starts again at page 1
        Ui.click(Ui.button(shell, "加载下一页"));
        // Asking for a third page shows 暂无数据 while the 16 loaded rows stay.
        Ui.until(() -> boxes.contains("暂无数据"));
        assertEquals(16, table.getItemCount());
        Ui.click(Ui.button(shell, "全部"));
        Ui.until(() -> table.getItemCount() == 10);
        Ui.click(Ui.button(shell, "加载下一页"));
        Ui.until(() -> table.getItemCount() == 16);

        Ui.find(shell, Text.class).get(0).setText("20240301101200002");
        Ui.click(Ui.button(shell, "搜索"));
        // Searching one trade number leaves a single row, whose amount column shows 8.00.
        Ui.until(() -> table.getItemCount() == 1);
        assertEquals("8.00", table.getItem(0).getText(2));
        // a status code the list has no text for shows empty, and the ids stay with their rows
        shell.onReturnOrderList(Collections.singletonList(new Gson().fromJson(
                "{\"tradeNo\": \"20240304090000005\", \"payMoney\": 3.0, \"orderStatus\": 50, \"createTime\": \"2024-03-04 09:00:00\"}", OrderInfo.class)));
        // The appended order becomes row 1, after the search result, so onReturnOrderList adds
        // rows instead of replacing them. Status 50 shows as empty text, and orderIds holds its
        // trade number at the same index as the row.
        assertEquals(Arrays.asList("", "20240304090000005"), Arrays.asList(table.getItem(1).getText(4), shell.orderIds.get(1)));

        List<String> details = new ArrayList<>();
        table.setSelection(0);
        Ui.withDialog(() -> table.notifyListeners(SWT.MouseDoubleClick, new Event()),
                dialog -> Ui.labels(dialog).contains("20240301101200002"), dialog -> {
                    details.addAll(Ui.labels(dialog));
                    Ui.click(Ui.button(dialog, "打印小票"));
                });
        // The dialog shows the amount as ￥8.0, while the receipt below shows 8.00元.
        assertTrue(details.containsAll(Arrays.asList("￥8.0", "示例便利店", "张店长", "支付宝", "两瓶水", "2024-03-01 10:12:00")));
        // nextText gives the text of the print job the stub printer received from 打印小票.
        String receipt = printer.nextText();
        assertTrue(receipt.contains("\n示例便利店\n销售单号：20240301101200002\n合计金额：8.00元\n付款方式：支付宝\n"));
        assertTrue(receipt.contains("地址：示例路1号\n"));
        shell.dispose();
    }

    @Test
    public void detailWindowShowsTheOrderAndPrintsItWithTheStoreName() throws Exception {
        OrderDetailShell shell = new OrderDetailShell(display, "20240301093015001");
        shell.open();
        Ui.until(() -> Ui.labels(shell).contains("20240301093015001"));
        assertTrue(Ui.labels(shell).containsAll(Arrays.asList("￥25.5", "示例商贸有限公司", "示例便利店", "李收银", "王营业", "微信",
                "T20240301093015001", "2024-03-01 09:30:15")));
        Ui.click(Ui.button(shell, "打印小票"));
        String receipt = printer.nextText();
        assertTrue(receipt.contains("\n示例便利店\n销售单号：20240301093015001\n合计金额：25.50元\n付款方式：微信\n"));
        // The receipt printed from this window has no address line, although the stored store
        // details include one.
        assertFalse(receipt.contains("地址"));
        shell.dispose();

        // the unpaid order has no outTradeNo: its details still show in full
        OrderDetailShell unpaid = new OrderDetailShell(display, "20240303081000004");
        // The unpaid order's window is checked for its creation time once its trade number has
        // appeared.
        unpaid.open();
        Ui.until(() -> Ui.labels(unpaid).contains("20240303081000004"));
        assertTrue(Ui.labels(unpaid).contains("2024-03-03 08:10:00"));
        unpaid.dispose();
    }
}
