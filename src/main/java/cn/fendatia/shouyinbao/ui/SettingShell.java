/*
 * An SWT settings window whose constructor builds four tabs: receipt text and print switches,
 * printer and paper-width selection, shortcut and serial-port settings, and a static help page.
 * createContents runs last. It creates a SettingPresenter with a SettingModel, subscribes to the
 * RxBus and asks the presenter for the stored print and key-map options. The presenter answers
 * through the SettingContract.View callbacks, which fill the widgets. Each save button reads the
 * widgets back and passes the values to one presenter call. Bus event code 5 reloads the print
 * options, and dispose unsubscribes from the bus and destroys the presenter.
 */
package cn.fendatia.shouyinbao.ui;

import cn.fendatia.common.utils.ComboSelectUtils;
import cn.fendatia.db.dao.OptionsDao;
import cn.fendatia.db.model.Options;
import cn.fendatia.db.model.sub.PrinterInfo;
import cn.fendatia.rxbus.EventMsg;
import cn.fendatia.rxbus.EventSubscriber;
import cn.fendatia.rxbus.RxBus;
import cn.fendatia.shouyinbao.ui.contract.SettingContract;
import cn.fendatia.shouyinbao.ui.contract.model.SettingModel;
import cn.fendatia.shouyinbao.ui.contract.presenter.SettingPresenter;
import cn.fendatia.shouyinbao.utils.SwtUIutils;
import cn.fendatia.types.DbOptionType;

