/*
 * Shows one order's details in a top-level window that is itself the `Shell`, with a print button
 * for a receipt. The constructor binds a presenter, sends the order request, builds all labels and
 * the button, and then calls `createContents` to set the title and size and to center the window.
 * `onReturnSingleOrder` fills the final value labels and keeps the order for printing. Overriding
 * `dispose` releases the presenter after the window and its children are disposed.
 */
package cn.fendatia.shouyinbao.ui;

import cn.fendatia.db.dao.PrintDao;
import cn.fendatia.print.utils.OrderPrint;
import cn.fendatia.print.utils.PrintUtil;
import cn.fendatia.shouyinbao.bean.OrderInfo;
import cn.fendatia.shouyinbao.ui.contract.OrderDetailContract;
import cn.fendatia.shouyinbao.ui.contract.model.OrderDetailModel;
import cn.fendatia.shouyinbao.ui.contract.presenter.OrderDetailPresenter;
import cn.fendatia.shouyinbao.utils.ResourceManager;
import cn.fendatia.shouyinbao.utils.SwtUIutils;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.wb.swt.SWTResourceManager;

/**
 * Subclasses `Shell` directly, which is why the empty `checkSubclass` override is needed.
 */
public class OrderDetailShell extends Shell implements OrderDetailContract.View {

    private OrderDetailPresenter presenter;
    Font tipFont = SWTResourceManager.getFont("微软雅黑", 12, SWT.NORMAL);
    Font boldFont = SWTResourceManager.getFont("微软雅黑", 12, SWT.BOLD);

    OrderInfo mOrderInfo;

