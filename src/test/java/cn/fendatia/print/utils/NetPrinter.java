/*
 * Listens on a free loopback port with a backlog of 5. A daemon thread accepts one connection at a
 * time, reads it to the end of the stream and queues the bytes as one job, so a job is complete
 * only when the sender closes its socket. next takes jobs in arrival order. close shuts the
 * server, which makes accept throw and ends the thread.
 */
package cn.fendatia.print.utils;

import static org.junit.Assert.assertNotNull;

import java.io.Closeable;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** A network receipt printer on this machine: keeps the bytes each connection sends. */
public class NetPrinter implements Closeable {
    public final int port;
    /**
     * Port 0 lets the system choose, and the constructor copies that choice into port.
     */
    private final ServerSocket server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
    private final LinkedBlockingQueue<byte[]> received = new LinkedBlockingQueue<>();

    public NetPrinter() throws IOException {
        port = server.getLocalPort();
        Thread accept = new Thread(() -> {
            while (true) {
                try (Socket s = server.accept()) {
                    // readAllBytes blocks until the client closes, so a connection left open holds
                    // back later ones.
                    received.add(s.getInputStream().readAllBytes());
                } catch (IOException e) {
                    return;
                }
            }
        });
        accept.setDaemon(true);
        accept.start();
    }

    /** The next print job's bytes, waiting up to 30 seconds. */
    public byte[] next() throws InterruptedException {
        byte[] job = received.poll(30, TimeUnit.SECONDS);
        // Fails the test with this message when no job came within 30 seconds.
        assertNotNull("nothing printed", job);
        return job;
    }

    public String nextText() throws Exception {
        // Decodes the job as GBK before it is compared as text.
        return new String(next(), "GBK");
    }

    @Override
    public void close() throws IOException {
        server.close();
    }
}
