/*
 * Sends receipt data to a list of printers read from the options table, or draws a receipt as a
 * single-page Java print job. printPrintable loads the printer list as JSON and the paper width
 * from PrintDao, then hands both to print. print sends the receipt's ESC/POS bytes to each
 * configured device in list order: a named local print service, a raw TCP socket, or a parallel
 * port. printBytes writes the bytes and closes the stream it is given. print0 takes a different
 * path and renders the receipt as graphics through the default PrinterJob.
 */
package cn.fendatia.print.utils;

import cn.fendatia.common.utils.DateUtil;
import cn.fendatia.common.utils.SerialTool;
import cn.fendatia.db.dao.OptionsDao;
import cn.fendatia.db.dao.PrintDao;
import cn.fendatia.db.model.Options;
import cn.fendatia.db.model.sub.PrinterInfo;
import cn.fendatia.types.DbOptionType;

import com.alibaba.fastjson.JSON;

import gnu.io.ParallelPort;

import java.awt.print.Book;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.PrinterJob;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.print.Doc;
import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.SimpleDoc;
import javax.print.attribute.DocAttributeSet;
import javax.print.attribute.HashDocAttributeSet;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.standard.Chromaticity;
import javax.print.attribute.standard.Copies;
import javax.print.attribute.standard.MediaPrintableArea;
import javax.print.attribute.standard.OrientationRequested;
import javax.print.attribute.standard.PrintQuality;

/**
 * @Description 打印工具
 */
public class PrintUtil {
    // 端口流缓存
    private static Map<String, OutputStream> mCache = new HashMap<>();

    /**
     * 以图形方式打印小票
     *
     * @param pro
     * @return
     */
    public static boolean print0(BasePrintInfo pro) {

        // Builds a one-page Book whose paper is exactly pro's width by height, with the printable
        // area offset by pro's x and y, and prints it through the default PrinterJob. Any
        // exception is printed and returned as false instead of being thrown.
        int height = pro.getHeight();// 最后返回小票真实高度
        int width = pro.getWidth();
        Book book = new Book();// 创建打印对象
        PageFormat pf = new PageFormat();// 创建打印格式类
        pf.setOrientation(PageFormat.PORTRAIT);
        Paper p = new Paper();
        p.setSize(width, height);
        p.setImageableArea(pro.getX(), pro.getY(), width, height);
        pf.setPaper(p);
        // append registers pro as the Printable for this single page, so the job calls pro.print
        // with page index 0.
        book.append(pro, pf);
        PrinterJob job = PrinterJob.getPrinterJob();
        job.setPageable(book);
        try {
            job.setPageable(book);
            job.print();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("================打印出现异常");
            return false;
        }
    }

    public static void main(String[] args) throws Exception {
        // Sample run: builds an order receipt from fixed demo values and sends it to the
        // configured printers.
        OrderPrint pro = new OrderPrint("示例市示例区示例街示例店", "感谢您的惠顾，欢迎下次使用", "1634651324561231542",
                DateUtil.currentDate(), "示例市示例区示例街1号", 0.01, "张三", 2, "收款宝",
                "2号收款码", "李四", "这个订单不需要备注");
        printPrintable(pro);
    }

    /**
     * 打印小票
     *
     * @param pro 小票封装对象
     * @return
     * @throws Exception
     */
    public static boolean printPrintable(BasePrintInfo pro) throws Exception {
        PrintDao printDao = new PrintDao();
        // The printer list is stored as a JSON array of PrinterInfo under the SELECT_PRINTERS
        // option. When that row is missing, the list stays empty and nothing prints, but true is
        // still returned.
        Options options = OptionsDao.getOneByOption_id(DbOptionType.SELECT_PRINTERS.getOption_id());
        List<PrinterInfo> printerInfos2 = new ArrayList<>();
        if (options != null) {
            printerInfos2 = JSON.parseArray(options.getOption_value(), PrinterInfo.class);
        }

        // Exceptions from any printer propagate to the caller, so a return of true only means no
        // printer threw.
        print(printerInfos2, printDao.getPaperWidth(), pro);
        return true;
    }

