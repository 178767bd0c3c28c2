/*
 * Shows one order's details in a modal dialog and can print a receipt for it. The constructor
 * binds a presenter to a fresh model and to this view, and `open()` builds the widgets, asks the
 * presenter for the order by trade number, then runs the event loop until the shell is disposed.
 * The order comes back through `onReturnSingleOrder`, which fills the value labels and keeps the
 * order in `mOrderInfo` for the print button. The print button adds a store address read from a
 * stored JSON option, and disposing the shell calls `presenter.onDestroy`.
 */
package cn.fendatia.shouyinbao.ui;

import cn.fendatia.db.dao.OptionsDao;
import cn.fendatia.db.dao.PrintDao;
import cn.fendatia.db.model.Options;
import cn.fendatia.print.utils.OrderPrint;
import cn.fendatia.print.utils.PrintUtil;
import cn.fendatia.shouyinbao.bean.OrderInfo;
import cn.fendatia.shouyinbao.bean.ShopStore;
import cn.fendatia.shouyinbao.ui.contract.OrderDetailContract;
import cn.fendatia.shouyinbao.ui.contract.model.OrderDetailModel;
import cn.fendatia.shouyinbao.ui.contract.presenter.OrderDetailPresenter;
import cn.fendatia.shouyinbao.utils.ResourceManager;
import cn.fendatia.shouyinbao.utils.SwtUIutils;
import cn.fendatia.types.DbOptionType;

