/*
 * Collects payment for an amount prepared by the calculator or smart POS screen. The scan tab
 * takes a customer payment code typed or scanned into mTextPay and sends it to the presenter on
 * Enter, routing long codes to member pay. The QR tab asks the presenter, once per shell, to
 * create an order whose QR content is then drawn as an image. Completion arrives through presenter
 * callbacks, an RxBus event and the OrderHandler socket opened in createContents, and backPos
 * closes the window and returns to the entry screen that isSmart selects.
 */
package cn.fendatia.shouyinbao.ui;

import cn.fendatia.common.utils.MoneyUtil;
import cn.fendatia.rxbus.EventMsg;
import cn.fendatia.rxbus.EventSubscriber;
import cn.fendatia.rxbus.RxBus;
import cn.fendatia.shouyinbao.api.ApiException;
import cn.fendatia.shouyinbao.bean.PayResult;
import cn.fendatia.shouyinbao.bean.SingleCashierDetail;
import cn.fendatia.shouyinbao.bean.StoreOrder_payQrcode;
import cn.fendatia.shouyinbao.ui.contract.GatheringContract;
import cn.fendatia.shouyinbao.ui.contract.model.GatheringModel;
import cn.fendatia.shouyinbao.ui.contract.presenter.GatheringPresenter;
import cn.fendatia.shouyinbao.utils.MessageBoxUtil;
import cn.fendatia.shouyinbao.utils.OrderHandler;
import cn.fendatia.shouyinbao.utils.QRCodeUtil;
import cn.fendatia.shouyinbao.utils.ResourceManager;
import cn.fendatia.shouyinbao.utils.SwtUIutils;

import io.reactivex.disposables.Disposable;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.internal.win32.OS;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.wb.swt.SWTResourceManager;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Acts as GatheringContract.View, so results arrive through onGatheringSuccess, onGatheringError,
 * onMemberPaySuccess and StoreOrder_createOrder.
 */
public class CashierDetailShell extends Shell implements GatheringContract.View {
    private Logger log = LoggerFactory.getLogger(CashierDetailShell.class);
    /**
     * Builds the payment detail and then blocks in open until the shell is disposed.
     */
    public static void start(Display display, String orderMark, Long saleUserId, double payMoney, boolean isSmart) {
        SingleCashierDetail singleCashierDetail = new SingleCashierDetail(orderMark, saleUserId, payMoney);
        CashierDetailShell shell = new CashierDetailShell(display, singleCashierDetail, isSmart);
        open(display, shell);
    }

    /**
     * @param display               Display
     * @param orderMark             备注
     * @param saleUserId            业务员
     * @param payMoney              最后支付的金额（实付金额）
     * @param authCode              付款码
     */
    public static void start(Display display, String orderMark, Long saleUserId, double payMoney, String authCode, boolean isSmart) {
        // Unlike the other start, the four-argument constructor submits authCode to gatheringMoney
        // right away, so payment is requested before the window is shown.
        SingleCashierDetail singleCashierDetail = new SingleCashierDetail(orderMark, saleUserId, payMoney);
        CashierDetailShell shell = new CashierDetailShell(display, singleCashierDetail, isSmart, authCode);
        open(display, shell);
    }