import com.alibaba.fastjson.JSON;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.swt.SWTResourceManager;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SettingShell extends Shell implements SettingContract.View {

	Logger logger = LoggerFactory.getLogger(SettingShell.class);

	private Text tipTitleText;
	private Text tipEndText;
	/**
	 * Null until createContents runs at the end of the constructor, and set back to null in
	 * dispose. The button listeners dereference it, so they only work while the shell is alive.
	 */
	SettingPresenter mPresenter;

	MessageBox messageBox;

	private final TabFolder mTabFolder;

	private Combo paperWidthCombo;

	private Label lblNewLabel_8;

	private final Composite pageComposite;
	private final Composite printComposite;

	private Button saveButton;

	private Button autoPrintButton;

	private Button needTerminalPrintButton;

	private Button needBroadCastButton;

	boolean needRefresh = false;

	/**
	 * Holds one check box per printer and sits inside the print tab. OnReturnAllPrintTerminal
	 * clears and refills it each time.
	 */
	Composite composite_btn;
	/**
	 * combo, combo_1 and combo_2 hold the modifier, second modifier and key of the floating-window
	 * shortcut. combo_3 and combo_4 hold the listen port and its baud rate, and combo_5 and
	 * combo_6 the physical display port and its baud rate. combo_7, combo_8 and combo_9 hold the
	 * display-read shortcut.
	 */
	Combo combo_1;
	Combo combo_2;
	Combo combo_3;
	Combo combo_4;
	Combo combo_5;
	Combo combo_6;
	Combo combo_7;
	Combo combo_8;
	Combo combo_9;

	/**
	 * A font shared by most labels and buttons. It comes from SWTResourceManager's cache, so the
	 * widgets do not dispose it.
	 */
	Font contentFont = SWTResourceManager.getFont("微软雅黑", 12, SWT.NORMAL);
	private Logger log = LoggerFactory.getLogger(SettingShell.class);
	/**
	 * The RxBus subscription made in createContents. It is kept so that dispose can end it.
	 */
	Disposable disposable;
	public static final String SHELL_NAME = "设置";

	public SettingShell(Display display) {
		// Close, title and minimize only, with no resize or maximize style. The fixed absolute
		// offsets used in the FormData below rely on the size set in createContents.
		super(display, SWT.CLOSE | SWT.TITLE | SWT.MIN);
		InterfaceUtil.createMenu(this);
		setLayout(new FormLayout());

		// The folder is attached to all four edges, so it fills the whole shell.
		mTabFolder = new TabFolder(this, SWT.NONE);
		FormData fd_tabFolder = new FormData();
		fd_tabFolder.top = new FormAttachment(0);
		fd_tabFolder.left = new FormAttachment(0);
		fd_tabFolder.bottom = new FormAttachment(100, 0);
		fd_tabFolder.right = new FormAttachment(100, 0);
		mTabFolder.setLayoutData(fd_tabFolder);

		pageComposite = new Composite(mTabFolder, SWT.NONE);
		pageComposite.setForeground(SWTResourceManager.getColor(SWT.COLOR_BLUE));
		pageComposite.setLayout(new FormLayout());
		// Each tab builder creates its own TabItem, so tabs appear in call order: basic settings,
		// print settings, shortcuts, then usage info.
		tab1Print(pageComposite);

		printComposite = new Composite(mTabFolder, SWT.NONE);
		printComposite.setLayout(new FormLayout());
		// tabPrintSetting must run before composite_btn is laid out below, because it assigns
		// paperWidthCombo and lblNewLabel_8, which composite_btn attaches to.
		tabPrintSetting(printComposite);

		Button btnNewButton_1 = new Button(printComposite, SWT.NONE);
		btnNewButton_1.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// This second save button calls the same savePrintSetting as the one on the basic
				// tab. Either button saves the receipt texts, switches, printers and paper width
				// together.
				savePrintSetting();
			}
		});
		btnNewButton_1.setFont(SWTResourceManager.getFont("微软雅黑", 12, SWT.NORMAL));
		FormData fd_btnNewButton_1 = new FormData();
		fd_btnNewButton_1.bottom = new FormAttachment(100, -29);
		fd_btnNewButton_1.right = new FormAttachment(100, -139);
		btnNewButton_1.setLayoutData(fd_btnNewButton_1);
		btnNewButton_1.setText("保存");

		Button button = new Button(printComposite, SWT.NONE);
		// The left edge is set after other statements. FormLayout reads FormData only when it lays
		// out, so the order of assignment does not matter as long as it comes before layout.
		fd_btnNewButton_1.left = new FormAttachment(0, 271);
		button.setVisible(true);
		button.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Printers added in this dialog appear in composite_btn only after a reload.
				// createContents triggers that reload when a bus event with code 5 arrives.
				AddPrintDialog addPrintDialog = new AddPrintDialog(SettingShell.this.getShell());
				addPrintDialog.open();
			}
		});
		button.setText("添加打印机");
		button.setFont(SWTResourceManager.getFont("微软雅黑", 12, SWT.NORMAL));
		FormData fd_button = new FormData();
		fd_button.top = new FormAttachment(btnNewButton_1, 0, SWT.TOP);
		fd_button.right = new FormAttachment(btnNewButton_1, -53);
		fd_button.left = new FormAttachment(0, 124);
		button.setLayoutData(fd_button);

		composite_btn = new Composite(printComposite, SWT.NONE);
		FormData fd_composite_btn = new FormData();
		// The printer check boxes live in this box: from 44px below the paper-width combo down to
		// 52px above the save button.
		fd_composite_btn.bottom = new FormAttachment(btnNewButton_1, -52);
		// Anchored to widgets from tabPrintSetting; they must already exist at this point.
		fd_composite_btn.top = new FormAttachment(paperWidthCombo, 44);
		fd_composite_btn.right = new FormAttachment(paperWidthCombo, 131, SWT.RIGHT);
		fd_composite_btn.left = new FormAttachment(lblNewLabel_8, 35);
		composite_btn.setLayoutData(fd_composite_btn);
		composite_btn.setLayout(new FormLayout());

		Composite pageComposite2 = new Composite(mTabFolder, SWT.NONE);
		pageComposite2.setLayout(new FormLayout());
		tab2Accelerator(pageComposite2);

		TabItem tabItem_1 = new TabItem(mTabFolder, SWT.NONE);
		tabItem_1.setText("使用说明");
		Composite pageComposite3 = new Composite(mTabFolder, SWT.NONE);
		tabItem_1.setControl(pageComposite3);
		pageComposite3.setLayout(new FormLayout());
		tab3UseInfo(pageComposite3);
		// Must come last. The presenter callbacks it triggers write into every widget created
		// above, and those would be null if it ran earlier.
		createContents();
	}

	/**
	 * Builds a static help text. Each label's top hangs a fixed gap below the previous one, so
	 * changing one text's length moves every later label down. The wrapping labels share
	 * lblNewLabel_1's right edge, 36px from the border.
	 */
	private void tab3UseInfo(Composite parent) {
		Label label = new Label(parent, SWT.NONE);
		label.setForeground(SWTResourceManager.getColor(SWT.COLOR_RED));
		FormData fd_label = new FormData();
		fd_label.top = new FormAttachment(0, 23);
		fd_label.left = new FormAttachment(0, 22);
		label.setLayoutData(fd_label);
		label.setFont(contentFont);
		label.setText("读客显功能设置介绍");

		Label lblNewLabel = new Label(parent, SWT.WRAP);
		FormData fd_lblNewLabel = new FormData();
		fd_lblNewLabel.left = new FormAttachment(0, 22);
		fd_lblNewLabel.top = new FormAttachment(label, 19);
		lblNewLabel.setLayoutData(fd_lblNewLabel);
		lblNewLabel.setFont(SWTResourceManager.getFont("微软雅黑", 11, SWT.NORMAL));
		lblNewLabel.setText("1.安装《辅助工具_串口驱动》.[如果安装过，无需重新安装]");

		Label lblNewLabel_1 = new Label(parent, SWT.WRAP);
		// Attaches to lblNewLabel_1 before that label has layout data. This works because
		// attachments are resolved only when the composite is laid out.
		fd_lblNewLabel.right = new FormAttachment(lblNewLabel_1, 0, SWT.RIGHT);
		FormData fd_lblNewLabel_1 = new FormData();
		fd_lblNewLabel_1.top = new FormAttachment(lblNewLabel, 23);
		fd_lblNewLabel_1.left = new FormAttachment(0, 22);
		fd_lblNewLabel_1.right = new FormAttachment(100, -36);
		lblNewLabel_1.setLayoutData(fd_lblNewLabel_1);
		lblNewLabel_1.setFont(SWTResourceManager.getFont("微软雅黑", 11, SWT.NORMAL));
		lblNewLabel_1.setText(
				"2.使用《辅助工具_串口驱动》生成虚拟的一对串口（如：com3 com4 端口）.[如果有空的虚拟端口，无需再次生成]");

		Label lblNewLabel_2 = new Label(parent, SWT.WRAP);
		FormData fd_lblNewLabel_2 = new FormData();
		fd_lblNewLabel_2.right = new FormAttachment(lblNewLabel_1, 0, SWT.RIGHT);
		fd_lblNewLabel_2.top = new FormAttachment(lblNewLabel_1, 23);
		fd_lblNewLabel_2.left = new FormAttachment(0, 22);
		lblNewLabel_2.setLayoutData(fd_lblNewLabel_2);
		lblNewLabel_2.setFont(SWTResourceManager.getFont("微软雅黑", 11, SWT.NORMAL));
		lblNewLabel_2.setText(
				"3.将《原有的收银软件》端口指向一对串口的中的一个端口 （如：虚拟com4 端口），《示例软件》指向另一个端口 （如：虚拟com3端口）。");

		Label lblNewLabel_3 = new Label(parent, SWT.WRAP);
		FormData fd_lblNewLabel_3 = new FormData();
		fd_lblNewLabel_3.right = new FormAttachment(lblNewLabel_1, 0, SWT.RIGHT);
		fd_lblNewLabel_3.top = new FormAttachment(lblNewLabel_2, 24);
		fd_lblNewLabel_3.left = new FormAttachment(label, 0, SWT.LEFT);
		lblNewLabel_3.setLayoutData(fd_lblNewLabel_3);
		lblNewLabel_3.setFont(SWTResourceManager.getFont("微软雅黑", 11, SWT.NORMAL));
		lblNewLabel_3.setText("4.示例软件中 物理端口设置则指向 真实的物理端口（如：com1端口）。[如果您没有物理客显，可省略此步骤]");

		Label lblNewLabel_4 = new Label(parent, SWT.NONE);
		lblNewLabel_4.setForeground(SWTResourceManager.getColor(SWT.COLOR_RED));
		FormData fd_lblNewLabel_4 = new FormData();
		fd_lblNewLabel_4.top = new FormAttachment(lblNewLabel_3, 28);
		fd_lblNewLabel_4.left = new FormAttachment(label, 0, SWT.LEFT);
		lblNewLabel_4.setLayoutData(fd_lblNewLabel_4);
		lblNewLabel_4.setFont(contentFont);
		lblNewLabel_4.setText("通知注意事项");

		Label lblNewLabel_5 = new Label(parent, SWT.WRAP);
		FormData fd_lblNewLabel_5 = new FormData();
		fd_lblNewLabel_5.right = new FormAttachment(lblNewLabel_1, 0, SWT.RIGHT);
		fd_lblNewLabel_5.left = new FormAttachment(0, 22);
		fd_lblNewLabel_5.top = new FormAttachment(lblNewLabel_4, 22);
		lblNewLabel_5.setLayoutData(fd_lblNewLabel_5);
		lblNewLabel_5.setFont(SWTResourceManager.getFont("微软雅黑", 11, SWT.NORMAL));
		lblNewLabel_5.setText(
				"1.《通知》只是连接服务器收到的消息。只有保证连接才能保证通知有效到达。如果提示中通讯失败，表示需要重新连接，请按提示操作.如无异常提示。表示一切正常。");

		Label lblNewLabel_7 = new Label(parent, SWT.WRAP);
		FormData fd_lblNewLabel_7 = new FormData();
		fd_lblNewLabel_7.right = new FormAttachment(lblNewLabel_1, 0, SWT.RIGHT);
		fd_lblNewLabel_7.top = new FormAttachment(lblNewLabel_5, 27);
		fd_lblNewLabel_7.left = new FormAttachment(0, 22);
		lblNewLabel_7.setLayoutData(fd_lblNewLabel_7);
		lblNewLabel_7.setFont(SWTResourceManager.getFont("微软雅黑", 11, SWT.NORMAL));
		lblNewLabel_7.setText("2.在《设置》页面中不会受到任何通知.也不会打印。 （包括台卡支付通知）");
	}

	/**
	 * Creates the print tab's label and paper-width combo. The printer check boxes are added later
	 * into composite_btn, which the constructor places relative to these widgets.
	 */
	private void tabPrintSetting(Composite parent) {

		TabItem tbtmNewItem = new TabItem(mTabFolder, SWT.NONE);
		tbtmNewItem.setControl(parent);
		tbtmNewItem.setText("打印设置");

		lblNewLabel_8 = new Label(parent, SWT.NONE);
		lblNewLabel_8.setFont(contentFont);
		FormData fd_lblNewLabel_8 = new FormData();
		lblNewLabel_8.setLayoutData(fd_lblNewLabel_8);
		lblNewLabel_8.setText("选择打印机");

		printWidthLabel = new Label(parent, SWT.NONE);
		// "Choose printer" sits 49px below the paper-width label and is right-aligned with it.
		// That label is pinned 478px above the tab's bottom.
		fd_lblNewLabel_8.top = new FormAttachment(printWidthLabel, 49);
		fd_lblNewLabel_8.right = new FormAttachment(printWidthLabel, 0, SWT.RIGHT);
		printWidthLabel.setFont(contentFont);
		FormData fd_printWidthLabel = new FormData();
		fd_printWidthLabel.bottom = new FormAttachment(100, -478);
		fd_printWidthLabel.left = new FormAttachment(0, 25);
		printWidthLabel.setLayoutData(fd_printWidthLabel);
		printWidthLabel.setText("打印纸宽度");

		paperWidthCombo = new Combo(parent, SWT.READ_ONLY);
		paperWidthCombo.setFont(SWTResourceManager.getFont("微软雅黑", 11, SWT.NORMAL));
		FormData fd_combo_10 = new FormData();
		fd_combo_10.top = new FormAttachment(printWidthLabel, -2, SWT.TOP);
		fd_combo_10.left = new FormAttachment(printWidthLabel, 35);
		fd_combo_10.right = new FormAttachment(100, -169);
		paperWidthCombo.setLayoutData(fd_combo_10);
		// Builds 47 items in 5mm steps. Item i is (30 + 5i) + "mm", so i = 0 gives "30mm" and i =
		// 46 gives "260mm". savePrintSetting strips the "mm" back off.
		String[] pageWidths = new String[47];
		for (int i = 0; i < pageWidths.length; i++) {
			pageWidths[i] = new StringBuilder(30 + i * 5 + "").append("mm").toString();
		}
		paperWidthCombo.setItems(pageWidths);
	}

	private Button btnCheckButton;

	private Label printWidthLabel;
	private FormData fd_btnCheckButton_4;

	/**
	 * The shortcut tab. Each shortcut is a row of three read-only combos separated by "+" labels,
	 * and the serial-port rows pair a port combo with a baud-rate combo.
	 */
	private void tab2Accelerator(Composite parent) {
		TabItem tabItem = new TabItem(mTabFolder, SWT.NONE);
		tabItem.setText("快捷设置");
		tabItem.setControl(parent);

		Label lblNewLabel = new Label(parent, SWT.RIGHT | SWT.WRAP);
		lblNewLabel.setFont(contentFont);
		FormData fd_lblNewLabel = new FormData();
		fd_lblNewLabel.top = new FormAttachment(0, 43);
		fd_lblNewLabel.left = new FormAttachment(0, 30);
		lblNewLabel.setLayoutData(fd_lblNewLabel);
		lblNewLabel.setText("悬浮唤出快捷键：");

		// With SWT.READ_ONLY, getText returns either an item from the list or an empty string when
		// nothing is selected, so the save path never sees free text.
		combo = new Combo(parent, SWT.READ_ONLY);
		combo.setItems(new String[] { "无", "Ctrl" });
		FormData fd_combo = new FormData();
		fd_combo.top = new FormAttachment(lblNewLabel, 1, SWT.TOP);
		fd_combo.left = new FormAttachment(0, 188);
		combo.setLayoutData(fd_combo);

		Label label = new Label(parent, SWT.NONE);
		fd_combo.right = new FormAttachment(label, -6);
		FormData fd_label = new FormData();
		fd_label.left = new FormAttachment(0, 287);
		fd_label.top = new FormAttachment(lblNewLabel, 4, SWT.TOP);
		label.setLayoutData(fd_label);
		label.setText("+");

		combo_1 = new Combo(parent, SWT.READ_ONLY);
		fd_label.right = new FormAttachment(combo_1, -6);
		combo_1.setItems(new String[] { "无", "Shift", "Alt" });
		FormData fd_combo_1 = new FormData();
		fd_combo_1.top = new FormAttachment(lblNewLabel, 1, SWT.TOP);
		fd_combo_1.left = new FormAttachment(0, 310);
		combo_1.setLayoutData(fd_combo_1);

		Label label_1 = new Label(parent, SWT.NONE);
		fd_combo_1.right = new FormAttachment(label_1, -6);
		FormData fd_label_1 = new FormData();
		fd_label_1.top = new FormAttachment(lblNewLabel, 4, SWT.TOP);
		fd_label_1.left = new FormAttachment(0, 397);
		label_1.setLayoutData(fd_label_1);
		label_1.setText("+");

		combo_2 = new Combo(parent, SWT.READ_ONLY);
		fd_label_1.right = new FormAttachment(combo_2, -6);
		combo_2.setItems(new String[] {"A","B","C","D","E","F","G","H","I","J","K","L","M","N","O","P","Q","R","S","T","U","V","W","X","Y","Z","+","-","*","/",
        		"!","@","#","$","%","^","&","*","(",")","=",".",";","[","]","F1","F2","F3","F4","F5","F6","F7","F8","F9","F11","F12"});
		FormData fd_combo_2 = new FormData();
		fd_combo_2.right = new FormAttachment(100, -35);
		fd_combo_2.left = new FormAttachment(0, 420);
		fd_combo_2.top = new FormAttachment(lblNewLabel, 1, SWT.TOP);
		combo_2.setLayoutData(fd_combo_2);

		Label label_2 = new Label(parent, SWT.RIGHT | SWT.WRAP);
		fd_lblNewLabel.right = new FormAttachment(100, -342);
		label_2.setForeground(SWTResourceManager.getColor(SWT.COLOR_RED));
		FormData fd_label_2 = new FormData();
		fd_label_2.top = new FormAttachment(lblNewLabel, 23);
		fd_label_2.left = new FormAttachment(0, 35);
		label_2.setLayoutData(fd_label_2);
		label_2.setFont(contentFont);
		label_2.setText("客显读取设置  ");

		Label lblNewLabel_1 = new Label(parent, SWT.RIGHT | SWT.WRAP);
		fd_label_2.right = new FormAttachment(100, -342);
		FormData fd_lblNewLabel_1 = new FormData();
		fd_lblNewLabel_1.top = new FormAttachment(label_2, 29);
		fd_lblNewLabel_1.left = new FormAttachment(0, 41);
		lblNewLabel_1.setLayoutData(fd_lblNewLabel_1);
		lblNewLabel_1.setFont(contentFont);
		lblNewLabel_1.setText("选择监听端口：");

		combo_3 = new Combo(parent, SWT.READ_ONLY);
		fd_lblNewLabel_1.right = new FormAttachment(100, -342);
		FormData fd_combo_3 = new FormData();
		fd_combo_3.top = new FormAttachment(lblNewLabel_1, 1, SWT.TOP);
		fd_combo_3.right = new FormAttachment(combo, 0, SWT.RIGHT);
		fd_combo_3.left = new FormAttachment(0, 198);
		combo_3.setLayoutData(fd_combo_3);

		combo_4 = new Combo(parent, SWT.READ_ONLY);
		// Baud rates are kept as text and saved exactly as shown. combo_6 below offers the same
		// list.
		combo_4.setItems(new String[] { "110", "300", "1200", "2400", "4800", "9600", "14400", "19200", "38400", "57600", "115200"});
		FormData fd_combo_4 = new FormData();
		fd_combo_4.top = new FormAttachment(lblNewLabel_1, 1, SWT.TOP);
		fd_combo_4.left = new FormAttachment(combo_1, 0, SWT.LEFT);
		fd_combo_4.right = new FormAttachment(100, -128);
		combo_4.setLayoutData(fd_combo_4);

		Label lblNewLabel_2 = new Label(parent, SWT.RIGHT | SWT.WRAP);
		FormData fd_lblNewLabel_2 = new FormData();
		fd_lblNewLabel_2.left = new FormAttachment(0, 6);
		fd_lblNewLabel_2.top = new FormAttachment(lblNewLabel_1, 37);
		lblNewLabel_2.setLayoutData(fd_lblNewLabel_2);
		lblNewLabel_2.setFont(contentFont);
		lblNewLabel_2.setText("选择物理客显端口：");

		combo_5 = new Combo(parent, SWT.READ_ONLY);
		fd_lblNewLabel_2.right = new FormAttachment(combo_5, -31);
		FormData fd_combo_5 = new FormData();
		fd_combo_5.top = new FormAttachment(lblNewLabel_2, 1, SWT.TOP);
		fd_combo_5.right = new FormAttachment(combo, 0, SWT.RIGHT);
		fd_combo_5.left = new FormAttachment(0, 198);
		combo_5.setLayoutData(fd_combo_5);

		combo_6 = new Combo(parent, SWT.READ_ONLY);
		combo_6.setItems(
				new String[] { "110", "300", "1200", "2400", "4800", "9600", "14400", "19200", "38400", "57600", "115200"});
		FormData fd_combo_6 = new FormData();
		fd_combo_6.top = new FormAttachment(lblNewLabel_2, 1, SWT.TOP);
		fd_combo_6.left = new FormAttachment(combo_1, 0, SWT.LEFT);
		fd_combo_6.right = new FormAttachment(100, -128);
		combo_6.setLayoutData(fd_combo_6);

		// The "auto read display" check box. autoPhysicsPortCut sets it, and saveKeyMapButton
		// sends its state as the last save argument.
		btnCheckButton = new Button(parent, SWT.CHECK);
     	// Kept in a field so saveKeyMapButton can attach its bottom to saveButton, which does not
     	// exist yet.
     	fd_btnCheckButton_4 = new FormData();
		// Kept in a field so that saveKeyMapButton can attach its bottom to saveButton, which does
		// not exist yet.
		fd_btnCheckButton_4.left = new FormAttachment(0, 173);
		fd_btnCheckButton_4.right = new FormAttachment(100, -172);
		btnCheckButton.setLayoutData(fd_btnCheckButton_4);
		btnCheckButton.setFont(contentFont);
		btnCheckButton.setText("自动读取客显");

		Label lblNewLabel_3 = new Label(parent, SWT.RIGHT | SWT.WRAP);
		FormData fd_lblNewLabel_3 = new FormData();
		fd_lblNewLabel_3.top = new FormAttachment(lblNewLabel_2, 28);
		fd_lblNewLabel_3.left = new FormAttachment(lblNewLabel_2, 17, SWT.LEFT);
		fd_lblNewLabel_3.right = new FormAttachment(lblNewLabel, 0, SWT.RIGHT);
		lblNewLabel_3.setLayoutData(fd_lblNewLabel_3);
		lblNewLabel_3.setFont(contentFont);
		lblNewLabel_3.setText("客显读取快捷键：");

		combo_7 = new Combo(parent, SWT.READ_ONLY);
		// The check box starts 39px below the display-read shortcut row and ends 44px above the
		// save button (set in saveKeyMapButton).
		fd_btnCheckButton_4.top = new FormAttachment(combo_7, 39);
		combo_7.setItems(new String[] { "无", "Ctrl" });
		FormData fd_combo_7 = new FormData();
		fd_combo_7.top = new FormAttachment(lblNewLabel_3, 1, SWT.TOP);
		fd_combo_7.right = new FormAttachment(combo, 0, SWT.RIGHT);
		fd_combo_7.left = new FormAttachment(0, 188);
		combo_7.setLayoutData(fd_combo_7);

		Label label_3 = new Label(parent, SWT.NONE);
		FormData fd_label_3 = new FormData();
		fd_label_3.top = new FormAttachment(lblNewLabel_3, 4, SWT.TOP);
		fd_label_3.left = new FormAttachment(label, 0, SWT.LEFT);
		label_3.setLayoutData(fd_label_3);
		label_3.setText("+");

		combo_8 = new Combo(parent, SWT.READ_ONLY);
		fd_label_3.right = new FormAttachment(combo_8, -16);
		combo_8.setItems(new String[] { "无", "Shift", "Alt" });
		FormData fd_combo_8 = new FormData();
		fd_combo_8.top = new FormAttachment(lblNewLabel_3, 1, SWT.TOP);
		fd_combo_8.right = new FormAttachment(combo_1, 0, SWT.RIGHT);
		fd_combo_8.left = new FormAttachment(0, 310);
		combo_8.setLayoutData(fd_combo_8);

		Label label_4 = new Label(parent, SWT.NONE);
		FormData fd_label_4 = new FormData();
		fd_label_4.top = new FormAttachment(lblNewLabel_3, 4, SWT.TOP);
		fd_label_4.right = new FormAttachment(label_1, -8, SWT.RIGHT);
		fd_label_4.left = new FormAttachment(label_1, 0, SWT.LEFT);
		label_4.setLayoutData(fd_label_4);
		label_4.setText("+");

		combo_9 = new Combo(parent, SWT.READ_ONLY);
		combo_9.setItems(new String[] {"A","B","C","D","E","F","G","H","I","J","K","L","M","N","O","P","Q","R","S","T","U","V","W","X","Y","Z","+",
				"-","*","/","!","@","#","$","%","^","&","*","(",")","=",",",".",";","[","]","F1","F2","F3","F4","F5","F6","F7","F8","F9","F11","F12"});
		FormData fd_combo_9 = new FormData();
		fd_combo_9.top = new FormAttachment(lblNewLabel_3, 1, SWT.TOP);
		fd_combo_9.right = new FormAttachment(combo_2, 0, SWT.RIGHT);
		fd_combo_9.left = new FormAttachment(0, 420);
		combo_9.setLayoutData(fd_combo_9);

		// Must be called after fd_btnCheckButton_4 is assigned, because saveKeyMapButton writes
		// its bottom attachment.
		saveKeyMapButton(parent);
	}

	private void saveKeyMapButton(Composite parent) {
		saveButton = new Button(parent, SWT.NONE);
		// Completes the check box layout started in tab2Accelerator. Its bottom ends 44px above
		// this button, which is fixed at y = 401.
		fd_btnCheckButton_4.bottom = new FormAttachment(saveButton, -44);
		FormData fd_btnNewButton = new FormData();
		fd_btnNewButton.right = new FormAttachment(100, -253);
		fd_btnNewButton.left = new FormAttachment(0, 173);
		fd_btnNewButton.top = new FormAttachment(0, 401);
		saveButton.setLayoutData(fd_btnNewButton);
		saveButton.setText("保存");
		saveButton.setFont(contentFont);
		saveButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {

				// The array sizes and order match the load callbacks: 3 values for the floating
				// shortcut, 2 for the listen port, 2 for the physical port and 3 for the read
				// shortcut. Unselected combos contribute empty strings.
				mPresenter.saveKeyMapOptions(new String[] { combo.getText(), combo_1.getText(), combo_2.getText() },
						new String[] { combo_3.getText(), combo_4.getText() },
						new String[] { combo_5.getText(), combo_6.getText() },
						new String[] { combo_7.getText(), combo_8.getText(), combo_9.getText() },
						btnCheckButton.getSelection());
			}
		});
	}

	/**
	 * The basic tab. It holds the receipt title and footer texts, three on/off switches and a save
	 * button. The layout is chained upward from the broadcast check box, which is fixed at y =
	 * 429.
	 */
	private void tab1Print(Composite parent) {
		TabItem tabItem = new TabItem(mTabFolder, SWT.NONE);
		tabItem.setText("基本设置");
		tabItem.setControl(parent);

		Label label = new Label(parent, SWT.NONE);
		label.setFont(contentFont);
		FormData fd_label = new FormData();
		fd_label.left = new FormAttachment(0, 21);
		label.setLayoutData(fd_label);
		label.setText("小票标题");

		tipTitleText = new Text(parent, SWT.BORDER);
		fd_label.top = new FormAttachment(tipTitleText, 2, SWT.TOP);
		tipTitleText.setFont(SWTResourceManager.getFont("微软雅黑", 11, SWT.NORMAL));
		FormData fd_text = new FormData();
		fd_text.right = new FormAttachment(0, 337);
		tipTitleText.setLayoutData(fd_text);

		Label label_1 = new Label(parent, SWT.NONE);
		label_1.setFont(contentFont);
		FormData fd_label_1 = new FormData();
		fd_label_1.right = new FormAttachment(label, 0, SWT.RIGHT);
		label_1.setLayoutData(fd_label_1);
		label_1.setText("小票末尾");

		tipEndText = new Text(parent, SWT.WRAP | SWT.BORDER);
		fd_label_1.top = new FormAttachment(tipEndText, 2, SWT.TOP);
		// The title field ends 40px above the footer field and shares its left edge, so moving the
		// footer field moves the title with it.
		fd_text.bottom = new FormAttachment(tipEndText, -40);
		fd_text.left = new FormAttachment(tipEndText, 0, SWT.LEFT);
		tipEndText.setFont(SWTResourceManager.getFont("微软雅黑", 11, SWT.NORMAL));
		FormData fd_text_1 = new FormData();
		fd_text_1.right = new FormAttachment(100, -172);
		fd_text_1.left = new FormAttachment(label_1, 27);
		// The footer field runs from y = 110 down to 36px above the auto-print check box, so its
		// height depends on where that check box ends up.
		fd_text_1.top = new FormAttachment(0, 110);
		tipEndText.setLayoutData(fd_text_1);

		autoPrintButton = new Button(parent, SWT.CHECK);
		fd_text_1.bottom = new FormAttachment(autoPrintButton, -36);
		FormData fd_btnCheckButton = new FormData();
		fd_btnCheckButton.left = new FormAttachment(0, 112);
		autoPrintButton.setFont(contentFont);
		autoPrintButton.setLayoutData(fd_btnCheckButton);
		autoPrintButton.setText("支付后自动打印小票");

		needTerminalPrintButton = new Button(parent, SWT.CHECK);
		// The auto-print box ends 33px above the terminal-print box, which in turn ends 30px above
		// the broadcast box, so all three stack upward from y = 429.
		fd_btnCheckButton.bottom = new FormAttachment(needTerminalPrintButton, -33);
		needTerminalPrintButton.setFont(contentFont);
		FormData fd_btnCheckButton_1 = new FormData();
		fd_btnCheckButton_1.left = new FormAttachment(0, 112);
		needTerminalPrintButton.setLayoutData(fd_btnCheckButton_1);
		needTerminalPrintButton.setText("开启台卡通知打印");

		needBroadCastButton = new Button(parent, SWT.CHECK);
		fd_btnCheckButton_1.bottom = new FormAttachment(needBroadCastButton, -30);
		needBroadCastButton.setFont(contentFont);
		fd_btnCheckButton_2 = new FormData();
		fd_btnCheckButton_2.left = new FormAttachment(0, 112);
		fd_btnCheckButton_2.top = new FormAttachment(0, 429);
		needBroadCastButton.setLayoutData(fd_btnCheckButton_2);
		needBroadCastButton.setText("播放收款语音");

		savePrintSettingButton(parent, needBroadCastButton);
	}

	private FormData fd_btnCheckButton_2;

	private void savePrintSettingButton(Composite parent, Button btnCheckButton_2) {
		// The button is pinned 33px above the tab's bottom edge, independent of the check boxes
		// above it.
		Button btnNewButton = new Button(parent, SWT.NONE);
		FormData fd_btnNewButton = new FormData();
		fd_btnNewButton.right = new FormAttachment(100, -196);
		fd_btnNewButton.left = new FormAttachment(0, 112);
		fd_btnNewButton.bottom = new FormAttachment(100, -33);
		btnNewButton.setLayoutData(fd_btnNewButton);
		btnNewButton.setFont(contentFont);
		btnNewButton.setText("保存");
		btnNewButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				savePrintSetting();
			}
		});
	}

	/**
	 * Gathers every checked printer button and takes the PrinterInfo stored on it as widget data.
	 * The paper width is parsed by dropping the last two characters: "80mm" becomes "80", which
	 * becomes 80. An empty selection shows a message and saves nothing, because the check on
	 * length <= 2 rejects it before substring could fail. All values go to the presenter in one
	 * savePrintOptions call.
	 */
	private void savePrintSetting() {
		List<PrinterInfo> printTerminals = new ArrayList<>();

		// Only holds the buttons built by the latest OnReturnAllPrintTerminal call, because that
		// method replaces printerButtons each time.
		for (Button button : printerButtons) {
			if (button.getSelection()) {
				printTerminals.add((PrinterInfo) button.getData());
			}
		}
		// check print paper width
		String paperWidthStr = paperWidthCombo.getText();
		if (paperWidthStr.isEmpty() || paperWidthStr.length() <= 2) {
			InterfaceUtil.createMessageBox(this, "打印纸宽度不要输入空格，以mm结束");
			return;
		}
		paperWidthStr = paperWidthStr.substring(0, paperWidthStr.length() - 2);
		mPresenter.savePrintOptions(printTerminals, Integer.parseInt(paperWidthStr), tipTitleText.getText(),
				tipEndText.getText(), autoPrintButton.getSelection(), needTerminalPrintButton.getSelection(),
				needBroadCastButton.getSelection());
	}

	protected void createContents() {
		setText("设置");
		setSize(533, 617);
		SwtUIutils.center(this);
		// Any bus message with code 5 reloads the print options. The presenter then calls back
		// OnReturnAllPrintTerminal and the other print callbacks, which rebuild the printer list.
		disposable = RxBus.getInstance().register(EventMsg.class).subscribe(new EventSubscriber<EventMsg>() {
			@Override
			public void _onNext(EventMsg msg) {
				if (msg.getCode() == 5) {
					mPresenter.getAllPrintOptions();
				}
			}
		});
		mPresenter = new SettingPresenter();
		// Connects the presenter to its model and to this view. It must happen before the two load
		// calls below, whose results come back through this view's callbacks.
		mPresenter.initVM(new SettingModel(), this);

		// Loads the print-related values and then the key-map values. Each one fills its widgets
		// through the matching callback.
		mPresenter.getAllPrintOptions();
		mPresenter.getAllKeyMapOptions();

	}

	/**
	 * SWT throws on subclasses of Shell unless this check is overridden.
	 */
	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}

	@Override
	public Shell provideParent() {
		return this;
	}

	@Override
	public void showError(String message) {
		InterfaceUtil.createMessageBox(this, message);
	}

	/**
	 * Rebuilt together with composite_btn's children. savePrintSetting and
	 * onReturnSelectedPrinters both read it and find printers by position in the list or by button
	 * text.
	 */
	private List<Button> printerButtons = new ArrayList<>();

	private Combo combo;

	/**
	 * Works on the list it receives and appends the user-added printers to it. Those printers come
	 * from the USER_ADD_PRINTERS option, parsed as a JSON array of PrinterInfo. Any exception in
	 * that step is printed and skipped, so the list still builds from the printers passed in. All
	 * buttons are created unchecked, and checking them is left to onReturnSelectedPrinters.
	 */
	@Override
	public void OnReturnAllPrintTerminal(List<PrinterInfo> printTerminals) {
		// 追加用户自定义的打印机
		try {
			Options options = OptionsDao.getOneByOption_id(DbOptionType.USER_ADD_PRINTERS.getOption_id());
			List<PrinterInfo> printerInfos2 = new ArrayList<>();
			if (options != null) {
				printerInfos2 = JSON.parseArray(options.getOption_value(), PrinterInfo.class);
			}
			for (PrinterInfo printerInfo : printerInfos2) {
				printTerminals.add(printerInfo);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		logger.debug(printTerminals.toString());
		needRefresh = false;

		int height = lblNewLabel_8.getBounds().height + 6;
		int row = -1;
		int beforeLength = 0;
		boolean column2 = false;
		printerButtons = new ArrayList<>();

		// Disposing the old check boxes first keeps repeated reloads, such as those triggered by
		// bus code 5, from stacking duplicate buttons.
		for (Control c : composite_btn.getChildren()) {
			c.dispose();
		}
		for (int i = 0; i < printTerminals.size(); i++) {
			PrinterInfo printerInfo = printTerminals.get(i);

			Button checkButton = new Button(composite_btn, SWT.CHECK);
			printerButtons.add(checkButton);
			FormData fd_btnCheckButton_3 = new FormData();
			row++;
			column2 = false;
			// Each printer gets its own row 25px below the previous one. The third printer (row 2)
			// therefore sits 50px from the top of composite_btn.
			fd_btnCheckButton_3.top = new FormAttachment(composite_btn, 25 * row, SWT.TOP);
			fd_btnCheckButton_3.left = new FormAttachment(composite_btn, 0, SWT.LEFT);
			beforeLength = printerInfo.getPrinterName().length();

			checkButton.setLayoutData(fd_btnCheckButton_3);
			checkButton.setText(printerInfo.getPrinterName());
			// savePrintSetting later reads this PrinterInfo back from each checked button.
			checkButton.setData(printerInfo);

			checkButton.addMouseListener(new MouseListener() {

				@Override
				public void mouseUp(MouseEvent event) {
				}

				@Override
				public void mouseDown(MouseEvent event) {
				}

				@Override
				public void mouseDoubleClick(MouseEvent e) {
				}
			});
		}
		// Needed so that the newly created buttons are sized and placed. Without it they stay
		// unpositioned until some other event lays out the box.
		composite_btn.layout();
	}

	@Override
	public void onReturnPrintPaperWidth(Integer width) {
		// width + "mm" matches the item format built in tabPrintSetting, so 80 selects "80mm".
		ComboSelectUtils.setSelection(paperWidthCombo, 10, width + "mm");
	}

	@Override
	public void onReturnTipTitle(String tipTitle) {
		tipTitleText.setText(tipTitle);
	}

	@Override
	public void onReturnTipEnd(String tipEnd) {
		tipEndText.setText(tipEnd);
	}

	@Override
	public void autoPrint(Boolean flag) {
		autoPrintButton.setSelection(flag);
	}

	@Override
	public void needTerminalPrint(Boolean flag) {
		needTerminalPrintButton.setSelection(flag);
	}

	@Override
	public void needBroadCast(Boolean flag) {
		needBroadCastButton.setSelection(flag);
	}

	@Override
	public void autoPhysicsPortCut(Boolean flag) {
		btnCheckButton.setSelection(flag);
	}

	@Override
	public void onReturnSuspensionKey(String[] keyMap) {
		if (keyMap != null && keyMap.length == 3) {
			// Only an array with exactly three entries updates the combos. A null or differently
			// sized array leaves the previous selection unchanged.
			ComboSelectUtils.setSelection(combo, 0, keyMap[0]);
			ComboSelectUtils.setSelection(combo_1, 0, keyMap[1]);
			ComboSelectUtils.setSelection(combo_2, 0, keyMap[2]);
		}
	}

	@Override
	public void onReturnPhysicsCutKey(String[] keyMap) {
		if (keyMap != null && keyMap.length == 3) {
			ComboSelectUtils.setSelection(combo_7, 0, keyMap[0]);
			ComboSelectUtils.setSelection(combo_8, 0, keyMap[1]);
			ComboSelectUtils.setSelection(combo_9, 0, keyMap[2]);
		}
	}
	@Override
	public void onReturnListenPortInfo(String[] port) {
		// Expects a port name and a baud rate. A port is only selectable if
		// OnReturnAllPortTerminal has already put it into combo_3's items.
		if (port != null && port.length == 2) {
			ComboSelectUtils.setSelection(combo_3, 0, port[0]);
			ComboSelectUtils.setSelection(combo_4, 0, port[1]);
		}
	}
	@Override
	public void onReturnPhysicsPortInfo(String[] port) {
		if (port != null && port.length == 2) {
			ComboSelectUtils.setSelection(combo_5, 0, port[0]);
			ComboSelectUtils.setSelection(combo_6, 0, port[1]);
		}
	}
	@Override
	public void onSaveSuccess() {
		// Shows the confirmation with a warning icon and OK/Cancel buttons. The user's choice is
		// not read.
		MessageBox messageBox=new MessageBox(getShell(), SWT.ICON_WARNING | SWT.OK | SWT.CANCEL);
		messageBox.setMessage("保存成功");
		messageBox.open();
	}

	@Override
	public void OnReturnAllPortTerminal(List<String> portList) {
		// The same port list fills both the listen-port and physical-port combos. Setting the
		// items replaces the previous list.
		String[] emptyArray = new String[0];
		combo_3.setItems(portList.toArray(emptyArray));
		combo_5.setItems(portList.toArray(emptyArray));
	}

	/**
	 * 按打印机名称勾选对应的打印机复选框
	 */
	@Override
	public void onReturnSelectedPrinters(List<PrinterInfo> selectedPrinters) {
		// Matches printers by name against each button's text and only ever sets selection to
		// true, never clears it. Buttons must already exist from OnReturnAllPrintTerminal. Every
		// button with a matching name is checked, and selected printers without a button are
		// ignored.
		for (PrinterInfo printer : selectedPrinters) {
			for (Button button : printerButtons) {
				if (button.getText().equals(printer.getPrinterName())) {
					button.setSelection(true);
				}
			}
		}

	}

	@Override
	public void dispose() {
		// The shell and its widgets are disposed first, then the bus subscription ends, and last
		// the presenter is destroyed. Setting mPresenter to null after onDestroy drops the shell's
		// reference to it.
		super.dispose();
		if (disposable != null) {
			disposable.dispose();
		}
		mPresenter.onDestroy();
		mPresenter=null;
	}
}
