package cn.fendatia.print.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class OrderPrintTest {

    @Test
    public void receiptBytesAreCommandsThenGbkTextTitledWithTheStore() throws Exception {
        byte[] bytes = new OrderPrint("", "", "T1", "2024-05-01 10:00:00", "", 12.5, "张三", 2, "", "", "", "",
                "示例店").printEscPos();
        assertArrayEquals(new byte[] {0x1B, 0x40, 0x1B, 0x32, 0x1B, 0x61, 0, 0x1B, 0x32}, Arrays.copyOf(bytes, 9));
        assertEquals("\n示例店\n销售单号：T1\n合计金额：12.50元\n付款方式：支付宝\n出单时间：2024-05-01 10:00:00\n收银员：张三\n"
                + "--------------------------------感谢您的惠顾，欢迎下次光临\n\n\n",
                new String(bytes, 9, bytes.length - 9, "GBK"));

        String titled = new String(new OrderPrint("本店", "", "T1", "", "", 1.0, "", 3, "", "", "", "", "示例店")
                .printEscPos(), "GBK");
        assertTrue(titled.contains("\n本店\n"));
    }

    @Test
    public void heightIsTheBaseFortyPlusEveryRowTheReceiptDraws() {
        // title, four fixed rows, the cut line, the end text and three blank rows
        assertEquals(370, new OrderPrint("店", "", "T1", "", "", 1.0, "", 2, "", "", "", "").getHeight());
        // a cashier row and an address of two lines (15 characters each) add three rows of 28
        assertEquals(370 + 3 * 28, new OrderPrint("店", "", "T1", "", "示例市示例区示例街示例路一二三四五六七八号", 1.0, "张三", 2,
                "", "", "", "").getHeight());
    }
}