    private static void open(Display display, CashierDetailShell shell) {
        try {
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

    public CashierDetailShell(Display display, SingleCashierDetail singleCashierDetail, boolean isSmart, String authCode) {
        // The three-argument constructor has finished at this point, so mTextPay and the presenter
        // exist. Unlike the Enter path, the code is left in the field rather than cleared.
        this(display, singleCashierDetail, isSmart);
        mTextPay.setText(authCode);
        presenter.gatheringMoney(mData.saleUserId, mData.payMoney, mData.orderMark, authCode);
    }

    private Text mTextPay;
    private Label scanStateLabel;
    private GatheringPresenter presenter;
    private final TabFolder mTabFolder;
    private InputStream is;
    private Label qrCodeLabel;
    private Composite qrComposite;
    /**
     * Built from the QR bytes in StoreOrder_createOrder and released in dispose.
     */
    private Image qrImage;
    private final Display mDisplay;
    private SingleCashierDetail mData;
    private Disposable mDisposable;
    /**
     * Chooses where backPos returns: SmartPosShell when true, CalculatorShell when false.
     */
    private boolean isSmart;
    /**
     * Ensures the QR order is requested at most once per shell, however often the tab is
     * reselected.
     */
    private boolean isGenerateOrder = false;
    /**
     * Created in createContents and used by onGatheringSuccess and dispose.
     */
    private OrderHandler orderHandler;
    private Label lblNewLabel;
    private Label lblNewLabel_1;
    private Label label_1;
    private Composite composite_2;
    private Composite pageComposite;
    private Composite pageComposite2;

    public CashierDetailShell(Display display, SingleCashierDetail singleCashierDetail, boolean isSmart) {
        super(display, SWT.NONE);
        this.mData = singleCashierDetail;
        this.isSmart = isSmart;
        mDisplay = display;
        setText("网付收银");
        // With a null layout, every child is placed by absolute setBounds pixel coordinates.
        setLayout(null);
        setSize(594, 670);

        mTabFolder = new TabFolder(this, SWT.NONE);

        presenter = new GatheringPresenter();
        presenter.initVM(new GatheringModel(), this);

        mTabFolder.addSelectionListener(new SelectionListener() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                // Dispatches on the exact tab titles set in scanPayTab and qrPayTab, so renaming a
                // tab breaks this.
                TabItem tabItem = mTabFolder.getItem(mTabFolder.getSelectionIndex());
                if (tabItem.getText().equals("一码多付")) {
                    if (!isGenerateOrder) {
                        isGenerateOrder = true;
                        presenter.StoreOrder_createOrder(mData.saleUserId, mData.payMoney, mData.orderMark);
                    }
                } else if (tabItem.getText().equals("扫码支付")) {
                    // Refocuses the code field so the next typed or scanned code lands in it.
                    mTextPay.forceFocus();
                }
            }

            @Override
            public void widgetDefaultSelected(SelectionEvent e) {
                log.debug(e.text);
            }
        });

        pageComposite = new Composite(mTabFolder, SWT.NONE);
        pageComposite2 = new Composite(mTabFolder, SWT.NONE);

        // scanPayTab must run first: it creates mTextPay, which is focused below, and tab order
        // follows creation order.
        scanPayTab(pageComposite);
        qrPayTab(pageComposite2);
        // sized after its tabs: on GTK the folder sizes the shown page only when it is resized
        mTabFolder.setBounds(0, 0, 594, 670);
        mTextPay.forceFocus();
        // Enter and Esc work whichever of the shell, the field or the tab folder has focus.
        listenEnter(this);
        listenEnter(mTextPay);
        listenEnter(mTabFolder);
        createContents();
    }

    /**
     * Reads and clears the field before dispatching. A blank field returns to the entry screen.
     * Otherwise the code goes to memberPay with only the amount, or to gatheringMoney with the
     * salesperson and remark. Esc or keypad minus also returns.
     */
    private void listenEnter(Widget widget) {
        widget.addListener(SWT.KeyDown, new Listener() {
            @Override
            public void handleEvent(Event e) {
                log.debug("d:{}", e.keyCode);
                if (e.keyCode == SWT.KEYPAD_CR || e.keyCode == SWT.CR) {
                    String authCode = mTextPay.getText();
                    mTextPay.setText("");
                    if (authCode.trim().equals("")) {
                        backPos();
                        return ;
                    }
                    // An 18-character code goes to gatheringMoney and a 19-character one goes to
                    // memberPay.
                    if (authCode.length() > 18) {
                        presenter.memberPay(mData.payMoney, authCode);
                    } else {
                        presenter.gatheringMoney(mData.saleUserId, mData.payMoney, mData.orderMark, authCode);
                    }
                } else if (e.keyCode == SWT.F10) {
                } else if(e.keyCode == SWT.ESC || e.keyCode == SWT.KEYPAD_SUBTRACT) {
                    backPos();
                }
            }
        });
    }

