/*
 * Runs a cashier amount-entry window: a numeric keypad, a salesperson drop-down and a remarks box
 * sit under a large amount label. Amounts arrive from keypad clicks, KeyDown handlers, global
 * hotkeys, or RxBus messages with code 1 posted by the serial-port or screen-recognition reader.
 * Amount input ends in inputNumber or readMoney, both of which rewrite priceLabel. Confirming a
 * positive amount disposes this shell and opens CashierDetailShell with the remarks, chosen worker
 * id and amount; switching, by button, F10 or global hotkey, disposes it and opens SmartPosShell.
 * The constructor builds the widgets and then calls createContents, which registers hotkeys,
 * subscribes to RxBus, starts a reader, opens the OrderHandler socket and asks the presenter for
 * workers; dispose releases these.
 */
package cn.fendatia.shouyinbao.ui;

import cn.fendatia.common.utils.ServialPortInterception;
import cn.fendatia.common.utils.Tess4jRecognition;
import cn.fendatia.db.dao.KeyMapDao;
import cn.fendatia.db.dao.OptionsDao;
import cn.fendatia.db.model.Options;
import cn.fendatia.rxbus.EventMsg;
import cn.fendatia.rxbus.EventSubscriber;
import cn.fendatia.rxbus.RxBus;
import cn.fendatia.shouyinbao.bean.SingleCashierDetail;
import cn.fendatia.shouyinbao.bean.Worker;
import cn.fendatia.shouyinbao.ui.contract.CalculatorContract;
import cn.fendatia.shouyinbao.ui.contract.model.CalculatorModel;
import cn.fendatia.shouyinbao.ui.contract.presenter.CalculatorPresenter;
import cn.fendatia.shouyinbao.utils.MoneyCalcUtils;
import cn.fendatia.shouyinbao.utils.OrderHandler;
import cn.fendatia.shouyinbao.utils.SwtUIutils;
import cn.fendatia.types.DbOptionType;
import cn.fendatia.types.SwtKeyCodeType;

import com.melloware.jintellitype.HotkeyListener;
import com.melloware.jintellitype.JIntellitype;

import io.reactivex.disposables.Disposable;

import java.awt.AWTException;
import java.awt.Robot;
import java.util.List;

import org.apache.http.util.TextUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.wb.swt.SWTResourceManager;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 计算机键盘式样
 */
public class CalculatorShell extends Shell implements CalculatorContract.View {

    private Logger log = LoggerFactory.getLogger(CalculatorShell.class);

    /**
     * Window title, applied in createContents.
     */
    public static final String SHELL_NAME = "收银";
    private Text remarksText;
    /**
     * Wired to a CalculatorModel and this view in the constructor; onDestroy is called from
     * dispose.
     */
    private CalculatorPresenter presenter;
    /**
     * Item i is added at index i in onReturnSalers, so a selection index can be used directly as
     * an index into mWorkers.
     */
    private final Combo mCombo;
    /**
     * Stays null until the presenter calls onReturnSalers.
     */
    private List<Worker> mWorkers;
    /**
     * Holds the amount as text; gray "0.00" marks the empty state, and black marks an entered
     * amount.
     */
    private Label priceLabel;
    private static CalculatorShell shell = null;
    private Display mDisplay;
    private Label label;
    private Composite composite;
    private Button button_9;
    private Button button_switch;
    private Button button_4;
    private Button button_1;
    private Button button_0;
    private Button button_5;
    private Button button_6;
    private Button button_del;
    private Button button_2;
    private Button button_3;
    private Button button_enter;
    private Button button_00;
    private Button button_dot;
    private Button button_7;
    private Button button_8;
    private Composite composite_1;
    private Composite composite_2;

    /**
     * Created in createContents, and its socket is closed in dispose.
     */
    private OrderHandler orderHandler;

    /**
     * Non-null only after registerSerialPort has found both port options; the
     * FUNC_READ_GUEST_DISPLAY hotkey and dispose both check for null.
     */
    ServialPortInterception sp;

    /**
     * Subscription made in subscribeMoneyRecognition and disposed in unRegisterSerialPort.
     */
    Disposable disposable;
    /**
     * Set only when the recognition option selects image recognition and the Robot could be
     * created.
     */
    Tess4jRecognition tess4jRecognition;

