/*
 * Modal SWT dialog that collects a printer's name and either a network address and port or a
 * parallel port and number, then stores them as a PrinterInfo through OptionsDao. createContents
 * builds the widgets and must run before the event loop in open, which blocks until the shell is
 * disposed. A type combo swaps between two overlapping panels. Verify listeners limit each IP
 * segment to 0-255 and the port to 0-65535 as the user types. The save handler checks the
 * assembled address again before saving and posting an RxBus event.
 */
package cn.fendatia.shouyinbao.ui;

import cn.fendatia.common.utils.SerialTool;
import cn.fendatia.db.dao.OptionsDao;
import cn.fendatia.db.model.sub.PrinterInfo;
import cn.fendatia.rxbus.EventMsg;
import cn.fendatia.rxbus.RxBus;
import cn.fendatia.shouyinbao.utils.MessageBoxUtil;
import cn.fendatia.shouyinbao.utils.SwtUIutils;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.util.TextUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.swt.SWTResourceManager;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AddPrintDialog extends Dialog {

    protected Object result;
    protected Shell shell;
    private Text txt_ip3;
    private Text txt_ip2;
    private Text txt_ip1;
    private Text txt_port;
    private Label label_3;
    private Label label_4;
    private Text txt_ip4;
    private Label label_2;
    Composite composite_net;
    private Logger log = LoggerFactory.getLogger(AddPrintDialog.class);

    /**
     * Create the dialog.
     *
     * @param parent
     */
    public AddPrintDialog(Shell parent) {
        // DIALOG_TRIM gives the dialog a title bar and close box, and SYSTEM_MODAL requests system
        // modality so other windows cannot take input while it is open.
        super(parent, SWT.DIALOG_TRIM | SWT.SYSTEM_MODAL);
        setText("SWT Dialog");
    }

    /**
     * Open the dialog.
     *
     * @return the result
     */
    public Object open() {
        // The widgets must exist before the shell opens. The loop below then pumps events until a
        // button or the close box disposes the shell, so open does not return while the dialog is
        // showing.
        createContents();
        shell.open();
        shell.layout();
        SwtUIutils.center(shell);
        Display display = getParent().getDisplay();
        while (!shell.isDisposed()) {
            if (!display.readAndDispatch()) {
                display.sleep();
            }
        }
        return result;
    }

    /**
     * Create contents of the dialog.
     */
    private void createContents() {
        // getStyle returns the flags passed to the constructor, so the shell gets the trim and
        // modal style.
        shell = new Shell(getParent(), getStyle());
        shell.setSize(373, 382);
        shell.setText("添加打印机");

        Composite composite = new Composite(shell, SWT.NONE);
        composite.setFont(SWTResourceManager.getFont("微软雅黑", 16, SWT.NORMAL));
        composite.setBounds(0, 0, 367, 346);

        save_btn = new Button(composite, SWT.NONE);
        save_btn.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Any exception from parsing, saving or showing a message lands in the catch
                // below, which shows its message but leaves the dialog open.
                try {
                    String port = "";
                    String ip = "";
                    // type starts at 2 and each branch sets it again: 2 for combo index 0, and 3
                    // for any other index.
                    int type = 2;
                    if (combo_type.getSelectionIndex() == 0) {
                        type = 2;
                        String ip1 = txt_ip1.getText();
                        String ip2 = txt_ip2.getText();
                        String ip3 = txt_ip3.getText();
                        String ip4 = txt_ip4.getText();
                        // The segments are joined without checks, so a blank segment gives, for
                        // example, "192.168.1.", which the pattern below rejects.
                        ip = String.format("%s.%s.%s.%s", ip1, ip2, ip3, ip4);
                        port = txt_port.getText();
                        String yzIP = "((?:(?:25[0-5]|2[0-4]\\d|((1\\d{2})|([1-9]?\\d)))\\.){3}(?:25[0-5]|2[0-4]\\d|((1\\d{2})|([1-9]?\\d))))";
                        Pattern p = Pattern.compile(yzIP);
                        Matcher m = p.matcher(ip);
                        boolean yesorno = m.matches();
                        // Unlike the catch path, a bad address closes the dialog after the error
                        // box, so every field has to be entered again.
                        if (!yesorno) {
                            MessageBoxUtil.openErrorMessageBox(shell, "ip输入错误");
                            shell.close();
                            return;
                        }
                    } else {
                        type = 3;
                        // For a parallel printer, the chosen port name goes into the ip slot of
                        // PrinterInfo and the number field goes into the port slot.
                        ip = combo_parallel.getText();
                        // The combo is read-only and has no default selection, so its text stays
                        // empty until the user picks a port. With no ports found, it can never be
                        // filled.
                        if (TextUtils.isEmpty(ip)) {
                            MessageBoxUtil.openErrorMessageBox(shell, "请选择并口端口");
                            shell.close();
                            return;
                        }
                        // text_parallel has no verify listener, so non-numeric input reaches
                        // Integer.valueOf below and fails there.
                        port = text_parallel.getText();
                    }

                    // Integer.valueOf throws on an empty or non-numeric port, for example after
                    // the user clears txt_port. The catch then reports the error and nothing is
                    // saved. The last constructor argument is passed as null.
                    PrinterInfo printerInfo = new PrinterInfo(type, txt_printer_name.getText(), ip, Integer.valueOf(port), null);
                    OptionsDao.saveOrUpdateUserAddPrinter(printerInfo);
                    MessageBoxUtil.openInfoMessageBox(shell, "保存成功");
                    // The event is posted only after the save returns without throwing, so a
                    // failed save posts nothing.
                    RxBus.getInstance().post(new EventMsg<>(5));
                    shell.close();
                } catch (Exception e1) {
                    MessageBoxUtil.openErrorMessageBox(shell, e1.getMessage());
                }

            }
        });

        save_btn.setText("保存");
        save_btn.setBounds(87, 277, 80, 27);

        cancel_btn = new Button(composite, SWT.NONE);
        cancel_btn.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                shell.close();
            }
        });
        cancel_btn.setText("取消");
        cancel_btn.setBounds(188, 277, 80, 27);

        label_1 = new Label(composite, SWT.NONE);
        label_1.setText("打印机名称");
        label_1.setFont(SWTResourceManager.getFont("微软雅黑", 15, SWT.NORMAL));
        label_1.setBounds(10, 25, 80, 33);

        txt_printer_name = new Text(composite, SWT.BORDER);
        txt_printer_name.setFont(SWTResourceManager.getFont("微软雅黑", 15, SWT.NORMAL));
        txt_printer_name.setBounds(132, 22, 148, 33);

        // READ_ONLY keeps the combo to its two entries. The save handler and the panel toggle both
        // treat index 0 as network and any other index as parallel.
        combo_type = new Combo(composite, SWT.READ_ONLY);
        combo_type.setFont(SWTResourceManager.getFont("微软雅黑", 15, SWT.NORMAL));
        combo_type.setItems(new String[]{"网络打印机", "并口打印机"});
        combo_type.setBounds(132, 72, 148, 44);
        combo_type.select(0);
        // The listener can refer to composite_parallel, which is created further down, because
        // selection events arrive only once open runs the event loop, after createContents has
        // finished.
        combo_type.addSelectionListener(new SelectionListener() {

            @Override
            public void widgetSelected(SelectionEvent event) {
                // Both panels have the same origin and size, so exactly one is visible at a time.
                composite_parallel.setVisible(combo_type.getSelectionIndex() != 0);
                composite_net.setVisible(combo_type.getSelectionIndex() == 0);
            }

            @Override
            public void widgetDefaultSelected(SelectionEvent event) {
                composite_parallel.setVisible(combo_type.getSelectionIndex() != 0);
                composite_net.setVisible(combo_type.getSelectionIndex() == 0);
            }
        });
        // The network panel starts visible to match the initial selection of index 0 in
        // combo_type.
        composite_net = new Composite(composite, SWT.BORDER);
        composite_net.setBounds(10, 124, 347, 103);
        composite_net.setVisible(true);

        Label label = new Label(composite_net, SWT.NONE);
        label.setFont(SWTResourceManager.getFont("微软雅黑", 15, SWT.NORMAL));
        label.setText("打印机端口");
        label.setBounds(10, 56, 103, 33);

        txt_ip1 = new Text(composite_net, SWT.BORDER);
        txt_ip1.setFont(SWTResourceManager.getFont("微软雅黑", 15, SWT.NORMAL));
        txt_ip1.setBounds(95, 7, 47, 33);

        txt_ip2 = new Text(composite_net, SWT.BORDER);
        txt_ip2.setFont(SWTResourceManager.getFont("微软雅黑", 15, SWT.NORMAL));
        txt_ip2.setBounds(159, 7, 47, 33);

        txt_ip3 = new Text(composite_net, SWT.BORDER);
        txt_ip3.setFont(SWTResourceManager.getFont("微软雅黑", 15, SWT.NORMAL));
        txt_ip3.setBounds(225, 7, 47, 33);

        txt_ip4 = new Text(composite_net, SWT.BORDER);
        txt_ip4.setFont(SWTResourceManager.getFont("微软雅黑", 15, SWT.NORMAL));
        txt_ip4.setBounds(289, 7, 47, 33);

        txt_port = new Text(composite_net, SWT.BORDER);
        // This default is set before portText attaches its listener further down, so this
        // assignment bypasses the range check.
        txt_port.setText("9100");
        txt_port.setFont(SWTResourceManager.getFont("微软雅黑", 15, SWT.NORMAL));
        txt_port.setBounds(131, 53, 75, 33);

        Label lblip = new Label(composite_net, SWT.NONE);
        lblip.setText("打印机IP");
        lblip.setFont(SWTResourceManager.getFont("微软雅黑", 15, SWT.NORMAL));
        lblip.setBounds(10, 10, 80, 33);

        label_3 = new Label(composite_net, SWT.NONE);
        label_3.setText(".");
        label_3.setFont(SWTResourceManager.getFont("微软雅黑", 15, SWT.NORMAL));
        label_3.setBounds(212, 10, 5, 33);

        label_4 = new Label(composite_net, SWT.NONE);
        label_4.setText(".");
        label_4.setFont(SWTResourceManager.getFont("微软雅黑", 15, SWT.NORMAL));
        label_4.setBounds(278, 10, 5, 33);

        label_2 = new Label(composite_net, SWT.NONE);
        label_2.setText(".");
        label_2.setFont(SWTResourceManager.getFont("微软雅黑", 15, SWT.NORMAL));
        label_2.setBounds(148, 10, 5, 33);

        // Every segment gets the same kind of listener, and each listener tells the fields apart
        // at event time by comparing them, so the order of these calls does not matter.
        ipText(txt_ip1);
        ipText(txt_ip2);
        ipText(txt_ip3);
        ipText(txt_ip4);
        portText(txt_port);
        // The parallel panel sits at the same origin as the network panel and starts hidden.
        composite_parallel = new Composite(composite, SWT.BORDER);
        composite_parallel.setBounds(10, 124, 347, 110);
        composite_parallel.setVisible(false);

        Label lblNewLabel_2 = new Label(composite_parallel, SWT.NONE);
        lblNewLabel_2.setFont(SWTResourceManager.getFont("微软雅黑", 15, SWT.NORMAL));
        lblNewLabel_2.setBounds(10, 10, 103, 27);
        lblNewLabel_2.setText("并口端口");

        Label lblNewLabel_3 = new Label(composite_parallel, SWT.NONE);
        lblNewLabel_3.setFont(SWTResourceManager.getFont("微软雅黑", 15, SWT.NORMAL));
        lblNewLabel_3.setBounds(10, 60, 61, 27);
        lblNewLabel_3.setText("波特率");

        text_parallel = new Text(composite_parallel, SWT.BORDER);
        text_parallel.setFont(SWTResourceManager.getFont("微软雅黑", 15, SWT.NORMAL));
        // This field is labelled as a baud rate but defaults to the same 9100 as the network port.
        text_parallel.setText("9100");
        text_parallel.setBounds(131, 57, 73, 33);

        combo_parallel = new Combo(composite_parallel, SWT.READ_ONLY);
        combo_parallel.setFont(SWTResourceManager.getFont("微软雅黑", 15, SWT.NORMAL));
        combo_parallel.setBounds(127, 10, 88, 25);
        // Ports are looked up once, while the dialog is built, so a port that appears later shows
        // up only after the dialog is reopened.
        ArrayList<String> pArrayList = SerialTool.findParallelPort();
        if (pArrayList.size() > 0) {
            // Passing an empty array lets toArray allocate a String array of the list's size.
            String[] items = {};
            combo_parallel.setItems(pArrayList.toArray(items));
        }

        lblNewLabel = new Label(composite, SWT.NONE);
        lblNewLabel.setFont(SWTResourceManager.getFont("微软雅黑", 15, SWT.NORMAL));
        lblNewLabel.setBounds(10, 75, 103, 27);
        lblNewLabel.setText("打印机类型");

    }

    /**
     * IP输入框校验：只允许 0-255，满三位时跳到下一段
     *
     * @param text
     */
    public void ipText(Text text) {
        // SWT calls the verify listener before each change, including pastes and deletions, and
        // applies the edit only if doit ends true.
        text.addVerifyListener(new VerifyListener() {
            public void verifyText(VerifyEvent e) {
                Text v = (Text) e.getSource();
                boolean doit = false;
                try {
                    // The check uses the text as it would be after the edit. Typing "6" after "25"
                    // checks 256 and is rejected, while "5" checks 255 and is accepted.
                    String after = v.getText().substring(0, e.start) + e.text + v.getText().substring(e.end);
                    // Clearing the field is allowed by treating empty as 0. Letters, signs or a
                    // pasted dotted address make Integer.valueOf throw, and the catch turns that
                    // into a refusal.
                    Integer st = after.isEmpty() ? 0 : Integer.valueOf(after);
                    doit = st < 256 && st >= 0 ? true : false;
                    // An accepted value of 100 or more has three digits and fills the segment, so
                    // focus moves to the next one. The fourth segment has no next.
                    if (doit && st >= 100) {
                        // The field that fired is found by comparing hash codes with each segment
                        // field. Leading zeros keep focus in place: "050" parses to 50, which is
                        // below 100.
                        if (v.hashCode() == txt_ip1.hashCode()) {
                            txt_ip2.forceFocus();
                        }
                        if (v.hashCode() == txt_ip2.hashCode()) {
                            txt_ip3.forceFocus();
                        }
                        if (v.hashCode() == txt_ip3.hashCode()) {
                            txt_ip4.forceFocus();
                        }
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                    doit = false;
                }
                // A false doit discards the whole keystroke or paste, and the text stays as it
                // was.
                e.doit = doit;
            }
        });
    }

    /**
     * Adds a listener that allows only edits leaving the text empty or a whole number from 0 to
     * 65535. Unlike ipText, it never moves focus.
     */
    public void portText(Text text) {
        text.addVerifyListener(new VerifyListener() {
            public void verifyText(VerifyEvent e) {
                Text v = (Text) e.getSource();
                boolean doit = false;
                try {
                    // Same check as ipText, with a limit of 0-65535. "6553" plus "6" gives 65536,
                    // which is refused.
                    String after = v.getText().substring(0, e.start) + e.text + v.getText().substring(e.end);
                    Integer st = after.isEmpty() ? 0 : Integer.valueOf(after);
                    doit = st < 65536 && st >= 0 ? true : false;
                } catch (Exception e1) {
                    e1.printStackTrace();
                    doit = false;
                }
                e.doit = doit;
            }
        });
    }

    /**
     * The widget fields below are assigned only in createContents, so the handlers and listeners
     * that use them work only after it has run.
     */
    private Button save_btn;
    private Button cancel_btn;
    private Label label_1;
    private Text txt_printer_name;
    private Text text_parallel;
    private Label lblNewLabel;
    private Composite composite_parallel;
    private Combo combo_parallel;
    Combo combo_type;
}
