/*
 * Shows a window that lists orders as table rows and opens a detail dialog for the row the user
 * picks. It acts as the view for an OrderPresenter: button clicks call refreshList, searchOrder or
 * loadMoreList, and the presenter answers through onReturnOrderList, onReturnSearchOrder or
 * showError. The list orderIds holds one trade number per table row, in the same order as the
 * rows. Every handler that reads a row uses the selection index to look up orderIds. The
 * constructor's build steps depend on order, because FormData attachments point at widgets and
 * FormData objects made by earlier steps. An OrderHandler socket is opened once the window is laid
 * out, and dispose closes it.
 */
package cn.fendatia.shouyinbao.ui;

import cn.fendatia.common.utils.MoneyUtil;
import cn.fendatia.common.utils.PayTypeUtils;
import cn.fendatia.shouyinbao.bean.OrderInfo;
import cn.fendatia.shouyinbao.ui.contract.OrderContract;
import cn.fendatia.shouyinbao.ui.contract.model.OrderModel;
import cn.fendatia.shouyinbao.ui.contract.presenter.OrderPresenter;
import cn.fendatia.shouyinbao.utils.OrderHandler;
import cn.fendatia.shouyinbao.utils.ResourceManager;
import cn.fendatia.shouyinbao.utils.SwtUIutils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.swt.SWTResourceManager;

public class OrderBillShell extends Shell implements OrderContract.View {
    public static final String SHELL_NAME = "记录";
    private Text text;
    private Table table;
    OrderPresenter presenter;
    String[] payType = {"未知", "系统", "支付宝", "微信", "银联", "百付宝", "QQ钱包", "京东"};
    /**
     * Maps order status codes 10, 20, 30, 40 and -50 to the text shown in the status column; any
     * other code shows an empty cell.
     */
    HashMap<Integer, String> statusNames = new HashMap<Integer, String>(5);
    /**
     * Cell text colours: black for cashier, pay type and amount, gray for the time, green for the
     * status.
     */
    Color black = SWTResourceManager.getColor(0, 0, 0);
    Color gray = SWTResourceManager.getColor(99, 99, 99);
    Color green = SWTResourceManager.getColor(34, 139, 34);
    List<TableEditor> tableEditors = new ArrayList<TableEditor>();
    List<Control> controls = new ArrayList<Control>();
    private OrderHandler orderHandler;
    private Display mDisplay;

    public OrderBillShell(Display display) {
        super(display, SWT.CLOSE | SWT.MIN | SWT.TITLE);
        mDisplay = display;
        InterfaceUtil.createMenu(this);
        statusNames.put(10, "未付款");
        statusNames.put(20, "已付款 ,等待发货");
        statusNames.put(30, "等待确认收货 已发货");
        statusNames.put(40, "完成");
        statusNames.put(-50, "已退款");

        presenter = new OrderPresenter();
        presenter.initVM(new OrderModel(), this);
        // Asks for the first page of orders; rows arrive later through onReturnOrderList.
        presenter.refreshList();
        setLayout(new FormLayout());
        // allButton must run before searchButton, because the search button's position is attached
        // to the all button's top and left edge.
        Button allButton = allButton();
        searchButton(allButton);
        text = new Text(this, SWT.BORDER);
        text.setFont(SWTResourceManager.getFont("微软雅黑", 12, SWT.BOLD));
        FormData fd_text = new FormData();
        // The field stretches from the label (left edge set once the label exists) to 6 px short
        // of the search button.
        fd_text.right = new FormAttachment(searchButton_1, -6);
        fd_text.top = new FormAttachment(0, 10);
        text.setLayoutData(fd_text);

        Label label = new Label(this, SWT.NONE);
        fd_text.left = new FormAttachment(label, 6);
        label.setFont(SWTResourceManager.getFont("微软雅黑", 12, SWT.NORMAL));
        FormData fd_label = new FormData();
        fd_label.top = new FormAttachment(allButton_1, 5, SWT.TOP);
        label.setLayoutData(fd_label);
        label.setText("请输入订单号");

        table = new Table(this, SWT.BORDER | SWT.FULL_SELECTION | SWT.MULTI);
        fd_label.left = new FormAttachment(table, 0, SWT.LEFT);
        fd_text.bottom = new FormAttachment(table, -6);
        // Kept as a field because loadMoreButton later sets this table's bottom attachment.
        fd_table = new FormData();
        fd_table.top = new FormAttachment(allButton_1, 6);
        fd_table.right = new FormAttachment(allButton_1, 0, SWT.RIGHT);
        fd_table.left = new FormAttachment(0, 10);
        table.setLayoutData(fd_table);
        table.setHeaderVisible(true);
        table.setLinesVisible(true);

        Menu menu = new Menu(this, SWT.POP_UP);
        table.setMenu(menu);

        MenuItem item = new MenuItem(menu, SWT.POP_UP);
        item.setText("查看");
        item.addListener(SWT.Selection, new Listener() {
            @Override
            public void handleEvent(Event event) {
                int selectionIndex = table.getSelectionIndex();
                // getSelectionIndex gives -1 when nothing is selected, so this check also ignores
                // rows that have no stored trade number.
                if (selectionIndex < 0 || selectionIndex >= orderIds.size())
                    return;
                // The row index selects the matching trade number, which the detail dialog
                // receives.
                OrderDetailDialog detailDialog = new OrderDetailDialog(getShell(), orderIds.get(selectionIndex));
                detailDialog.open();

            }
        });
        // A double-click does the same as the "查看" menu item.
        table.addListener(SWT.MouseDoubleClick, new Listener() {
            @Override
            public void handleEvent(Event event) {
                int selectionIndex = table.getSelectionIndex();
                if (selectionIndex < 0 || selectionIndex >= orderIds.size())
                    return;
                OrderDetailDialog detailDialog = new OrderDetailDialog(getShell(), orderIds.get(selectionIndex));
                detailDialog.open();
            }
        });
        // Must follow the table setup, because it sets fd_table.bottom. The table ends 86 px above
        // the shell bottom, and the button sits 19 px below the table and 22 px above the bottom.
        loadMoreButton();
        createTable();
        createContents();
    }

