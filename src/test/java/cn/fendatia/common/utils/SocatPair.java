/*
 * Starts one socat process that links two pty symlinks in dir, named name0 and name1, and waits
 * for both to appear. read collects bytes against a deadline, and close kills the process.
 */
package cn.fendatia.common.utils;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

/** Two linked pseudo-terminals made by socat: what is written to one end is read at the other. */
public class SocatPair implements Closeable {
    public final String end, otherEnd;
    private final Process socat;

    public SocatPair(File dir, String name) throws Exception {
        end = new File(dir, name + "0").getPath();
        otherEnd = new File(dir, name + "1").getPath();
        // raw with echo off so bytes pass through untouched and are not echoed back to the writer.
        // socat's own output and errors are discarded.
        socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + end, "pty,raw,echo=0,link=" + otherEnd)
                .redirectOutput(ProcessBuilder.Redirect.DISCARD).redirectErrorStream(true).start();
        // Polls at most 100 times, 50 ms apart (about 5 seconds). The constructor returns even if
        // the links never appear.
        for (int i = 0; i < 100 && !(new File(end).exists() && new File(otherEnd).exists()); i++) {
            Thread.sleep(50);
        }
    }

    /** Reads n bytes, or what came within 5 seconds. */
    public static byte[] read(InputStream in, int n) throws IOException, InterruptedException {
        byte[] got = new byte[n];
        int count = 0;
        // Checks available() instead of blocking in read, so the 5-second deadline holds even when
        // no byte ever arrives.
        for (long end = System.currentTimeMillis() + 5000; count < n && System.currentTimeMillis() < end; ) {
            if (in.available() > 0) {
                count += in.read(got, count, n - count);
            } else {
                Thread.sleep(20);
            }
        }
        // Trims the array to the bytes actually read, so a shorter result means the deadline
        // passed first.
        return Arrays.copyOf(got, count);
    }

    @Override
    public void close() {
        socat.destroy();
    }
}