    /**
     * Global hotkey ids; they must differ from one another and from the digit char ids, or
     * onHotKey cannot tell the keys apart.
     */
    private static final int FUNC_ACTIVE = 1000;//激活
    private static final int FUNC_READ_GUEST_DISPLAY = 1001;//读取内容
    private static final int FUNC_SWITCH_WINDOW = 1002;//切换窗口

    //构造
    public CalculatorShell(Display display) {
        // No SWT.RESIZE style, so the window keeps the fixed size that the absolute bounds below
        // are laid out for.
        super(display, SWT.CLOSE | SWT.MIN | SWT.TITLE);

        this.mDisplay = display;

        InterfaceUtil.createMenu(this);

        //初始化控制器
        presenter = new CalculatorPresenter();
        //V与M建立联系,
        presenter.initVM(new CalculatorModel(), this);

        // With no layout, every child must be placed with setBounds in pixel coordinates.
        this.setLayout(null);

        composite = new Composite(this, SWT.NONE);
        composite.setBounds(22, 188, 338, 244);

        button_7 = new Button(composite, SWT.NONE);
        // The keypad grid uses columns at x 0, 86, 172 and 258 (80 wide plus a 6 px gap) and rows
        // at y 10, 67, 124 and 181 (51 high plus a 6 px gap).
        keyb(button_7, "7", 0, 10, 80, 51);

        button_4 = new Button(composite, SWT.NONE);
        keyb(button_4, "4", 0, 67, 80, 51);

        button_1 = new Button(composite, SWT.NONE);
        keyb(button_1, "1", 0, 124, 80, 51);

        button_0 = new Button(composite, SWT.NONE);
        keyb(button_0, "0", 0, 181, 80, 51);

        button_8 = new Button(composite, SWT.NONE);
        keyb(button_8, "8", 86, 10, 80, 51);

        button_5 = new Button(composite, SWT.NONE);
        keyb(button_5, "5", 86, 67, 80, 51);

        button_2 = new Button(composite, SWT.NONE);
        keyb(button_2, "2", 86, 124, 80, 51);

        button_00 = new Button(composite, SWT.NONE);
        keyb(button_00, "00", 86, 181, 80, 51);

        button_9 = new Button(composite, SWT.NONE);
        keyb(button_9, "9", 172, 10, 80, 51);

        button_6 = new Button(composite, SWT.NONE);
        keyb(button_6, "6", 172, 67, 80, 51);

        button_3 = new Button(composite, SWT.NONE);
        keyb(button_3, "3", 172, 124, 80, 51);

        button_dot = new Button(composite, SWT.NONE);
        keyb(button_dot, ".", 172, 181, 80, 51);

        button_del = new Button(composite, SWT.NONE);
        // "<" calls cleanPrice, which resets the whole amount rather than removing one character.
        keyb(button_del, "<", 258, 67, 80, 51);

        button_switch = new Button(composite, SWT.NONE);
        keyb(button_switch, "切换", 258, 10, 80, 51);

        button_enter = new Button(composite, SWT.NONE);
        // Height 108 = 51 + 6 + 51, so the confirm key spans the bottom two rows.
        keyb(button_enter, "确认", 258, 124, 80, 108);

        composite_1 = new Composite(this, SWT.NONE);
        composite_1.setBounds(0, 87, 383, 95);

        label = new Label(composite_1, SWT.NONE);
        label.setBounds(10, 10, 36, 17);
        label.setText("业务员");

        // Read-only, so only list entries can be chosen; the selection index is -1 until the user
        // picks one.
        mCombo = new Combo(composite_1, SWT.READ_ONLY);
        mCombo.setBounds(52, 7, 88, 25);

        Label label_1 = new Label(composite_1, SWT.NONE);
        label_1.setBounds(20, 33, 24, 17);
        label_1.setText("备注");

        remarksText = new Text(composite_1, SWT.BORDER | SWT.MULTI);
        remarksText.setBounds(52, 38, 305, 47);

        composite_2 = new Composite(this, SWT.NONE);
        composite_2.setBounds(10, 0, 363, 81);

        priceLabel = new Label(composite_2, SWT.NONE);
        // A click on the amount forces focus onto mCombo, whose listenPrice and listenSwitch
        // handlers then receive typed keys.
        priceLabel.addMouseListener(new MouseListener() {

            @Override
            public void mouseUp(MouseEvent arg0) {
            }

            @Override
            public void mouseDown(MouseEvent arg0) {
                mCombo.forceFocus();
            }

            @Override
            public void mouseDoubleClick(MouseEvent arg0) {
            }
        });

        priceLabel.setForeground(SWTResourceManager.getColor(SWT.COLOR_GRAY));
        priceLabel.setBounds(0, 10, 353, 61);
        priceLabel.setFont(SWTResourceManager.getFont("微软雅黑", 32, SWT.NORMAL));
        priceLabel.setAlignment(SWT.RIGHT);
        // Starts in the same gray "0.00" state that cleanPrice restores.
        priceLabel.setText("0.00");

        //退出按钮
        exitButton();
        //创建窗体
        createContents();
        // Runs after createContents, so the key handlers are attached once the window contents
        // exist.
        listen();
    }