    /**
     * Creates the top-right button, which empties the table and the trade-number list before
     * asking the presenter for the first page again.
     */
    private Button allButton() {
        allButton_1 = new Button(this, SWT.NONE);
        allButton_1.setFont(SWTResourceManager.getFont("微软雅黑", 12, SWT.NORMAL));
        allButton_1.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                clearAll();
                presenter.refreshList();
            }
        });
        FormData fd_allButton_1 = new FormData();
        fd_allButton_1.top = new FormAttachment(0, 10);
        fd_allButton_1.right = new FormAttachment(100, -10);
        allButton_1.setLayoutData(fd_allButton_1);
        allButton_1.setText("全部");
        return allButton_1;
    }

    private Button searchButton(Button allButton) {
        searchButton_1 = new Button(this, SWT.NONE);
        searchButton_1.setForeground(SWTResourceManager.getColor(SWT.COLOR_BLACK));
        searchButton_1.setFont(SWTResourceManager.getFont("微软雅黑", 12, SWT.NORMAL));
        searchButton_1.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {

                // The raw field text is passed on; a found order replaces the whole table in
                // onReturnSearchOrder.
                presenter.searchOrder(text.getText());

            }
        });
        FormData fd_searchButton_1 = new FormData();
        fd_searchButton_1.top = new FormAttachment(allButton, 0, SWT.TOP);
        fd_searchButton_1.right = new FormAttachment(allButton, -6);
        searchButton_1.setLayoutData(fd_searchButton_1);
        searchButton_1.setText("搜索");
        return searchButton_1;
    }

    private void loadMoreButton() {
        Button loadMoreButton = new Button(this, SWT.NONE);
        fd_table.bottom = new FormAttachment(100, -86);
        loadMoreButton.setFont(SWTResourceManager.getFont("微软雅黑", 12, SWT.BOLD));
        loadMoreButton.setText("加载下一页");
        loadMoreButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Rows from the next page are appended without clearing, so orderIds keeps growing
                // in step with the table.
                presenter.loadMoreList();
            }
        });
        FormData fd_loadMore = new FormData();
        fd_loadMore.top = new FormAttachment(table, 19);
        fd_loadMore.left = new FormAttachment(0, 178);
        fd_loadMore.bottom = new FormAttachment(100, -22);
        fd_loadMore.right = new FormAttachment(100, -188);
        loadMoreButton.setLayoutData(fd_loadMore);
    }

    /**
     * Five fixed centred columns, each 100 px wide and neither resizable nor movable; the
     * callbacks later pack them to their contents.
     */
    private void createTable() {
        String[] tableHeader = {"收银员", "收款方式", "金额（元）", "时间", "状态"};
        for (String header : tableHeader) {
            TableColumn tableColumn = new TableColumn(table, SWT.CENTER);
            tableColumn.setWidth(100);
            tableColumn.setResizable(false);
            tableColumn.setText(header);
            tableColumn.setMoveable(false);
        }
    }

    /**
     * Sets the title and a 520x574 size, centres the window, then opens the handler's socket,
     * which dispose closes again.
     */
    protected void createContents() {
        setText(SHELL_NAME);
        setSize(520, 574);
        SwtUIutils.center(this);
        orderHandler = new OrderHandler(mDisplay, this);
        orderHandler.initSocket();
    }

    /**
     * SWT throws when Shell is subclassed unless checkSubclass is overridden; the empty body
     * allows this class to extend Shell.
     */
    @Override
    protected void checkSubclass() {

    }

    @Override
    public void onReturnSingleOrder(OrderInfo orderInfo) {


    }

    /**
     * Entry i is the trade number of table row i, so both must be appended and cleared together.
     */
    ArrayList<String> orderIds = new ArrayList<String>();
    int orderIdIndex = 0;
    private Button allButton_1;
    private Button searchButton_1;
    private FormData fd_table;

    @Override
    public void onReturnOrderList(List<OrderInfo> orderList) {
        for (OrderInfo orderInfo : orderList) {
            // orderIdIndex always equals orderIds.size(), so this appends. clearAll resets both
            // together.
            orderIds.add(orderIdIndex++, orderInfo.getTradeNo());
            addColumnData(orderInfo);
        }

        // Resizes each of the five columns to fit the rows just added.
        for (int i = 0, size = 5; i < size; i++) {
            table.getColumn(i).pack();
        }
        // Selects the newest row, which is the last one appended.
        table.setSelection(table.getItemCount() - 1);
    }

    /**
     * Appends one table row for the order, filling all five columns.
     */
    private void addColumnData(OrderInfo orderInfo) {
        TableItem item = new TableItem(table, SWT.CENTER);
        try {
            // The pay-type icon file comes from the type code; for example, type 3 loads
            // resources/images/paytype_3.png. If loading throws, favicon3.jpg is tried instead and
            // both errors are printed.
            item.setImage(1, ResourceManager.getImageByReSize("resources/images/paytype_" + orderInfo.getPayInterfacePartyType() + ".png", 30, 30));
        } catch (Exception e) {
            try {
                item.setImage(1, ResourceManager.getImageByReSize("resources/images/favicon3.jpg", 30, 30));
            } catch (Exception e2) {
                e2.printStackTrace();
            }
            e.printStackTrace();
        }
        // A cashier with no name shows "-".
        setColumnText(item, 0, black, 12, orderInfo.getCashierFullName() == null ? "-" : orderInfo.getCashierFullName());
        setColumnText(item, 1, black, 10, PayTypeUtils.getPayTypeName(orderInfo.getPayInterfacePartyType()));
        // Only the amount column is bold; the other columns use the overload that defaults to
        // SWT.NORMAL.
        setColumnText(item, 2, black, 12, SWT.BOLD, MoneyUtil.format(orderInfo.getPayMoney()));
        setColumnText(item, 3, gray, 11, orderInfo.getCreateTime());
        // A code missing from statusNames, such as 0, gives an empty cell instead of null.
        setColumnText(item, 4, green, 12, statusNames.getOrDefault(orderInfo.getOrderStatus(), ""));
    }

    /**
     * Shorthand for the style overload with SWT.NORMAL.
     */
    private void setColumnText(TableItem tableItem, int index, Color textColor, int textSize, String content) {
        setColumnText(tableItem, index, textColor, textSize, SWT.NORMAL, content);
    }

    /**
     * Sets the font, colour and text for one cell only, chosen by column index.
     */
    private void setColumnText(TableItem tableItem, int index, Color textColor, int textSize, int style, String content) {
        tableItem.setFont(index, SWTResourceManager.getFont("微软雅黑", textSize, style));
        tableItem.setForeground(index, textColor);
        tableItem.setText(index, content);
    }

    /**
     * A search result replaces the list with a single row. clearAll resets orderIds first, so this
     * trade number lands at index 0, matching row 0.
     */
    @Override
    public void onReturnSearchOrder(OrderInfo orderInfo) {
        clearAll();
        addColumnData(orderInfo);
        orderIds.add(orderIdIndex++, orderInfo.getTradeNo());
        for (int i = 0, size = 5; i < size; i++) {
            table.getColumn(i).pack();
        }
    }

    /**
     * Disposes any tracked editors and controls, removes every row, and resets the id list so the
     * next row index starts at 0.
     */
    private void clearAll() {
        for (TableEditor tableEditor : tableEditors) {
            tableEditor.dispose();
        }
        for (Control control : controls) {
            control.dispose();
        }
        table.removeAll();
        // keep the order ids aligned with the table rows
        orderIds.clear();
        orderIdIndex = 0;
    }

    @Override
    public Shell provideParent() {
        return null;
    }

    @Override
    public void showError(String message) {
        // Shows the presenter's message in a message box owned by this window.
        InterfaceUtil.createMessageBox(this, message);
    }

    /**
     * Disposes the widgets first, then detaches the presenter and closes the socket opened in
     * createContents.
     */
    @Override
    public void dispose() {
        super.dispose();
        presenter.onDestroy();
        orderHandler.closeSocket();
    }
}