    public OrderDetailShell(Display display, String tradeNo) {
        // `MAX` and `RESIZE` are left out, so the window keeps the fixed size set in
        // `createContents`.
        super(display, SWT.TITLE | SWT.CLOSE | SWT.MIN);

        presenter = new OrderDetailPresenter();
        presenter.initVM(new OrderDetailModel(), this);
        // The request is sent before the value labels below are assigned, so `onReturnSingleOrder`
        // must not run until this constructor has finished.
        presenter.getOrderDetail(tradeNo);

        Label moneyLabel = new Label(this, SWT.NONE);
        moneyLabel.setFont(tipFont);
        moneyLabel.setBounds(24, 163, 82, 25);
        moneyLabel.setText("交易金额");

        // Value labels here end at x=381 (238+143 and 122+259), which fits the narrower 437 px
        // window.
        moneyInfo = new Label(this, SWT.RIGHT);
        moneyInfo.setForeground(SWTResourceManager.getColor(0, 0, 51));
        moneyInfo.setFont(boldFont);
        moneyInfo.setBounds(238, 163, 143, 25);

        Label accountLabel = new Label(this, SWT.NONE);
        accountLabel.setFont(tipFont);
        accountLabel.setBounds(24, 203, 82, 25);
        accountLabel.setText("账户信息");

        accountInfo = new Label(this, SWT.WRAP | SWT.RIGHT);
        accountInfo.setForeground(SWTResourceManager.getColor(0, 0, 51));
        accountInfo.setFont(boldFont);
        accountInfo.setBounds(122, 203, 259, 25);

        Label belongShopLabel = new Label(this, SWT.NONE);
        belongShopLabel.setFont(tipFont);
        belongShopLabel.setBounds(24, 243, 82, 25);
        belongShopLabel.setText("所属门店");

        belongShopInfo = new Label(this, SWT.WRAP | SWT.RIGHT);
        belongShopInfo.setFont(boldFont);
        belongShopInfo.setBounds(122, 243, 259, 20);

        Label payeeLabel = new Label(this, SWT.NONE);
        payeeLabel.setFont(tipFont);
        payeeLabel.setFont(SWTResourceManager.getFont("微软雅黑", 12, SWT.NORMAL));
        payeeLabel.setBounds(24, 283, 82, 25);
        payeeLabel.setText("收款人");

        payeeInfo = new Label(this, SWT.WRAP | SWT.RIGHT);
        payeeInfo.setFont(boldFont);
        payeeInfo.setBounds(253, 283, 128, 20);

        Label salespersonLabel = new Label(this, SWT.NONE);
        salespersonLabel.setFont(tipFont);
        salespersonLabel.setBounds(24, 323, 61, 25);
        salespersonLabel.setText("销售员");

        salesperson = new Label(this, SWT.NONE);
        salesperson.setFont(boldFont);
        salesperson.setBounds(320, 323, 61, 25);

        Label payLabel = new Label(this, SWT.NONE);
        payLabel.setFont(tipFont);
        payLabel.setBounds(24, 363, 82, 25);
        payLabel.setText("付款方式");

        payInfo = new Label(this, SWT.RIGHT);
        payInfo.setForeground(SWTResourceManager.getColor(0, 0, 51));
        payInfo.setFont(boldFont);
        payInfo.setBounds(238, 363, 143, 25);

        Label orderDigitLabel = new Label(this, SWT.NONE);
        orderDigitLabel.setFont(tipFont);
        orderDigitLabel.setBounds(24, 403, 61, 25);
        orderDigitLabel.setText("订单号");

        orderDigitInfo = new Label(this, SWT.RIGHT);
        orderDigitInfo.setFont(boldFont);
        orderDigitInfo.setBounds(122, 403, 259, 25);

        Label terminalLabel = new Label(this, SWT.NONE);
        terminalLabel.setFont(tipFont);
        terminalLabel.setBounds(24, 443, 82, 25);
        terminalLabel.setText("终端流水");

        terminalInfo = new Label(this, SWT.RIGHT);
        terminalInfo.setFont(boldFont);
        terminalInfo.setBounds(122, 443, 259, 25);

        Label timeLabel = new Label(this, SWT.NONE);
        timeLabel.setFont(tipFont);
        timeLabel.setBounds(24, 483, 82, 25);
        timeLabel.setText("时间日期");

        timeInfo = new Label(this, SWT.RIGHT);
        timeInfo.setFont(boldFont);
        timeInfo.setBounds(122, 483, 259, 25);

        Label remarkLabel = new Label(this, SWT.NONE);
        remarkLabel.setFont(tipFont);
        remarkLabel.setBounds(24, 523, 61, 25);
        remarkLabel.setText("备注");


        remarkInfo = new Label(this, SWT.WRAP | SWT.RIGHT);
        remarkInfo.setFont(boldFont);
        remarkInfo.setBounds(122, 523, 259, 25);

        Button button = new Button(this, SWT.NONE);

        button.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // A new `PrintDao` is created on each click, so the receipt title and end text are
                // read fresh for every print.
                PrintDao printDao = new PrintDao();
                try {
                    // Arguments are matched to `OrderPrint` by position. Any exception, including
                    // one from `mOrderInfo` still being null, only shows a message box and is not
                    // logged.
                    PrintUtil.printPrintable(new OrderPrint(printDao.getTipTitle(),
                            printDao.getTipEnd(),
                            mOrderInfo.getTradeNo(),
                            mOrderInfo.getCreateTime(),
                            "",
                            mOrderInfo.getPayMoney(),
                            mOrderInfo.getCashierFullName(),
                            mOrderInfo.getPayInterfacePartyType(),
                            mOrderInfo.getPosTerminalName(),
                            mOrderInfo.getCodeName(),
                            mOrderInfo.getSaleFullName(),
                            mOrderInfo.getOrderMark(),
                            mOrderInfo.getStoreName()));
                } catch (Exception e1) {
                    showError("打印小票失败");
                }
            }
        });
        button.setFont(SWTResourceManager.getFont("微软雅黑", 12, SWT.NORMAL));
        button.setBounds(158, 604, 111, 27);
        button.setText("打印小票");

        Label iconLabel = new Label(this, SWT.NONE);
        iconLabel.setBounds(141, 10, 128, 128);
        try {
            iconLabel.setImage(ResourceManager.getImage("resources/images/ic_success.png"));

            // The separator is inside the try, so it is skipped if loading the icon image throws.
            Label dividerLabel = new Label(this, SWT.SEPARATOR | SWT.HORIZONTAL);
            dividerLabel.setBounds(10, 394, 401, 2);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This runs last. It sets the title, then the size, and only then centers, because
        // centering needs the 437 by 690 size to be set first.
        createContents();
    }

    /**
     * Sets the title and size of the shell and centers it.
     */
    protected void createContents() {
        setText("SWT Application");
        setSize(437, 690);
        SwtUIutils.center(this);
    }

    /**
     * SWT's `Shell.checkSubclass` throws for subclasses outside SWT's own packages, and this empty
     * body allows this class to extend it.
     */
    protected void checkSubclass() {
    }

    /**
     * These are final and assigned exactly once in the constructor; Java allows fields to be
     * declared after the constructor that sets them.
     */
    private final Label moneyInfo;
    private final Label accountInfo;
    private final Label belongShopInfo;
    private final Label payeeInfo;
    private final Label salesperson;
    private final Label payInfo;
    private final Label orderDigitInfo;
    private final Label terminalInfo;
    private final Label timeInfo;
    private final Label remarkInfo;

    /**
     * 返回订单信息
     */
    @Override
    public void onReturnSingleOrder(OrderInfo orderInfo) {
        mOrderInfo = orderInfo;
        moneyInfo.setText("￥" + orderInfo.getPayMoney());
        accountInfo.setText(orderInfo.getBusinessName() == null ? "" : orderInfo.getBusinessName());
        belongShopInfo.setText(orderInfo.getStoreName() == null ? "" : orderInfo.getStoreName());
        payeeInfo.setText(orderInfo.getCashierFullName() == null ? "" : orderInfo.getCashierFullName());
        // Texts the order lacks (null) are shown as empty text.
        salesperson.setText(orderInfo.getSaleFullName() == null ? "" : orderInfo.getSaleFullName());
        // indexed by payInterfacePartyType
        String[] payType = {"未知", "系统", "支付宝", "微信", "银联", "百付宝", "QQ钱包", "京东"};
        // The party type is used directly as an index and must be in 0 to 7; for example 2 selects
        // the third entry.
        payInfo.setText(payType[orderInfo.getPayInterfacePartyType()]);
        orderDigitInfo.setText(orderInfo.getTradeNo());
        terminalInfo.setText(orderInfo.getOutTradeNo() == null ? "" : orderInfo.getOutTradeNo());
        timeInfo.setText(orderInfo.getCreateTime());
        remarkInfo.setText(orderInfo.getOrderMark() == null ? "" : orderInfo.getOrderMark());
    }

    /**
     * 提供父组件
     */
    @Override
    public Shell provideParent() {
        // This returns null, so the presenter gets no parent shell from this view.
        return null;
    }

    /**
     * 提示错误信息
     */
    @Override
    public void showError(String e) {
        // The message box is parented on this window itself.
        InterfaceUtil.createMessageBox(this, e);
    }

    /**
     * Releases resources (dispose all children)
     */
    @Override
    public void dispose(){
        // `super.dispose()` disposes the window and its children first, and only then is the
        // presenter released.
        super.dispose();
        presenter.onDestroy();
    }
}
