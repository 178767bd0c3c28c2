/*
 * Shows 36.80 in large text on a white, borderless window at the screen's top-left corner. It then
 * runs Tess4jRecognition on its own thread with an AWT Robot and expects the amount to be posted
 * on RxBus with code 1 as 36.8. The test needs a real display to draw on and capture.
 */
package cn.fendatia.common.utils;

import static org.junit.Assert.assertEquals;

import cn.fendatia.rxbus.EventMsg;
import cn.fendatia.rxbus.RxBus;

import io.reactivex.disposables.Disposable;

import java.awt.Robot;
import java.util.concurrent.LinkedBlockingQueue;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;

public class Tess4jRecognitionTest {

    @Test
    public void anAmountShownOnTheScreenIsPosted() throws Exception {
        Display display = new Display();
        Shell shell = new Shell(display, SWT.NO_TRIM);
        shell.setBackground(display.getSystemColor(SWT.COLOR_WHITE));
        Label amount = new Label(shell, SWT.NONE);
        amount.setBackground(display.getSystemColor(SWT.COLOR_WHITE));
        amount.setFont(new Font(display, "DejaVu Sans", 36, SWT.NORMAL));
        amount.setText("36.80");
        amount.setBounds(20, 20, 300, 80);
        shell.setBounds(0, 0, 400, 150);
        shell.open();
        LinkedBlockingQueue<Object> posted = new LinkedBlockingQueue<>();
        Disposable subscription = RxBus.getInstance().register(EventMsg.class).filter(m -> m.getCode() == 1)
                .subscribe(m -> posted.add(m.getData()));
        Tess4jRecognition recognition = new Tess4jRecognition(new Robot());
        new Thread(recognition).start();
        // Pumps SWT events on this thread while waiting, because the window is only painted
        // through readAndDispatch. The loop ends at the first posted event or after 30 seconds.
        for (long end = System.currentTimeMillis() + 30000; posted.isEmpty() && System.currentTimeMillis() < end; ) {
            if (!display.readAndDispatch()) {
                Thread.sleep(20);
            }
        }
        // Stops recognition and releases the subscription and display before asserting, so a
        // failed assertion leaves nothing running.
        recognition.close();
        subscription.dispose();
        display.dispose();
        // poll returns null when nothing was posted, which fails the comparison.
        assertEquals(36.8, posted.poll());
    }
}