    /**
     * Builds the QR tab. Because qrPayTab runs after scanPayTab, it reassigns lblNewLabel,
     * label_1, scanStateLabel and lblNewLabel_1, so after construction those fields point at this
     * tab's widgets.
     */
    private void qrPayTab(Composite parent) {
        TabItem tbtmNewItem_1 = new TabItem(mTabFolder, SWT.NONE);
        tbtmNewItem_1.setText("一码多付");
        tbtmNewItem_1.setControl(parent);
        pageComposite.setLayout(null);

        Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayoutData(new FormData());
        composite.setBounds(174, 24, 205, 56);

        lblNewLabel = new Label(composite, SWT.NONE);
        lblNewLabel.setBounds(39, 37, 24, 17);
        lblNewLabel.setText("收款");

        label_1 = new Label(composite, SWT.NONE);
        label_1.setAlignment(SWT.CENTER);
        label_1.setBounds(69, 29, 89, 27);
        label_1.setFont(SWTResourceManager.getFont("微软雅黑", 15, SWT.NORMAL));
        label_1.setForeground(SWTResourceManager.getColor(SWT.COLOR_RED));
        // Formatted with MoneyUtil here, whereas the scan tab shows the raw double.
        label_1.setText(MoneyUtil.format(mData.payMoney));

        Label label = new Label(composite, SWT.NONE);
        label.setBounds(164, 37, 12, 17);
        label.setText("元");

        Composite composite_1 = new Composite(parent, SWT.NONE);
        composite_1.setBounds(174, 86, 205, 56);

        scanStateLabel = new Label(composite_1, SWT.NONE);
        scanStateLabel.setBounds(70, 39, 45, 17);
        scanStateLabel.setForeground(SWTResourceManager.getColor(SWT.COLOR_DARK_GREEN));
        scanStateLabel.setText("扫描中...");
        scanStateLabel.setForeground(SWTResourceManager.getColor(SWT.COLOR_DARK_GREEN));

        lblNewLabel_1 = new Label(composite_1, SWT.NONE);
        lblNewLabel_1.setBounds(43, 8, 152, 25);
        lblNewLabel_1.setFont(SWTResourceManager.getFont("微软雅黑", 14, SWT.NORMAL));
        lblNewLabel_1.setText("在此扫码支付");

        qrComposite = new Composite(parent, SWT.NONE);
        // A blank 300x300 area; StoreOrder_createOrder later sets the QR image as its background.
        qrComposite.setBounds(124, 161, 300, 300);
    }

