// Stand-in for RXTX's gnu.io.ParallelPort (nrjavaserial has serial ports only): writes to the
// parallel port's device file, e.g. /dev/lp0.
package gnu.io;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ParallelPort {
    private final OutputStream out;

    public ParallelPort(String device) throws IOException {
        out = new FileOutputStream(device);
    }

    public OutputStream getOutputStream() {
        return out;
    }

    public void removeEventListener() {
        // no listener is ever added to a device file
    }

    public void close() {
        try {
            out.close();
        } catch (IOException ignored) {
        }
    }
}
