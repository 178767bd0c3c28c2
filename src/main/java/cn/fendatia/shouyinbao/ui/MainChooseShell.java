/*
 * Shows a start menu of three large buttons stacked at y 47, 112 and 182; each one disposes this
 * shell and starts the cashier, bill or settings shell through BaseShell.start. The constructor
 * adds the buttons first and calls createContents last, which sets the title and the 320 by 300
 * size and centers the shell.
 */
package cn.fendatia.shouyinbao.ui;

import cn.fendatia.shouyinbao.utils.SwtUIutils;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.wb.swt.SWTResourceManager;

public class MainChooseShell extends Shell {
    /**
     * Kept in a field because the button handlers start the next shell after dispose(), when this
     * shell can no longer report its display.
     */
    Display mDisplay;
    public MainChooseShell(Display display) {
        super(display, SWT.CLOSE | SWT.MIN | SWT.TITLE);
        mDisplay = display;
        cashier ();
        bill();
        setting();
        createContents();
    }
    private void setting() {
        Button setting = new Button(this, SWT.NONE);
        setting.setFont(SWTResourceManager.getFont("微软雅黑", 18, SWT.NORMAL));
        setting.setBounds(47, 182, 217, 43);
        setting.setText("设置");
        setting.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                dispose();
                BaseShell.start(mDisplay, new SettingShell(mDisplay));
            }

        });

    }

    private void bill() {
        Button bill = new Button(this, SWT.NONE);
        bill.setFont(SWTResourceManager.getFont("微软雅黑", 18, SWT.NORMAL));
        bill.setBounds(47, 112, 217, 43);
        bill.setText("账单");
        bill.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                dispose();
                BaseShell.start(mDisplay, new OrderBillShell(mDisplay));
            }

        });
    }

    private void cashier () {
        Button cashier = new Button(this, SWT.NONE);
        cashier.setFont(SWTResourceManager.getFont("微软雅黑", 18, SWT.NORMAL));
        cashier.setBounds(47, 47, 217, 43);
        cashier.setText("收银");
        cashier.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                dispose();
                BaseShell.start(mDisplay, new CalculatorShell(mDisplay));
            }

        });


    }



    protected void createContents() {
        setText("网付收银");
        // The buttons span x 47 to 264 and y 47 to 225, which fits inside this 320 by 300 outer
        // size.
        setSize(320, 300);
        SwtUIutils.center(this);
    }

    @Override
    protected void checkSubclass() {
        // Disable the check that prevents subclassing of SWT components
    }
}
