package cn.fendatia.shouyinbao.ui;

import static org.junit.Assert.assertTrue;

import java.util.function.Predicate;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.BeforeClass;
import org.junit.Test;

/** Screens nothing else opens (start chooser, earlier calculator, draggable window) still open. */
public class ScreensTest {

    @BeforeClass
    public static void localServer() {
        // the salesperson request of CalculatorShell_V1 is refused at once on this machine
        System.setProperty("shouyinbao.server", "http://127.0.0.1:9/");
    }

    /**
     * Runs start; its event loop polls for a visible matching shell and, one poll after seeing it
     * (so open() has returned), closes every shell.
     */
    public static void assertOpens(Predicate<Shell> match, Runnable start) {
        final boolean[] seen = new boolean[1];
        final Display display = Display.getDefault();
        display.timerExec(300, new Runnable() {
            int polls;

            @Override
            public void run() {
                if (seen[0] || ++polls > 100) {
                    Shell[] shells = display.getShells();
                    for (int i = shells.length - 1; i >= 0; i--) {
                        shells[i].dispose();
                    }
                    return;
                }
                for (Shell shell : display.getShells()) {
                    seen[0] |= shell.isVisible() && match.test(shell);
                }
                display.timerExec(300, this);
            }
        });
        start.run();
        assertTrue(seen[0]);
    }

    @Test
    public void mainChooseShellOpens() {
        Display display = Display.getDefault();
        assertOpens(s -> s instanceof MainChooseShell, () -> BaseShell.start(display, new MainChooseShell(display)));
    }

    @Test
    public void calculatorShellV1Opens() {
        assertOpens(s -> s instanceof CalculatorShell_V1, () -> CalculatorShell_V1.start(Display.getDefault()));
    }

    @Test
    public void drawWindowOpens() {
        assertOpens(s -> s.getParent() != null, () -> DrawWindow.main(new String[0]));
    }
}
