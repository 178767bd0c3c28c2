/*
 * Runs the cash-register entry window. The cashier types an amount, picks a salesperson from a
 * combo that the presenter fills, adds a remark, and then moves on to payment. The constructor
 * wires the presenter, lays out the widgets with a FormLayout, and then attaches key listeners and
 * the on-screen keypad. Keypad Enter or the confirm button runs disposeAndOpen, which reads the
 * form, closes this shell and starts CashierDetailShell with isSmart false. F10 instead closes the
 * shell and starts SmartPosShell.
 */
package cn.fendatia.shouyinbao.ui;

import cn.fendatia.shouyinbao.bean.SingleCashierDetail;
import cn.fendatia.shouyinbao.bean.Worker;
import cn.fendatia.shouyinbao.ui.contract.CalculatorContract;
import cn.fendatia.shouyinbao.ui.contract.model.CalculatorModel;
import cn.fendatia.shouyinbao.ui.contract.presenter.CalculatorPresenter;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;

/**
 * Acts as the View of CalculatorContract, so the presenter reports back through onReturnSalers and
 * showError.
 */
public class CalculatorShell_V1 extends Shell implements CalculatorContract.View{
    private CalculatorPresenter presenter;

    /**
     * Opens the shell and runs the event loop until it is closed.
     *
     * @param display 显示器
     */
    public static void start(Display display) {
        // Runs its own SWT event loop and returns only after the shell is disposed; an exception
        // from building or dispatching is printed and swallowed, so start simply returns.
        try {
            CalculatorShell_V1 shell = new CalculatorShell_V1(display);
            shell.open();
            shell.layout();
            while (!shell.isDisposed()) {
                if (!display.readAndDispatch()) {
                    display.sleep();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static final String SHELL_NAME = "收银";
    private Text mMoneyText;
    private final Combo mCombo;
    /**
     * Set by onReturnSalers and null until then; disposeAndOpen indexes it with the combo's
     * selection index, so its order must match the combo items.
     */
    private List<Worker> mWorkers;
    private Display mDisplay;
    private FormData fd_text_1;
    private Text remarksText;
    private Label label;

    public CalculatorShell_V1(Display display) {
        super(display, SWT.SHELL_TRIM);
        InterfaceUtil.createMenu(this);
        mDisplay = display;
        presenter = new CalculatorPresenter();
        presenter.initVM(new CalculatorModel(), this);
        presenter.getWorkers();

        FormLayout formLayout = new FormLayout();
        setLayout(formLayout);

        Text text = new Text(this, SWT.BORDER);
        FormData fd_text = new FormData();
        fd_text.top = new FormAttachment(0, 10);
        fd_text.left = new FormAttachment(0, 10);
        // The bottom edge sits at 10% of the shell height, so the amount field grows with the
        // window and the widgets below hang from it.
        fd_text.bottom = new FormAttachment(10, 0);
        fd_text.right = new FormAttachment(100, -10);
        text.setLayoutData(fd_text);
        mMoneyText = text;

        label = new Label(this, SWT.NONE);
        FormData fd_label = new FormData();
        fd_label.top = new FormAttachment(mMoneyText, 16);
        fd_label.left = new FormAttachment(mMoneyText, 0, SWT.LEFT);
        label.setLayoutData(fd_label);
        label.setText("业务员");

        Combo combo = new Combo(this, SWT.NONE);
        FormData fd_combo = new FormData();
        fd_combo.top = new FormAttachment(label, -3, SWT.TOP);
        fd_combo.left = new FormAttachment(label, 6);
        combo.setLayoutData(fd_combo);
        mCombo = combo;

        Text text_1 = new Text(this, SWT.MULTI | SWT.BORDER);
        fd_text_1 = new FormData();
        // The bottom edge is pinned 579 pixels above the shell's bottom; with the 788-pixel height
        // from createContents, that leaves the remarks field ending roughly 209 pixels down, well
        // above the 400-pixel keypad.
        fd_text_1.bottom = new FormAttachment(100, -579);
        fd_text_1.top = new FormAttachment(mCombo, 11);
        fd_text_1.right = new FormAttachment(100, -95);
        remarksText = text_1;
        text_1.setLayoutData(fd_text_1);

        Label label_1 = new Label(this, SWT.NONE);
        // The left side can only attach to label_1 once label_1 exists, so it is set here instead
        // of alongside the other fd_text_1 sides.
        fd_text_1.left = new FormAttachment(label_1, 6);
        FormData fd_label_1 = new FormData();
        fd_label_1.top = new FormAttachment(label, 14);
        fd_label_1.right = new FormAttachment(label, 0, SWT.RIGHT);
        label_1.setLayoutData(fd_label_1);
        label_1.setText("备注");
        // Listeners are attached only after every widget exists, because listenF10 and listenEnter
        // receive the fields directly.
        switchF10Button();
        listenF10(this);
        listenF10(mMoneyText);
        listenF10(mCombo);
        listenF10(remarksText);
        exitButton();
        listenEnter();
        digitKeyboard();
        createContents();
    }

    /**
     * Key events go to the control with focus, so each of the four widgets gets its own listener;
     * F10 on any of them closes this shell and opens SmartPosShell.
     */
    private void listenF10(Widget widget) {
        widget.addListener(SWT.KeyDown, new Listener() {
            public void handleEvent(Event e) {
                if (e.keyCode == SWT.F10) {
                    disposeAndSmartPosShell();
                }
            }
        });
    }

    private void exitButton() {
    }

    private void disposeAndLoginShell() {
        dispose();
        BaseShell.start(mDisplay, new LoginShell(mDisplay));
    }

    private void switchF10Button() {
    }

    private void disposeAndSmartPosShell() {
        dispose();
        BaseShell.start(mDisplay, new SmartPosShell(mDisplay));
    }

    /**
     * Only SWT.KEYPAD_CR, the numeric keypad's Enter, submits; the main Enter key (SWT.CR) is
     * ignored. The combo is not in this list, so Enter pressed there does nothing.
     */
    private void listenEnter() {
        List<Widget> listens = new ArrayList<>();
        listens.add(this);
        listens.add(mMoneyText);
        listens.add(remarksText);

        for (Widget widget : listens) {
            widget.addListener(SWT.KeyDown, new Listener() {
                @Override
                public void handleEvent(Event event) {
                    if (event.keyCode == SWT.KEYPAD_CR) {
                        disposeAndOpen();
                    }
                }
            });
        }
    }

    private void digitKeyboard() {
        String[][] buttonText = {{"0", "00", ".", "确认"}, {"1", "2", "3", "确认"},
                {"4", "5", "6", "删除"}, {"7", "8", "9", "+"}};

        // Rows are built from the bottom up: j=0 fills the last 100 pixels (bottom offset 0, top
        // -100), j=1 the 100 above it, and so on, so "7 8 9 +" ends up on top. Each column is 25%
        // wide: i=0 spans 0–25, i=1 spans 25–50, i=2 spans 50–75 and i=3 spans 75–100.
        for (int j = 0, bottom = 0; j < 4; j++, bottom -= 100) {
            for (int i = 0, right = 0; i < 4; i++) {
                // For j=0 this cell is skipped outright and for j=1 one button fills both cells,
                // so exactly one confirm button exists; right is not advanced, which is harmless
                // because i=3 is the last column.
                if ((j == 0 || j == 1) && i == 3) {
                    // the confirm button spans the last column of the two bottom rows
                    if (j != 0) {
                        Button confirmButton = new Button(this, SWT.NONE);
                        confirmButton.addSelectionListener(new SelectionAdapter() {
                            @Override
                            public void widgetSelected(SelectionEvent e) {
                                disposeAndOpen();
                            }
                        });
                        FormData fd_btnNewButton = new FormData();
                        fd_btnNewButton.left = new FormAttachment(75, 0);
                        fd_btnNewButton.right = new FormAttachment(100, 0);
                        fd_btnNewButton.bottom = new FormAttachment(100, 0);
                        // A top offset of -200 makes the button two 100-pixel rows tall.
                        fd_btnNewButton.top = new FormAttachment(100, -200);
                        confirmButton.setLayoutData(fd_btnNewButton);
                        confirmButton.setText(buttonText[j][i]);
                    }
                    continue;
                }
                Button btnNewButton = new Button(this, SWT.NONE);
                FormData fd_btnNewButton = new FormData();
                fd_btnNewButton.left = new FormAttachment(right, 0);
                right += 25;
                fd_btnNewButton.right = new FormAttachment(right, 0);
                fd_btnNewButton.bottom = new FormAttachment(100, bottom);
                fd_btnNewButton.top = new FormAttachment(100, bottom - 100);
                btnNewButton.setLayoutData(fd_btnNewButton);
                btnNewButton.setText(buttonText[j][i]);

                btnNewButton.addSelectionListener(new SelectionAdapter() {
                    @Override
                    public void widgetSelected(SelectionEvent e) {
                        // The digit, delete and plus buttons only print their label; they do not
                        // change mMoneyText.
                        Button button = (Button) e.widget;
                        String b = button.getText();
                        System.out.println("widgetSelected: " + b);
                    }
                });
            }
        }
    }

    /**
     * Reads the worker id, amount and remark before calling dispose, since disposed widgets can't
     * be read. With no combo selection the worker id stays null, and a non-numeric amount returns
     * silently with the shell still open. Example: amount "12.5", no worker and remark "x" give
     * SingleCashierDetail("x", null, 12.5).
     */
    private void disposeAndOpen() {
        Long shopWorkerUserId = null;
        if (mCombo.getSelectionIndex() >= 0) {
            shopWorkerUserId = mWorkers.get(mCombo.getSelectionIndex()).getShopWorkerUserId();
        }
        if (isDouble(mMoneyText.getText())) {
            double money = Double.parseDouble(mMoneyText.getText());
            String text = remarksText.getText();
            dispose();
            SingleCashierDetail singleCashierDetail = new SingleCashierDetail(text, shopWorkerUserId, money);
            BaseShell.start(mDisplay, new CashierDetailShell(mDisplay, singleCashierDetail, false));
        } else {
            return;
        }
    }

    /**
     * 判断字符串是否为double型数值
     */
    private boolean isDouble(String str) {
        if (str == null || "".equals(str)) {
            return false;
        }
        // The regex allows only an optional sign followed by digits and dots, which rejects forms
        // parseDouble would accept such as "1e3" or "NaN". parseDouble then rejects what the regex
        // lets through, such as "." or "1.2.3". "-5" passes both checks.
        Pattern pattern = Pattern.compile("^[-+]?[.\\d]*$");
        if (!pattern.matcher(str).matches()) {
            return false;
        }
        try {
            Double.parseDouble(str);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Create contents of the shell.
     */
    protected void createContents() {
        setText(SHELL_NAME);
        // Runs last in the constructor, so the title and the 497x788 size are in place before
        // start opens the shell.
        setSize(497, 788);

    }

    @Override
    protected void checkSubclass() {
        // Disable the check that prevents subclassing of SWT components
    }

    /**
     * Inserts each full name at index i, so combo item i and mWorkers element i are the same
     * worker. The combo is not cleared first, so this expects a single call per shell.
     */
    @Override
    public void onReturnSalers(List<Worker> workers) {
        mWorkers = workers;
        int size = workers.size();
        for (int i = 0; i < size; i++) {
            mCombo.add(workers.get(i).getFullName(), i);
        }
        System.out.println(size);
    }

    @Override
    public Shell provideParent() {
        return null;
    }

    @Override
    public void showError(String message) {
        // The OK/Cancel result is never read; either button just closes the box.
        MessageBox messageBox = new MessageBox(CalculatorShell_V1.this.getShell(), SWT.OK | SWT.CANCEL | SWT.ICON_WARNING);
        messageBox.setMessage(message);
        messageBox.open();
    }
}