    private void scanPayTab(Composite parent) {
        TabItem tbtmNewItem_1 = new TabItem(mTabFolder, SWT.NONE);
        tbtmNewItem_1.setText("扫码支付");
        tbtmNewItem_1.setControl(parent);
        pageComposite.setLayout(null);

        mTextPay = new Text(parent, SWT.BORDER | SWT.CENTER);
        mTextPay.setFont(SWTResourceManager.getFont("微软雅黑", 18, SWT.NORMAL));
        mTextPay.setBounds(130, 158, 294, 37);

        Label payDigitLabel = new Label(parent, SWT.NONE);
        payDigitLabel.setBounds(21, 158, 81, 46);
        payDigitLabel.setFont(SWTResourceManager.getFont("微软雅黑", 20, SWT.NORMAL));
        payDigitLabel.setText("付款码");

        Composite composite = new Composite(parent, SWT.NONE);
        composite.setBounds(174, 24, 205, 56);

        lblNewLabel = new Label(composite, SWT.NONE);
        lblNewLabel.setBounds(39, 37, 24, 17);
        lblNewLabel.setText("收款");

        label_1 = new Label(composite, SWT.NONE);
        label_1.setAlignment(SWT.CENTER);
        label_1.setBounds(69, 29, 89, 27);
        label_1.setFont(SWTResourceManager.getFont("微软雅黑", 15, SWT.NORMAL));
        label_1.setForeground(SWTResourceManager.getColor(SWT.COLOR_RED));
        // Uses the double's plain string form, so 12.5 shows as "12.5" and 12 shows as "12.0".
        label_1.setText(mData.payMoney+"");

        Label label = new Label(composite, SWT.NONE);
        label.setBounds(164, 37, 12, 17);
        label.setText("元");

        Composite composite_1 = new Composite(pageComposite, SWT.NONE);
        composite_1.setBounds(174, 86, 205, 56);

        scanStateLabel = new Label(composite_1, SWT.NONE);
        scanStateLabel.setBounds(70, 39, 45, 17);
        scanStateLabel.setForeground(SWTResourceManager.getColor(SWT.COLOR_DARK_GREEN));
        scanStateLabel.setText("扫描中...");
        scanStateLabel.setForeground(SWTResourceManager.getColor(SWT.COLOR_DARK_GREEN));

        lblNewLabel_1 = new Label(composite_1, SWT.NONE);
        lblNewLabel_1.setBounds(24, 8, 152, 25);
        lblNewLabel_1.setFont(SWTResourceManager.getFont("微软雅黑", 14, SWT.NORMAL));
        lblNewLabel_1.setText("请扫描对方付款码");

        composite_2 = new Composite(pageComposite, SWT.NONE);
        composite_2.setBounds(130, 216, 294, 358);
        try {
            // If the picture fails to load, only a stack trace is printed and the tab is still
            // built without it.
            composite_2.setBackgroundImage(ResourceManager.getImage("resources/images/saoma-pic.jpg"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Create contents of the shell.
     */
    protected void createContents() {
        // The Disposable is kept so dispose can end this subscription together with the shell.
        mDisposable = RxBus.getInstance().register(EventMsg.class).subscribe(new EventSubscriber<EventMsg>() {
            @Override
            public void _onNext(EventMsg msg) {
                // 会员余额支付成功后回到收银界面
                if (msg.getCode() == 3) {
                    backPos();
                }
            }

        });
        SwtUIutils.center(this);
        // 窗口置頂
        Point size = getSize();
        Point location = getLocation();
        // Passes the location and size read after centering, so only the z-order changes. OS is
        // SWT's internal Win32 class, which ties this call to Windows.
        OS.SetWindowPos (handle, OS.HWND_TOPMOST, location.x, location.y, size.x, size.y, 0);

        orderHandler = new OrderHandler(mDisplay, this);
        // The socket opened here is closed in dispose.
        orderHandler.initSocket();
    }

    @Override
    protected void checkSubclass() {
        // Disable the check that prevents subclassing of SWT components
    }

    @Override
    public void onGatheringSuccess(PayResult payResult) {
        log.debug("onGatheringSuccess:{}", payResult);
        try {
            // Records the trade number before handing the result to paySuccess; an exception from
            // either is printed and the window stays as it is.
            OrderHandler.putOrderNo(payResult.getTradeNo());
            orderHandler.paySuccess(payResult, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Disposes first, which also runs the teardown in dispose, and then starts the next screen on
     * the same Display.
     */
    private void backPos() {
        dispose();
        if (isSmart) {
            BaseShell.start(mDisplay, new SmartPosShell(mDisplay));
        } else {
            BaseShell.start(mDisplay, new CalculatorShell(mDisplay));
        }
    }

    /**
     * Disposes the widgets first, then the QR image, then stops the presenter, the bus subscription
     * and the socket.
     */
    @Override
    public void dispose() {
        super.dispose();
        if (qrImage != null) {
            qrImage.dispose();
        }
        presenter.onDestroy();
        if (mDisposable != null) {
            mDisposable.dispose();
        }
        orderHandler.closeSocket();
    }

    @Override
    public void StoreOrder_createOrder(StoreOrder_payQrcode payQrcode) {
        log.debug("StoreOrder_createOrder");
        try {
            // Encodes the QR content into image bytes at error-correction level M and decodes them
            // into an SWT Image on this display.
            byte[] data = QRCodeUtil.encode2Byte(payQrcode.getQrCodeContent(), QRCodeUtil.ERROR_CORRECTION_M);
            qrImage = new Image(mDisplay, new ByteArrayInputStream(data));
            qrComposite.setBackgroundImage(qrImage);
            System.out.println(payQrcode.getQrCodeContent());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public Shell provideParent() {
        return null;
    }

    @Override
    public void showError(String message) {
        // Only logs; unlike onGatheringError, it shows no dialog.
        log.debug(message);
    }

    @Override
    public void onGatheringError(ApiException apiException) {
        log.debug("{}", apiException);
        MessageBoxUtil.openErrorMessageBox(this, apiException.getMessage());
        // Only ApiException.ERROR returns to the entry screen; other codes leave the window open,
        // where the already-cleared field can take another code.
        if(apiException.getCode() == ApiException.ERROR) {
            backPos();
        }
    }

    @Override
    public void onMemberPaySuccess() {
        MessageBoxUtil.openInfoMessageBox(this, "会员扣款成功!");
        backPos();
    }
}
