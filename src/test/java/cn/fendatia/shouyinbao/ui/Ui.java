/*
 * Test helpers that drive SWT screens from the test's own thread, which must be the thread that
 * owns the Display, since Display.getCurrent is null on any other thread. until pumps events while
 * it polls a condition. answerMessageBoxes and withDialog each install a timerExec runnable that
 * reschedules itself, because a modal dialog runs its own event loop and blocks the calling code,
 * so only timer callbacks can act while the dialog is open. find walks the widget tree, and
 * button, labels and click build on it. field reads private state by reflection.
 */
package cn.fendatia.shouyinbao.ui;

import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Predicate;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Widget;

/** Drives screens in tests on the UI thread: waits, finds widgets, answers dialogs. */
public class Ui {

    /** Runs the event loop until done, at most 15 seconds. */
    public static void until(BooleanSupplier done) throws InterruptedException {
        Display display = Display.getCurrent();
        // The deadline is fixed once, at the call. The condition is checked before each dispatch,
        // so a condition that is already true returns at once without running any events.
        for (long end = System.currentTimeMillis() + 15000; !done.getAsBoolean(); ) {
            // The failed assertion throws AssertionError out of the loop, so the test fails
            // instead of hanging.
            assertTrue("timed out", System.currentTimeMillis() < end);
            // readAndDispatch returns false when the queue is empty, and the 10 ms sleep then
            // avoids a busy spin. Queued events are handled back to back with no sleep.
            if (!display.readAndDispatch()) {
                Thread.sleep(10);
            }
        }
    }

    /**
     * Message boxes run their own loop and block the caller until answered: from now on each one
     * is answered with Esc, and its message is added to the returned list.
     */
    public static List<String> answerMessageBoxes(Display display) {
        // Timer callbacks on the UI thread fill this list later, so the caller sees messages
        // appear in it as the boxes are dismissed.
        List<String> messages = new ArrayList<>();
        // The runnable reschedules itself every 100 ms and never stops, so it stays active for the
        // rest of the display's life.
        display.timerExec(100, new Runnable() {
            // box is the last box that got an Esc and pressed is when it got it; together they
            // keep one box's message from being recorded twice.
            Object box;
            long pressed;

            @Override
            public void run() {
                // Only a MessageBox found under this display data key is answered; any other
                // value, null included, is left alone.
                Object open = display.getData("org.eclipse.swt.internal.gtk.getModalDialog");
                // A new box is answered at once. The same box still open more than 2000 ms later
                // gets Esc again without a second message: for example, Esc at 0 ms and the box
                // still open at 2100 ms gives one more press.
                if (open instanceof MessageBox && (open != box || System.currentTimeMillis() - pressed > 2000)) {
                    if (open != box) {
                        messages.add(((MessageBox) open).getMessage());
                    }
                    box = open;
                    pressed = System.currentTimeMillis();
                    // display.post queues key events as if typed, so both a press and a release
                    // are sent.
                    for (int type : new int[] {SWT.KeyDown, SWT.KeyUp}) {
                        Event key = new Event();
                        key.type = type;
                        key.keyCode = SWT.ESC;
                        key.character = SWT.ESC;
                        display.post(key);
                    }
                }
                // Rescheduling sits outside the if, so polling goes on whether or not a box was
                // found.
                display.timerExec(100, this);
            }
        });
        return messages;
    }

    /**
     * Runs open, which blocks while its dialog is up; a child shell passing ready on two polls in a
     * row (so open has reached its loop) is used, then closed.
     */
    public static void withDialog(Runnable open, Predicate<Shell> ready, Consumer<Shell> use) {
        Display display = Display.getCurrent();
        // The deadline is fixed before open runs, so the time spent blocked inside open counts
        // toward it.
        long end = System.currentTimeMillis() + 15000;
        // The timer has to be set before open.run, because open does not return until its dialog
        // closes.
        display.timerExec(100, new Runnable() {
            Shell seen;

            @Override
            public void run() {
                for (Shell shell : display.getShells()) {
                    // Example: the poll at 100 ms stores a ready child shell in seen, and the poll
                    // at 200 ms finds the same shell and takes the else branch. A different shell
                    // that passes ready first replaces seen and restarts the wait.
                    if (shell.getParent() != null && shell.isVisible() && ready.test(shell) && shell != seen) {
                        seen = shell;
                    } else if (shell == seen) {
                        // The finally block disposes the shell even when use throws, so the dialog
                        // still closes and open can return; the exception still leaves the
                        // callback.
                        try {
                            use.accept(shell);
                        } finally {
                            if (!shell.isDisposed()) {
                                shell.dispose();
                            }
                        }
                        // Returning skips the reschedule, so each call handles at most one dialog.
                        return;
                    }
                }
                if (System.currentTimeMillis() < end) {
                    display.timerExec(100, this);
                } else {
                    // After the deadline every child shell is disposed and use is never called, so
                    // a dialog that never passed ready does not stay open.
                    for (Shell shell : display.getShells()) {
                        if (shell.getParent() != null) {
                            shell.dispose();
                        }
                    }
                }
            }
        });
        open.run();
    }

    /**
     * The search is depth-first, with each parent before its children. The root itself is not
     * tested, and a Composite that matches type is both added and searched.
     */
    public static <T extends Control> List<T> find(Composite root, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Control child : root.getChildren()) {
            if (type.isInstance(child)) {
                found.add(type.cast(child));
            }
            if (child instanceof Composite) {
                found.addAll(find((Composite) child, type));
            }
        }
        return found;
    }

    /**
     * The text must match exactly. This returns the first match in find order, or null when no
     * button matches.
     */
    public static Button button(Composite root, String text) {
        return find(root, Button.class).stream().filter(b -> b.getText().equals(text)).findFirst().orElse(null);
    }

    public static List<String> labels(Composite root) {
        List<String> texts = new ArrayList<>();
        find(root, Label.class).forEach(l -> texts.add(l.getText()));
        return texts;
    }

    /**
     * Selection is sent straight to the widget's listeners with an empty Event and no OS input, so
     * widget state such as a check button's selection is not changed.
     */
    public static void click(Widget widget) {
        widget.notifyListeners(SWT.Selection, new Event());
    }

    /**
     * Only fields declared on the owner's own class are found, not inherited ones, and
     * NoSuchFieldException is thrown otherwise. The cast to T is unchecked, so a wrong T fails
     * only where the result is used.
     */
    @SuppressWarnings("unchecked")
    public static <T> T field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(owner);
    }
}
