/*
 * Checks that PrintUtil delivers receipts to each kind of printer chosen through OptionsDao: a
 * loopback listener standing in for a network printer, a plain file written as a parallel port,
 * and, where cupsd is installed, a local CUPS queue. The class setup points the database at a
 * fresh temporary path and opens the listeners. With CUPS it also starts the daemon if needed,
 * adds a raw queue forwarding to the local listener and makes it the default; the teardown removes
 * the queue and restores the earlier default. Each test stores its printer selection first, then
 * prints and compares the bytes received with OrderPrint.printEscPos.
 */
package cn.fendatia.print.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.junit.Assume.assumeTrue;

import cn.fendatia.db.dao.OptionsDao;
import cn.fendatia.db.model.sub.PrinterInfo;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Receipts (printPrintable, main and print0) reach network, parallel and local printers. */
public class PrintUtilTest {
    /**
     * Name of the CUPS queue; the local-service test also uses it as the printer name, which is
     * how it shows that print services are matched by name.
     */
    static final String QUEUE = "shouyinbao-test";
    /**
     * Tests that need a print service are skipped through assumeTrue when the daemon binary is
     * absent, so the other tests still run without CUPS.
     */
    static final boolean CUPS = new File("/usr/sbin/cupsd").exists();
    static NetPrinter network, local;
    static String oldDefault;

    /**
     * Merges stderr into stdout so callers see error text too, and reads all output before waitFor
     * so a child that fills its pipe cannot block.
     */
    static String run(String... command) throws Exception {
        Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes());
        p.waitFor();
        return out;
    }

    /** A CUPS raw queue whose socket backend sends each job to a listener here, as the default printer. */
    @BeforeClass
    public static void printers() throws Exception {
        // The file is created only to reserve a unique name and then deleted, so the database
        // starts from an empty path; the property must be set before anything opens OptionsDao.
        File db = File.createTempFile("print", ".db");
        db.delete();
        db.deleteOnExit();
        System.setProperty("shouyinbao.db", db.getPath());
        network = new NetPrinter();
        if (CUPS) {
            // Starts cupsd only when lpstat does not already report a running scheduler, then
            // polls at most 50 times with 200 ms pauses, about ten seconds, until it does.
            if (!run("lpstat", "-r").contains("is running")) {
                new File("/run/cups").mkdirs();
                run("/usr/sbin/cupsd");
                for (int i = 0; i < 50 && !run("lpstat", "-r").contains("is running"); i++) {
                    Thread.sleep(200);
                }
            }
            local = new NetPrinter();
            // The previous default is kept as lpstat prints it, so the teardown can parse the
            // destination name back out.
            oldDefault = run("lpstat", "-d");
            // The raw model passes job bytes unchanged to the socket backend, which is what lets
            // the tests compare exact bytes.
            run("lpadmin", "-p", QUEUE, "-E", "-v", "socket://127.0.0.1:" + local.port, "-m", "raw");
            run("lpadmin", "-d", QUEUE);
        }
    }

    @AfterClass
    public static void removeQueue() throws Exception {
        network.close();
        if (CUPS) {
            run("lpadmin", "-x", QUEUE);
            // When no default was set before, the pattern finds nothing and no default is
            // restored.
            Matcher old = Pattern.compile("destination: (\\S+)").matcher(oldDefault);
            if (old.find()) {
                run("lpadmin", "-d", old.group(1));
            }
            local.close();
        }
    }

    static OrderPrint receipt() {
        return new OrderPrint("本店", "谢谢", "T1", "2024-05-01 10:00:00", "示例路1号", 12.5, "张三", 2, "", "", "", "两瓶水");
    }

    @Test
    public void networkAndParallelPrintersGetTheReceiptBytes() throws Exception {
        File parallel = Files.createTempFile("lp", ".out").toFile();
        parallel.deleteOnExit();
        // One entry addresses the loopback listener by host and port; the other has a file path as
        // its address and port 0, so the parallel-port output lands in a readable temporary file.
        OptionsDao.saveOrUpdateSelectPrinters(Arrays.asList(new PrinterInfo(2, "前台", "127.0.0.1", network.port, 1),
                new PrinterInfo(3, "并口", parallel.getPath(), 0, 1)));
        assertTrue(PrintUtil.printPrintable(receipt()));
        byte[] bytes = receipt().printEscPos();
        assertArrayEquals(bytes, network.next());
        assertArrayEquals(bytes, Files.readAllBytes(parallel.toPath()));
    }

    @Test
    public void aParallelPortThatFailsToWriteIsClosed() throws Exception {
        // Writes to /dev/full fail for lack of space, so printPrintable must throw IOException
        // rather than return.
        OptionsDao.saveOrUpdateSelectPrinters(Collections.singletonList(new PrinterInfo(3, "并口", "/dev/full", 0, 1)));
        try {
            PrintUtil.printPrintable(receipt());
            fail("a full device takes no receipt");
        } catch (IOException expected) {
        }
        // Scans this process's open descriptors on Linux; a link still pointing at the device
        // would mean the failed stream was left open.
        for (File fd : new File("/proc/self/fd").listFiles()) {
            assertFalse(Files.isSymbolicLink(fd.toPath()) && "/dev/full".equals(Files.readSymbolicLink(fd.toPath()).toString()));
        }
    }

    @Test
    public void sampleReceiptGoesToTheSelectedPrinters() throws Exception {
        OptionsDao.saveOrUpdateSelectPrinters(Collections.singletonList(new PrinterInfo(2, "前台", "127.0.0.1", network.port, 1)));
        // main prints a built-in sample receipt to the selected printers; the assertion checks its
        // store title, trade number and amount lines.
        PrintUtil.main(new String[0]);
        String text = network.nextText();
        assertTrue(text.contains("\n示例市示例区示例街示例店\n销售单号：1634651324561231542\n合计金额：0.01元\n"));
    }

    @Test
    public void localPrintServiceIsMatchedByName() throws Exception {
        assumeTrue("cupsd is not installed", CUPS);
        // An empty address with port 0 makes the entry name a local print service, found here by
        // the queue's name.
        OptionsDao.saveOrUpdateSelectPrinters(Collections.singletonList(new PrinterInfo(1, QUEUE, "", 0, 0)));
        PrintUtil.printPrintable(receipt());
        assertArrayEquals(receipt().printEscPos(), local.next());
    }

    @Test
    public void print0DrawsTheReceiptForTheDefaultPrintService() throws Exception {
        assumeTrue("cupsd is not installed", CUPS);
        assertTrue(PrintUtil.print0(receipt()));
        // print0 renders through the default Java print service, so the raw queue passes a
        // PostScript job to the listener, recognised by its header.
        assertEquals("%!PS-Adobe", new String(local.next(), 0, 10));
    }
}
