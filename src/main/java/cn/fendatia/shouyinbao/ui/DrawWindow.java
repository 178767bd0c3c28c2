/*
 * Shows a small always-on-top window that the user drags by pressing in its content area and
 * moving the mouse. The window listens to its own composite: mouseDown records the press point and
 * arms dragging, mouseMove shifts the shell while armed, and mouseUp disarms it. A right-click
 * rebuilds a one-entry context menu that closes the window. The shell field is set in
 * configureShell, which JFace runs before createContents, where the native top-most call needs it.
 */
package cn.fendatia.shouyinbao.ui;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.window.ApplicationWindow;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuDetectEvent;
import org.eclipse.swt.events.MenuDetectListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.internal.win32.OS;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;

public class DrawWindow extends ApplicationWindow implements MouseListener, MouseMoveListener, MenuDetectListener {

    private Composite composite;
    /**
     * True only between a mouseDown and the next mouseUp; mouseMove relocates the shell only while
     * it is set.
     */
    private boolean isDraw = false;
    /**
     * Press point in composite coordinates; each move keeps the pointer at this point of the
     * composite.
     */
    private int xx, yy;
    private Shell shell;
    /** The last right-click menu, disposed when the next one is built. */
    private MenuManager menuManager;

    /**
     * Create the application window.
     */
    public DrawWindow(Shell parentShell) {
        super(parentShell);
        // Replaces the default JFace shell style with SWT.RESIZE alone.
        setShellStyle(SWT.RESIZE);
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setSize(200, 300);
        this.shell = shell;
    }

    @Override
    protected Control createContents(Composite parent) {
        composite = new Composite(parent, SWT.NONE);
        composite.setLayout(new GridLayout());

        GridData gridData = new GridData();
        gridData.verticalAlignment = GridData.FILL;
        gridData.horizontalAlignment = GridData.FILL;
        gridData.grabExcessHorizontalSpace = true;
        gridData.grabExcessVerticalSpace = true;
        composite.setLayoutData(gridData);
        composite.addMouseListener(this);
        composite.addMouseMoveListener(this);
        composite.addMenuDetectListener(this);
        // Keep the window on top of all others (HWND_TOPMOST)
        OS.SetWindowPos(shell.handle, OS.HWND_TOPMOST, 500, 400, 200, 300, 0);
        return composite;
    }

    public static void main(String args[]) {
        DrawWindow window = new DrawWindow(new Shell());
        window.setBlockOnOpen(true);
        window.open();
    }

    @Override
    public void mouseMove(MouseEvent e) {

        if (isDraw) {
            // Event coordinates are relative to the composite, so the offset from the press point
            // is how far the pointer moved: pressed at (10, 20) and moved to (15, 26), the shell
            // shifts by (5, 6), putting the pointer back at (10, 20) in the composite for the next
            // event.
            getShell().setLocation(getShell().getLocation().x + e.x - xx, getShell().getLocation().y + e.y - yy);
        }
    }

    @Override
    public void mouseDoubleClick(MouseEvent e) {

    }

    @Override
    public void mouseDown(MouseEvent e) {
        isDraw = true;
        xx = e.x;
        yy = e.y;
    }

    @Override
    public void mouseUp(MouseEvent e) {
        isDraw = false;
    }

    @Override
    public void menuDetected(MenuDetectEvent e) {
        // Only one menu manager is kept; the earlier one is disposed before a new one replaces it.
        if (menuManager != null) {
            menuManager.dispose();
        }
        MenuManager m = menuManager = new MenuManager();
        m.add(new CloseAction());
        // A new menu is built on every request, and the previous one disposed. MenuDetectEvent
        // coordinates are display-relative, so they can be used directly.
        Menu menu = m.createContextMenu(composite);
        menu.setLocation(e.x, e.y);
        menu.setVisible(true);
    }

    private class CloseAction extends Action {
        public CloseAction() {
            super("Close");
        }

        public void run() {
            // Calls the enclosing window's close; when opened from main, this lets the blocking
            // open return.
            close();
        }
    }
}