    /**
     * 打印方法
     *
     * @param printNames 打印机配置对象
     * @param paperWidth 纸宽
     * @param bPrintInfo 小票封装对象
     * @throws Exception
     */
    private static synchronized void print(List<PrinterInfo> printNames, int paperWidth, BasePrintInfo bPrintInfo)
            throws Exception {
        // 获得全部打印机
        PrintService[] printServices = PrintServiceLookup.lookupPrintServices(null, null);
        // Printers are handled in list order. Because print is synchronized on the class,
        // concurrent receipts never interleave bytes on one device. An exception from one printer
        // ends the loop, so printers later in the list receive nothing.
        for (PrinterInfo printerInfo : printNames) {
            switch (printerInfo.getPrinterType()) {
                case 1: {// 打印机
                    // 打印数据
                    for (PrintService printService : printServices) {
                        // Type 1 matches an installed print service by exact name, and only the
                        // first match prints. A name with no match is skipped silently. The raw
                        // bytes go out as AUTOSENSE, so the service decides how to interpret them,
                        // and the printable area is set to paperWidth by 60 mm.
                        if (printerInfo.getPrinterName().equals(printService.getName())) {
                            System.out.println(printService.getName());
                            DocFlavor flavor = DocFlavor.INPUT_STREAM.AUTOSENSE;
                            DocAttributeSet das = new HashDocAttributeSet();
                            HashPrintRequestAttributeSet pras = new HashPrintRequestAttributeSet();
                            // 打印方向
                            pras.add(OrientationRequested.PORTRAIT);
                            // 份数
                            pras.add(new Copies(1));
                            // 打印质量
                            pras.add(PrintQuality.HIGH);
                            // 色彩
                            pras.add(Chromaticity.MONOCHROME);
                            // 区域
                            das.add(new MediaPrintableArea(0, 0, paperWidth, 60, MediaPrintableArea.MM));
                            // printEscPos is called separately for each device, so every printer
                            // gets a freshly built byte array.
                            InputStream inputStream = new ByteArrayInputStream(bPrintInfo.printEscPos());
                            Doc doc = new SimpleDoc(inputStream, flavor, das);
                            DocPrintJob printerJob = printService.createPrintJob();
                            printerJob.print(doc, pras);
                            break;
                        }
                    }
                    break;
                }
                case 2: {// 网络
                    // 指定打印机的IP和端口号,而且是字节流输出
                    Socket socket = new Socket(printerInfo.getPrinterHost(), printerInfo.getPrinterPort());
                    // Closing the socket's output stream inside printBytes also closes the socket,
                    // so the close below repeats it; it also closes the socket when printing fails.
                    try {
                        // Type 2 writes the bytes over a plain TCP connection to the configured
                        // host and port.
                        OutputStream outputStream = socket.getOutputStream();
                        printBytes(outputStream, bPrintInfo.printEscPos());
                    } finally {
                        socket.close();
                    }
                    socket = null;
                    break;
                }
                case 3: {// 并口
                    // Type 3 opens a parallel port through SerialTool, passing host and port as
                    // its parameters. If no port is returned, this printer is skipped without
                    // error.
                    ParallelPort para = SerialTool.openParallelPort(printerInfo.getPrinterHost(),
                            printerInfo.getPrinterPort());
                    if (para != null) {
                        try {
                            OutputStream out = para.getOutputStream();
                            printBytes(out, bPrintInfo.printEscPos());
                        } finally {
                            // The finally block detaches listeners and closes the port even when
                            // writing fails, so the port can be opened again for the next receipt.
                            para.removeEventListener();
                            para.close();
                        }
                        para = null;
                    }
                    break;
                }
                // Printer types other than 1, 2 and 3 are ignored.
                default:
                    break;
            }
        }
    }

    /**
     * 打印字节流
     *
     * @param outputStream 流
     * @param b            字节流数据
     * @throws IOException
     */
    private static void printBytes(OutputStream outputStream, byte[] b) throws IOException {
        // A null stream writes nothing. Otherwise the whole array is written in one call and the
        // stream is closed, so the caller must not reuse it.
        if (outputStream != null) {
            outputStream.write(b);
            outputStream.close();
        }
    }

}