    /**
     * Styles and places one keypad button, then dispatches its clicks by the button's text, so
     * changing a label's text also changes what the button does.
     */
    public void keyb(Button button, String value, int x, int y, int width, int height) {
        button.setFont(SWTResourceManager.getFont("微软雅黑", 18, SWT.NORMAL));
        button.setText(value);
        button.setBounds(x, y, width, height);
        button.addSelectionListener(new SelectionListener() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                log.debug("widgetSelected");
                Button button = (Button) e.getSource();
                String bText = button.getText();
                // The checks are independent ifs, but a button's text matches at most one of them.
                if (bText.equals("1") || bText.equals("2") || bText.equals("3") || bText.equals("4") || bText.equals("5")
                        || bText.equals("6") || bText.equals("7") || bText.equals("8") || bText.equals("9") || bText.equals("0") || bText.equals("00") || bText.equals(".")) {

                    inputNumber(bText);
                }
                if (bText.equals("切换")) {
                    disposeAndSmartPosShell();
                }
                if (bText.equals("确认")) {
                    disposeAndOpenCashier();
                }

                if (bText.equals("<")) {
                    cleanPrice();
                }
            }

            @Override
            public void widgetDefaultSelected(SelectionEvent arg0) {
                log.debug("widgetDefaultSelected");
            }
        });

        // Lets typed digits, Backspace/Delete and Enter keep working while a keypad button holds
        // focus.
        listenPrice(button);
        // GTK would click the focused button on Return; the key goes to listenPrice instead
        button.addListener(SWT.Traverse, e -> {
            if (e.detail == SWT.TRAVERSE_RETURN) e.doit = false;
        });

    }

    /**
     * Attaches F10 and amount-key handlers to the shell, the label, the combo and the three
     * composites; buttons receive theirs in keyb, and remarksText receives none, so typing a
     * remark leaves the amount untouched.
     */
    private void listen() {

        //切换到刷卡窗体
        listenSwitch(CalculatorShell.this);
        listenSwitch(priceLabel);
        listenSwitch(mCombo);

        //实现键盘输入数字
        listenPrice(CalculatorShell.this);
        listenPrice(priceLabel);
        listenPrice(mCombo);
        listenPrice(composite_2);
        listenPrice(composite);
        listenPrice(composite_1);
    }

    /**
     * 快捷键切换到刷卡板面
     */
    private void listenSwitch(Widget widget) {

        // Only F10 is handled; other keys fall through to any other KeyDown listeners on the same
        // widget.
        widget.addListener(SWT.KeyDown, new Listener() {

            @Override
            public void handleEvent(Event e) {

                if (e.keyCode == SWT.F10) {
                    disposeAndSmartPosShell();
                }
            }
        });
    }

    private void listenPrice(Widget widget) {

        // Runs three independent checks per key: amount characters go to inputNumber, Backspace or
        // Delete clears the amount, and either Enter key confirms.
        widget.addListener(SWT.KeyDown, new Listener() {

            @Override
            public void handleEvent(Event e) {

                log.debug("{}",e.keyCode);

                // SwtKeyCodeType decides which key codes count as amount input and which character
                // each one yields.
                if (SwtKeyCodeType.isComposeNumber(e.keyCode)) {

                    String newChar = SwtKeyCodeType.keyValue(e.keyCode);

                    inputNumber(newChar);
                }
                // 退格键或删除键，清空
                if (SWT.BS == e.keyCode || SWT.DEL == e.keyCode) {
                    cleanPrice();
                }

                if (e.keyCode == SWT.KEYPAD_CR || e.keyCode == SWT.CR) {
                    disposeAndOpenCashier();
                }
            }
        });
    }

    /**
     * Public entry point for keypad buttons, key handlers and digit hotkeys;
     * MoneyCalcUtils.inputValue combines the current text with the new character, and the result
     * is shown in black as an entered amount.
     */
    public void inputNumber(String newChar) {

        String oldV = priceLabel.getText();

        String value = MoneyCalcUtils.inputValue(oldV, newChar);

        priceLabel.setText(value);
        priceLabel.setForeground(SWTResourceManager.getColor(SWT.COLOR_BLACK));
    }

    private void disposeAndOpenCashier() {

        // Remains null when no salesperson is selected, and is passed on as null.
        Long shopWorkerUserId = null;
        if (mCombo.getSelectionIndex() >= 0) {
            // Depends on the combo items and mWorkers sharing the same order, as set up in
            // onReturnSalers.
            shopWorkerUserId = mWorkers.get(mCombo.getSelectionIndex()).getShopWorkerUserId();
        }

        String oldV = priceLabel.getText();
        Double money = MoneyCalcUtils.getMoney(oldV);

        // A zero or negative amount leaves the window open and does nothing further.
        if (money <= 0) {
            return;
        }

        // The remarks, worker id and amount are all read before dispose, because a disposed SWT
        // widget throws on access.
        String text = remarksText.getText();
        ///销毁自己
        this.dispose();
        //订单详情
        SingleCashierDetail singleCashierDetail = new SingleCashierDetail(text, shopWorkerUserId, money);
        // The next shell is started only after this one is disposed, so its hotkeys and readers
        // have already been released.
        BaseShell.start(mDisplay, new CashierDetailShell(mDisplay, singleCashierDetail, false));
    }

    /**
     * Restores the empty gray "0.00" state; used by the "<" button and by the Backspace and Delete
     * keys.
     */
    protected void cleanPrice() {
        priceLabel.setText("0.00");
        priceLabel.setForeground(SWTResourceManager.getColor(SWT.COLOR_GRAY));
    }

    @Override
    public void close() {
        // Each unregister has its own try, so a failure on the first does not skip the second.
        try {

            JIntellitype.getInstance().unregisterHotKey(FUNC_ACTIVE);

        } catch (Exception e) {
            e.printStackTrace();
        }

        try {

            JIntellitype.getInstance().unregisterHotKey(FUNC_READ_GUEST_DISPLAY);

        } catch (Exception e) {
            e.printStackTrace();
        }

        super.close();
    }

    @Override
    public void dispose() {
        // After the window is gone, this stops whichever reader was started, ends the RxBus
        // subscription, drops the global hotkeys and listener, detaches the presenter and closes
        // the order socket.
        super.dispose();
        // Null checks are needed because setMoneyRecognition starts at most one reader, and
        // possibly none.
        if (sp != null) {
            sp.close();
        }
        if (tess4jRecognition != null) {
            tess4jRecognition.close();
        }
        unRegisterSerialPort();

        removeGlobalListener();
        //解绑控制器
        presenter.onDestroy();
        orderHandler.closeSocket();
    }

    private void exitButton() {

    }

    /**
     * Follows the same dispose-then-start order as the other window transitions.
     */
    private void disposeAndLoginShell() {
        this.dispose();
        BaseShell.start(mDisplay, new LoginShell(mDisplay));
    }

    private void disposeAndSmartPosShell() {
        this.dispose();
        BaseShell.start(mDisplay, new SmartPosShell(mDisplay));
    }

    /**
     * Create contents of the window.
     */
    protected void createContents() {
        // Size 389x472 fits the keypad, which ends at y 188 + 244 = 432.
        this.setText(SHELL_NAME);
        this.setSize(389, 472);
        SwtUIutils.center(this);

        // Hotkeys are registered first; the RxBus subscription is made before setMoneyRecognition
        // starts a reader thread, so a subscriber exists when that thread begins posting.
        globalListener();
        subscribeMoneyRecognition();
        setMoneyRecognition();
        orderHandler = new OrderHandler(this.mDisplay, this);
        orderHandler.initSocket();

        //获取业务员
        presenter.getWorkers();

    }

    /**
     * SWT's Shell.checkSubclass rejects subclasses; this empty override lets CalculatorShell
     * extend Shell.
     */
    protected void checkSubclass() {
    }

    @Override
    public void onReturnSalers(List<Worker> workers) {

        // Stored even if the combo is already disposed, so mWorkers and the combo indexes stay
        // aligned.
        mWorkers = workers;
        int size = workers.size();

        for (int i = 0; i < size; i++) {
            // The worker list may arrive after the shell has been disposed, and adding to a
            // disposed combo would throw.
            if (!mCombo.isDisposed()) {
                mCombo.add(workers.get(i).getFullName(), i);
            }
        }
        System.out.println(size);
    }

    @Override
    public Shell provideParent() {
        return null;
    }

    @Override
    public void showError(String error) {
        // The result of open() is ignored, so OK and Cancel both just close the box.
        MessageBox messageBox = new MessageBox(this.getShell(), SWT.ICON_WARNING | SWT.OK | SWT.CANCEL);
        messageBox.setMessage(error);
        messageBox.open();
    }

    /**
     * The char values serve as both hotkey ids and key codes in digitHotkeyListener: '0' to '9'
     * are 48 to 57 and '.' is 46.
     */
    private static final char FUNC_KEY_0 = '0';
    private static final char FUNC_KEY_1 = '1';
    private static final char FUNC_KEY_2 = '2';
    private static final char FUNC_KEY_3 = '3';
    private static final char FUNC_KEY_4 = '4';
    private static final char FUNC_KEY_5 = '5';
    private static final char FUNC_KEY_6 = '6';
    private static final char FUNC_KEY_7 = '7';
    private static final char FUNC_KEY_8 = '8';
    private static final char FUNC_KEY_9 = '9';
    private static final char FUNC_KEY_DOT = '.';


    /**
     * Chooses the amount source from an option: a missing or empty value selects the serial port,
     * "1" the serial port, and "2" image recognition. Any other number starts nothing, so sp and
     * tess4jRecognition stay null, and a non-numeric value throws in Integer.valueOf and falls
     * back to the serial port.
     */
    private void setMoneyRecognition() {
        try {
            Options moneyRecognition = OptionsDao.getOneByOption_id(DbOptionType.MONEY_RECOGNITION_TYPE.getOption_id());
            if (moneyRecognition == null || TextUtils.isEmpty(moneyRecognition.getOption_value())) {
                registerSerialPort();
                return;
            }
            int type = Integer.valueOf(moneyRecognition.getOption_value());
            switch (type) {
                case 1:
                    registerSerialPort();
                    break;
                case 2:
                    registerImageRecognition();
                    break;
            }
        } catch (Exception e) {
            log.debug("setMoneyRecognition", e);
            registerSerialPort();
        }

    }

    private void subscribeMoneyRecognition() {

        // The handler may run off the UI thread, which is why readMoney, called further on, hands
        // its work to asyncExec.
        disposable = RxBus.getInstance().register(EventMsg.class).subscribe(new EventSubscriber<EventMsg>() {
            @Override
            public void _onNext(EventMsg msg) {

                // Only code 1 messages carry an amount; all others are ignored.
                if (msg.getCode() == 1) {

                    log.debug("_onNext" + Thread.currentThread().getName());

                    String moneyStr = msg.getData().toString();

                    autoMoneyRead(moneyStr);
                }

            }
        });
    }

    /**
     * Recognition runs on its own thread. If the Robot cannot be created, nothing is started and
     * dispose skips close().
     */
    public void registerImageRecognition() {
        try {
            // The Robot constructor throws AWTException on platforms that do not allow low-level
            // input control.
            tess4jRecognition = new Tess4jRecognition(new Robot());
            Thread thread = new Thread(tess4jRecognition);
            thread.start();
        } catch (AWTException e) {
            log.debug("registerImageRecognition", e);
        }
    }

    /**
     * Each port option value must be a comma-separated pair with a numeric second part: index 0 is
     * passed as text and index 1 goes through Integer.valueOf. A value with fewer parts or a
     * non-numeric second part throws here.
     */
    public void registerSerialPort() {
        Options physicsPortOption = null;
        Options listenPortOption = null;
        KeyMapDao keyMapDao = new KeyMapDao();
        try {
            physicsPortOption = keyMapDao.getPhysicsPortOption();
            listenPortOption = keyMapDao.getListenPortOption();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // If either option is missing, no reader is started and sp stays null.
        if (physicsPortOption == null) return;
        if (listenPortOption == null) return;

        String[] physicsPortOptions = physicsPortOption.getOption_value().split(",");
        String[] listenPortOptions = listenPortOption.getOption_value().split(",");
        sp = new ServialPortInterception(physicsPortOptions[0], listenPortOptions[0], Integer.valueOf(physicsPortOptions[1]), Integer.valueOf(listenPortOptions[1]));
        // The reader runs on its own thread until dispose calls sp.close.
        new Thread(sp).start();
    }

    public void unRegisterSerialPort() {
        try {
            // Releases the RxBus subscription from subscribeMoneyRecognition; an exception, such
            // as disposable being null, is only printed.
            disposable.dispose();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void autoMoneyRead(String moneyStr) {

        try {
            KeyMapDao keyMapDao = new KeyMapDao();
            // When autoPhysicsCut returns false, the pushed amount is dropped here; the
            // FUNC_READ_GUEST_DISPLAY hotkey can still pull sp's last data on demand.
            if (keyMapDao.autoPhysicsCut()) {
                readMoney(moneyStr);
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    public void readMoney(final String moneyStr) {

        // Callers include RxBus and JIntellitype threads, and SWT widgets may only be touched on
        // the UI thread.
        mDisplay.asyncExec(new Runnable() {
            @Override
            public void run() {

                try {
                    // A null or non-numeric string throws here and is printed; so is the
                    // SWTException raised if priceLabel was disposed before this ran.
                    Double money = Double.valueOf(moneyStr);

                    if (money <= 0) {
                        return;
                    }

                    // The raw string is shown without reformatting, so "12.5" appears as "12.5",
                    // not "12.50".
                    priceLabel.setText(moneyStr);
                    priceLabel.setForeground(SWTResourceManager.getColor(SWT.COLOR_BLACK));

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Kept in a field so removeGlobalListener can remove the same instance that was added.
     */
    MHotkeyListener mHotkeyListener = null;


    /**
     * Registers the global hotkeys. The ids 1000 to 1002 stay apart from the digit char ids 46 to
     * 57 used in digitHotkeyListener. Each id is unregistered first so an earlier registration
     * under the same id does not stay in place. Each step has its own try, so one failure does not
     * stop the rest.
     */
    public void globalListener() {

        KeyMapDao keyMapDao = new KeyMapDao();

        try {

            JIntellitype.getInstance().unregisterHotKey(FUNC_ACTIVE);
            // The suspension option becomes the FUNC_ACTIVE hotkey, and the physics key-map option
            // becomes FUNC_READ_GUEST_DISPLAY, both through listenKey.
            Options suspensionOptions = keyMapDao.getSuspensionOptions();
            listenKey(suspensionOptions, FUNC_ACTIVE);

        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            JIntellitype.getInstance().unregisterHotKey(FUNC_READ_GUEST_DISPLAY);
            Options physicsKeyMapOption = keyMapDao.getPhysicsKeyMapOption();
            listenKey(physicsKeyMapOption, FUNC_READ_GUEST_DISPLAY);

        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            JIntellitype.getInstance().unregisterHotKey(FUNC_SWITCH_WINDOW);
            // 121 为 Windows 虚拟键码 F10
            JIntellitype.getInstance().registerHotKey(FUNC_SWITCH_WINDOW, 0, 121);

        } catch (Exception e) {
            e.printStackTrace();
        }



        // Added once per globalListener call; onHotKey dispatches on the ids registered above.
        mHotkeyListener = new MHotkeyListener(this);

        JIntellitype.getInstance().addHotKeyListener(mHotkeyListener);
    }


    /**
     * Mirrors globalListener: each id is unregistered in its own try before the listener instance
     * is removed. Called from dispose.
     */
    public void removeGlobalListener() {

        try {

            JIntellitype.getInstance().unregisterHotKey(FUNC_ACTIVE);

        } catch (Exception e) {
            e.printStackTrace();
        }

        try {

            JIntellitype.getInstance().unregisterHotKey(FUNC_READ_GUEST_DISPLAY);

        } catch (Exception e) {
            e.printStackTrace();
        }



        try {

            JIntellitype.getInstance().unregisterHotKey(FUNC_SWITCH_WINDOW);

        } catch (Exception e) {
            e.printStackTrace();
        }

        JIntellitype.getInstance().removeHotKeyListener(mHotkeyListener);
    }

    /**
     * Receives JIntellitype hotkey callbacks, which arrive outside the SWT UI thread, so UI work
     * is passed to asyncExec.
     */
    public class MHotkeyListener implements HotkeyListener {

        Shell shell;

        public MHotkeyListener() {
        }

        public MHotkeyListener(Shell shell) {
            this.shell = shell;
        }

        @Override
        public void onHotKey(int markCode) {
            switch (markCode) {
                case FUNC_ACTIVE:

                    log.debug("FUNC_ACTIVE");

                    // The shell may already be disposed when a hotkey fires, and touching its
                    // display would then throw.
                    if (!shell.isDisposed()) {
                        shell.getDisplay().asyncExec(new Runnable() {
                            @Override
                            public void run() {
                                // Brings this window to the front when the suspension hotkey is
                                // pressed.
                                shell.forceActive();
                            }
                        });
                    }
                    break;
                case FUNC_READ_GUEST_DISPLAY:

                    log.debug("FUNC_READ_GUEST_DISPLAY");
                    // sp exists only when the amount comes from the serial port, not from the screen
                    if (!shell.isDisposed() && sp != null) {
                        // sp's last data goes through readMoney, which ignores non-positive values
                        // and prints parse failures.
                        String moneyStr = sp.getLastData();
                        readMoney(moneyStr);
                    }
                    break;

                case FUNC_SWITCH_WINDOW:

                    log.debug("FUNC_SWITCH_WINDOW");

                    if (!shell.isDisposed()) {
                        shell.getDisplay().asyncExec(new Runnable() {
                            @Override
                            public void run() {
                                // a second press may queue this again before the first one ran
                                if (!shell.isDisposed()) {
                                    disposeAndSmartPosShell();
                                }
                            }
                        });
                    }
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Parses a "modifier,modifier,key" option. Part 0 "ctrl" adds MOD_CONTROL, part 1 "alt" or
     * "shift" adds MOD_ALT or MOD_SHIFT, and part 2's first character becomes the key code. For
     * example, "ctrl,alt,A" gives key1 = 2 + 1 = 3 and key2 = 65.
     */
    public void listenKey(Options options, int func) {
        try {
            if (options != null) {
                String[] optionValues = options.getOption_value().split(",");

                int key1 = 0;
                int key2 = 0;
                // Any other text in a slot, including "无", adds no modifier.
                if (!optionValues[0].equals("无")) {
                    if (optionValues[0].equalsIgnoreCase("ctrl")) {
                        key1 = key1 + JIntellitype.MOD_CONTROL;
                    }
                }
                if (!optionValues[1].equals("无")) {
                    if (optionValues[1].equalsIgnoreCase("alt")) {
                        key1 = key1 + JIntellitype.MOD_ALT;
                    }
                    if (optionValues[1].equalsIgnoreCase("shift")) {
                        key1 = key1 + JIntellitype.MOD_SHIFT;
                    }
                }

                if (!optionValues[2].equals("无")) {
                    key2 = optionValues[2].charAt(0);
                }

                // Registration needs at least one modifier and a key: "无,无,A" leaves key1 at 0 and
                // returns without registering.
                if (key1 == 0 || key2 == 0) return;

                JIntellitype.getInstance().registerHotKey(func, key1, key2);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * While the shell has focus, this registers unmodified global hotkeys for the digit and dot
     * characters and routes them to inputNumber; on focus loss it unregisters them. The
     * FocusListener only logs.
     */
    public void digitHotkeyListener() {

        addFocusListener(new FocusListener() {

            @Override
            public void focusLost(FocusEvent arg0) {

                log.debug("失去焦点");

            }

            @Override
            public void focusGained(FocusEvent arg0) {

                log.debug("获得焦点");

            }
        });

        addListener(SWT.FocusIn, new Listener() {

            @Override
            public void handleEvent(Event arg0) {

                log.debug("获得焦点");

                // The id and the key code are both the char value, so '1' registers id 49 for key
                // 49.
                JIntellitype.getInstance().registerHotKey(FUNC_KEY_1, 0, FUNC_KEY_1);
                JIntellitype.getInstance().registerHotKey(FUNC_KEY_2, 0, FUNC_KEY_2);
                JIntellitype.getInstance().registerHotKey(FUNC_KEY_3, 0, FUNC_KEY_3);
                JIntellitype.getInstance().registerHotKey(FUNC_KEY_4, 0, FUNC_KEY_4);
                JIntellitype.getInstance().registerHotKey(FUNC_KEY_5, 0, FUNC_KEY_5);
                JIntellitype.getInstance().registerHotKey(FUNC_KEY_6, 0, FUNC_KEY_6);
                JIntellitype.getInstance().registerHotKey(FUNC_KEY_7, 0, FUNC_KEY_7);
                JIntellitype.getInstance().registerHotKey(FUNC_KEY_8, 0, FUNC_KEY_8);
                JIntellitype.getInstance().registerHotKey(FUNC_KEY_9, 0, FUNC_KEY_9);
                JIntellitype.getInstance().registerHotKey(FUNC_KEY_0, 0, FUNC_KEY_0);
                JIntellitype.getInstance().registerHotKey(FUNC_KEY_DOT, 0, FUNC_KEY_DOT);

                // A new listener is added on each FocusIn event, and it matches the same char ids
                // registered above.
                JIntellitype.getInstance().addHotKeyListener(new HotkeyListener() {

                    @Override
                    public void onHotKey(int markCode) {

                        switch (markCode) {
                            case FUNC_KEY_DOT:
                                inputNumber(".");
                                break;
                            case FUNC_KEY_0:
                                inputNumber("0");
                                break;
                            case FUNC_KEY_1:
                                inputNumber("1");
                                break;
                            case FUNC_KEY_2:
                                inputNumber("2");
                                break;
                            case FUNC_KEY_3:
                                inputNumber("3");
                                break;
                            case FUNC_KEY_4:
                                inputNumber("4");
                                break;
                            case FUNC_KEY_5:
                                inputNumber("5");
                                break;
                            case FUNC_KEY_6:
                                inputNumber("6");
                                break;
                            case FUNC_KEY_7:
                                inputNumber("7");
                                break;
                            case FUNC_KEY_8:
                                inputNumber("8");
                                break;
                            case FUNC_KEY_9:
                                inputNumber("9");
                                break;
                            default:
                                break;
                        }
                    }
                });
            }
        });

        addListener(SWT.FocusOut, new Listener() {

            @Override
            public void handleEvent(Event arg0) {
                log.debug("失去焦点");
                // Unregisters the same eleven ids that FocusIn registered.
                JIntellitype.getInstance().unregisterHotKey(FUNC_KEY_1);
                JIntellitype.getInstance().unregisterHotKey(FUNC_KEY_2);
                JIntellitype.getInstance().unregisterHotKey(FUNC_KEY_3);
                JIntellitype.getInstance().unregisterHotKey(FUNC_KEY_4);
                JIntellitype.getInstance().unregisterHotKey(FUNC_KEY_5);
                JIntellitype.getInstance().unregisterHotKey(FUNC_KEY_6);
                JIntellitype.getInstance().unregisterHotKey(FUNC_KEY_7);
                JIntellitype.getInstance().unregisterHotKey(FUNC_KEY_8);
                JIntellitype.getInstance().unregisterHotKey(FUNC_KEY_9);
                JIntellitype.getInstance().unregisterHotKey(FUNC_KEY_0);
                JIntellitype.getInstance().unregisterHotKey(FUNC_KEY_DOT);
            }
        });
    }
}