import com.alibaba.fastjson.JSON;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.wb.swt.SWTResourceManager;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OrderDetailDialog extends Dialog implements OrderDetailContract.View {

    /**
     * Created and bound in the constructor, asked for the order at the end of `createContents`,
     * and released by the dispose listener.
     */
    private OrderDetailPresenter presenter;
    private Label moneyInfo;
    private Label accountInfo;
    private Label belongShopInfo;
    private Label payeeInfo;
    private Label salesperson;
    private Label payInfo;
    private Label orderDigitInfo;
    private Label terminalInfo;
    private Label timeInfo;
    private Label remarkInfo;

    /**
     * Normal weight is for the caption labels and bold for the value labels; both fonts come from
     * `SWTResourceManager`, so every label here shares the same two instances.
     */
    Font tipFont = SWTResourceManager.getFont("微软雅黑", 12, SWT.NORMAL);
    Font boldFont = SWTResourceManager.getFont("微软雅黑", 12, SWT.BOLD);

    public OrderDetailDialog(Shell parent, String tradeNo) {
        // `createContents` builds the shell with `getStyle()`, so these style bits carry into it,
        // and `SYSTEM_MODAL` blocks input to other windows while it is open.
        super(parent, SWT.DIALOG_TRIM | SWT.SYSTEM_MODAL);
        setText("SWT Dialog");
        // Only stored here, because the request is sent from `createContents`, after the labels
        // the reply writes into exist.
        this.tradeNo = tradeNo;
        presenter = new OrderDetailPresenter();
        presenter.initVM(new OrderDetailModel(), this);
    }

    /**
     * Returned by `open`, but this class never assigns it, so `open` returns its default null.
     */
    protected Object result;
    protected Shell shell;
    /**
     * The last order delivered by the presenter, read by the print button; it stays null until
     * `onReturnSingleOrder` runs.
     */
    OrderInfo mOrderInfo;
    private String tradeNo;

    Logger logger = LoggerFactory.getLogger(OrderDetailDialog.class);

    /**
     * 打开对话框
     */
    public Object open() {
        // This must come first, because `shell` is only created inside `createContents`.
        createContents();
        shell.open();
        shell.layout();
        // Centering runs after `setSize` in `createContents`, so it uses the final 460 by 690
        // size.
        SwtUIutils.center(shell);

        Display display = getParent().getDisplay();
        // This blocks the caller until the dialog is closed, and button clicks are dispatched from
        // this loop meanwhile.
        while (!shell.isDisposed()) {
            if (!display.readAndDispatch()) {
                display.sleep();
            }
        }
        return result;
    }

    private void createContents() {
        shell = new Shell(getParent(), getStyle());
        shell.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
        // Every widget is placed with absolute `setBounds` and no layout, so each position must
        // fit inside this 460 by 690 size.
        shell.setSize(460, 690);

        // Caption labels sit at x=24 on rows 40 px apart from y=163 (163, 203, … 523). Most value
        // labels are right-aligned to end at x=425, for example 238+187 and 122+303 both give 425.
        Label moneyLabel = new Label(shell, SWT.NONE);
        moneyLabel.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
        moneyLabel.setFont(tipFont);
        moneyLabel.setBounds(24, 163, 82, 25);
        moneyLabel.setText("交易金额");

        moneyInfo = new Label(shell, SWT.RIGHT);
        moneyInfo.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
        moneyInfo.setForeground(SWTResourceManager.getColor(0, 0, 51));
        moneyInfo.setFont(boldFont);
        moneyInfo.setBounds(238, 163, 187, 25);

        Label accountLabel = new Label(shell, SWT.NONE);
        accountLabel.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
        accountLabel.setFont(tipFont);
        accountLabel.setBounds(24, 203, 82, 25);
        accountLabel.setText("账户信息");

        accountInfo = new Label(shell, SWT.WRAP | SWT.RIGHT);
        accountInfo.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
        accountInfo.setForeground(SWTResourceManager.getColor(0, 0, 51));
        accountInfo.setFont(boldFont);
        accountInfo.setBounds(122, 203, 303, 20);

        Label belongShopLabel = new Label(shell, SWT.NONE);
        belongShopLabel.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
        belongShopLabel.setFont(tipFont);
        belongShopLabel.setBounds(24, 243, 82, 25);
        belongShopLabel.setText("所属门店");

        belongShopInfo = new Label(shell, SWT.WRAP | SWT.RIGHT);
        belongShopInfo.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
        belongShopInfo.setFont(boldFont);
        belongShopInfo.setBounds(122, 243, 259, 20);

        Label payeeLabel = new Label(shell, SWT.NONE);
        payeeLabel.setFont(tipFont);
        payeeLabel.setFont(SWTResourceManager.getFont("微软雅黑", 12, SWT.NORMAL));
        payeeLabel.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
        payeeLabel.setBounds(24, 283, 82, 25);
        payeeLabel.setText("收款人");

        payeeInfo = new Label(shell, SWT.WRAP | SWT.RIGHT);
        payeeInfo.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
        payeeInfo.setFont(boldFont);
        payeeInfo.setBounds(253, 283, 172, 20);

        Label salespersonLabel = new Label(shell, SWT.NONE);
        salespersonLabel.setFont(tipFont);
        salespersonLabel.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
        salespersonLabel.setBounds(24, 323, 61, 25);
        salespersonLabel.setText("销售员");

        salesperson = new Label(shell, SWT.NONE);
        salesperson.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
        salesperson.setFont(boldFont);
        salesperson.setBounds(320, 323, 105, 25);

        Label payLabel = new Label(shell, SWT.NONE);
        payLabel.setFont(tipFont);
        payLabel.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
        payLabel.setBounds(24, 363, 82, 25);
        payLabel.setText("付款方式");

        payInfo = new Label(shell, SWT.RIGHT);
        payInfo.setForeground(SWTResourceManager.getColor(0, 0, 51));
        payInfo.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
        payInfo.setFont(boldFont);
        payInfo.setBounds(238, 363, 187, 25);

        Label orderDigitLabel = new Label(shell, SWT.NONE);
        orderDigitLabel.setFont(tipFont);
        orderDigitLabel.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
        orderDigitLabel.setBounds(24, 403, 61, 25);
        orderDigitLabel.setText("订单号");

        orderDigitInfo = new Label(shell, SWT.RIGHT);
        orderDigitInfo.setFont(boldFont);
        orderDigitInfo.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
        orderDigitInfo.setBounds(122, 403, 303, 25);

        Label terminalLabel = new Label(shell, SWT.NONE);
        terminalLabel.setFont(tipFont);
        terminalLabel.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
        terminalLabel.setBounds(24, 443, 82, 25);
        terminalLabel.setText("终端流水");

        terminalInfo = new Label(shell, SWT.RIGHT);
        terminalInfo.setFont(boldFont);
        terminalInfo.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
        terminalInfo.setBounds(122, 443, 303, 25);

        Label timeLabel = new Label(shell, SWT.NONE);
        timeLabel.setFont(tipFont);
        timeLabel.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
        timeLabel.setBounds(24, 483, 82, 25);
        timeLabel.setText("时间日期");

        timeInfo = new Label(shell, SWT.RIGHT);
        timeInfo.setFont(boldFont);
        timeInfo.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
        timeInfo.setBounds(122, 483, 303, 25);

        Label remarkLabel = new Label(shell, SWT.NONE);
        remarkLabel.setFont(tipFont);
        remarkLabel.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
        remarkLabel.setBounds(24, 523, 61, 25);
        remarkLabel.setText("备注");


        // Unlike the other rows, this one is 75 px tall so that `WRAP` can show a multi-line
        // remark above the button at y=600.
        remarkInfo = new Label(shell, SWT.WRAP | SWT.RIGHT);
        remarkInfo.setFont(boldFont);
        remarkInfo.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
        remarkInfo.setBounds(122, 523, 303, 75);

        Button button = new Button(shell, SWT.NONE);

        button.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // A new `PrintDao` is created on each click, so the receipt title and end text are
                // read again for every print.
                PrintDao printDao = new PrintDao();
                try {
                    // The store address comes from the `SHOP_STORE` option parsed as JSON into
                    // `ShopStore`. Any exception here, for example from a missing option, bad JSON
                    // or a still-null `mOrderInfo`, goes to the catch below.
                    Options options = OptionsDao.getOneByOption_id(DbOptionType.SHOP_STORE.getOption_id());
                    ShopStore shopStore = JSON.parseObject(options.getOption_value(), ShopStore.class);

                    // The arguments are matched to the `OrderPrint` constructor by position only,
                    // so their order must follow its parameters. The store address is the only
                    // value not taken from `mOrderInfo`.
                    PrintUtil.printPrintable(new OrderPrint(printDao.getTipTitle(),
                            printDao.getTipEnd(),
                            mOrderInfo.getTradeNo(),
                            mOrderInfo.getCreateTime(),
                            shopStore.getStoreAddress(),
                            mOrderInfo.getPayMoney(),
                            mOrderInfo.getCashierFullName(),
                            mOrderInfo.getPayInterfacePartyType(),
                            mOrderInfo.getPosTerminalName(),
                            mOrderInfo.getCodeName(),
                            mOrderInfo.getSaleFullName(),
                            mOrderInfo.getOrderMark(),
                            mOrderInfo.getStoreName()));
                } catch (Exception e1) {
                    // Only the exception message is logged, at debug level, before the user sees a
                    // message box.
                    logger.debug("打印小票失败---"+e1.getMessage());
                    showError("打印小票失败");
                }
            }
        });
        button.setFont(SWTResourceManager.getFont("微软雅黑", 12, SWT.NORMAL));
        button.setBounds(175, 600, 110, 27);
        button.setText("打印小票");

        Label iconLabel = new Label(shell, SWT.NONE);
        iconLabel.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
        // The 128 px icon is centered horizontally: 166 + 64 = 230, which is half of the 460 px
        // shell width.
        iconLabel.setBounds(166, 10, 128, 128);
        try {
            iconLabel.setImage(ResourceManager.getImage("resources/images/ic_success.png"));

            // The separator is at y=394, between the payment row (363) and the order number row
            // (403). It is inside the try, so it is not created if loading the image throws.
            Label dividerLabel = new Label(shell, SWT.SEPARATOR | SWT.HORIZONTAL);
            dividerLabel.setBounds(10, 394, 435, 2);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // All value labels already exist at this point, which `onReturnSingleOrder` relies on when
        // it writes into them.
        presenter.getOrderDetail(tradeNo);

        // The presenter is released however the shell gets disposed, whether by the close button
        // or otherwise.
        shell.addDisposeListener(new DisposeListener() {
            @Override
            public void widgetDisposed(DisposeEvent event) {
                presenter.onDestroy();
            }
        });
    }

    /**
     * 提供父组件
     */
    @Override
    public Shell provideParent() {
        // This is null until `createContents` has run.
        return shell;
    }

    /**
     * 提示错误信息
     */
    @Override
    public void showError(String e) {
        // The message box is parented on this dialog's shell.
        InterfaceUtil.createMessageBox(shell, e);
    }

    /**
     * 返回订单信息
     */
    @Override
    public void onReturnSingleOrder(OrderInfo orderInfo) {
        mOrderInfo = orderInfo;
        // The amount is joined after the currency sign, for example a pay money of 12.5 shows as
        // "￥12.5".
        moneyInfo.setText("￥" + orderInfo.getPayMoney());
        // Null texts become "" because SWT's `Label.setText` throws on a null argument.
        accountInfo.setText(orderInfo.getBusinessName() == null ? "" : orderInfo.getBusinessName());
        belongShopInfo.setText(orderInfo.getStoreName() == null ? "" : orderInfo.getStoreName());
        payeeInfo.setText(orderInfo.getCashierFullName() == null ? "" : orderInfo.getCashierFullName());
        salesperson.setText(orderInfo.getSaleFullName() == null ? "" : orderInfo.getSaleFullName());
        // indexed by payInterfacePartyType
        String[] payType = {"未知", "系统", "支付宝", "微信", "银联", "百付宝", "QQ钱包", "京东"};
        // The party type is used directly as an array index, so it must be in 0 to 7; for example
        // 3 selects the fourth entry.
        payInfo.setText(payType[orderInfo.getPayInterfacePartyType()]);
        // The trade number and the create time are passed without a null guard, so the order must
        // carry both.
        orderDigitInfo.setText(orderInfo.getTradeNo());
        terminalInfo.setText(orderInfo.getOutTradeNo() == null ? "" : orderInfo.getOutTradeNo());
        timeInfo.setText(orderInfo.getCreateTime());
        remarkInfo.setText(orderInfo.getOrderMark() == null ? "" : orderInfo.getOrderMark());
    }
}
