/*
 * A small always-on-top window that shows one amount and passes it to other windows. The amount
 * reaches priceLabel in three ways: typed digits, serial-port data announced on RxBus, and a
 * global hotkey that reads the last serial data. Enter hands a positive amount to a
 * CashierDetailShell. F10 or a double-click on the logo swaps to a CalculatorShell. The
 * constructor builds the widgets and then createContents wires the listeners, serial port, hotkeys
 * and socket; dispose undoes them, so the swap methods dispose this shell before they start the
 * next one.
 */
package cn.fendatia.shouyinbao.ui;

import cn.fendatia.common.utils.ServialPortInterception;
import cn.fendatia.db.dao.KeyMapDao;
import cn.fendatia.db.model.Options;
import cn.fendatia.rxbus.EventMsg;
import cn.fendatia.rxbus.EventSubscriber;
import cn.fendatia.rxbus.RxBus;
import cn.fendatia.shouyinbao.bean.SingleCashierDetail;
import cn.fendatia.shouyinbao.utils.MoneyCalcUtils;
import cn.fendatia.shouyinbao.utils.OrderHandler;
import cn.fendatia.shouyinbao.utils.ResourceManager;
import cn.fendatia.types.SwtKeyCodeType;

import com.melloware.jintellitype.HotkeyListener;
import com.melloware.jintellitype.JIntellitype;

import io.reactivex.disposables.Disposable;

import java.awt.Toolkit;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.MenuDetectEvent;
import org.eclipse.swt.events.MenuDetectListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.internal.win32.OS;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.wb.swt.SWTResourceManager;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SmartPosShell extends Shell {
	private Logger log = LoggerFactory.getLogger(SmartPosShell.class);
	/**
	 * Static and overwritten by each constructor; the swap methods read it after dispose, when
	 * this shell's own display can no longer be used.
	 */
	private static Display mDisplay;
	private Label priceLabel;
	private Composite composite;
	/** The last right-click menu, disposed when the next one is built. */
	private MenuManager menuManager;
	private Label compositeImage;
	/**
	 * Used both for the inner composite bounds and for the window size that createContents sets
	 * and passes to SetWindowPos.
	 */
	private int width = 256;
	private int height = 78;
	/**
	 * The focus logo is shown at start and on focus gained, the default logo on focus lost.
	 */
	String focusImage = "resources/images/smart_logo_02.png";
	String defaultImage = "resources/images/smart_logo_01.png";
	private OrderHandler orderHandler;
	
	/**
	 * Set only when registerSerialPort finds both port options; otherwise it stays null, which
	 * dispose checks.
	 */
	ServialPortInterception sp;
	
	/**
	 * The RxBus subscription made in registerSerialPort; it is null when that method returned
	 * early.
	 */
	Disposable disposable;
	
	/**
	 * Ids passed to JIntellitype when registering hotkeys and matched again in
	 * MHotkeyListener.onHotKey.
	 */
	private final static int FUNC_ACTIVE = 1000;  //激活窗口
    private final static int FUNC_READ_GUEST_DISPLAY = 1001;  //客显
    private final static int FUNC_SWITCH_WINDOW = 1002;       //切换窗口

	public SmartPosShell(Display display) {
		super(display, SWT.NONE);
		mDisplay = display;
		try {
			setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
			composite = new Composite(this, SWT.NONE);
			composite.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
			composite.setBounds(-1, -1, width, height);
			composite.addPaintListener(new PaintListener() {
				@Override
				public void paintControl(PaintEvent e){
					log.debug("gc paint");
				};
			});
			Cursor cursor = display.getSystemCursor(SWT.CURSOR_HAND);
			composite.setCursor(cursor);
			// One drag listener is shared by all three controls, so pressing anywhere on the
			// window starts a move; see SmartMouseMoveListener.
			SmartMouseMoveListener myMouseMoveListener = new SmartMouseMoveListener(this);
			priceLabel = new Label(composite, SWT.NONE);
			priceLabel.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
			priceLabel.setForeground(SWTResourceManager.getColor(SWT.COLOR_GRAY));
			// The label starts at x 79, just right of the 78 px logo, and reaches the 256 px
			// window edge; right alignment keeps the digits against that edge.
			priceLabel.setBounds(79, 10, 177, 57);
			priceLabel.setFont(SWTResourceManager.getFont("微软雅黑", 32, SWT.NORMAL));
			priceLabel.setAlignment(SWT.RIGHT);
			priceLabel.setText("0.00");
			//显示焦点状态的图片
			compositeImage = new Label(composite, SWT.NONE);
			compositeImage.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
			compositeImage.setBounds(0, 0, 78, 78);
			compositeImage.setImage(ResourceManager.getImage(focusImage));
			compositeImage.addMouseListener(new MouseListener() {
				@Override
				public void mouseUp(MouseEvent event) {
					
				}
				
				@Override
				public void mouseDown(MouseEvent event) {
					
				}
				@Override
				public void mouseDoubleClick(MouseEvent event) {
					disposeAndCalculatorPosShell();
				}
			});
			
			composite.addMouseListener(myMouseMoveListener);
			composite.addMouseMoveListener(myMouseMoveListener);

			compositeImage.addMouseListener(myMouseMoveListener);
			compositeImage.addMouseMoveListener(myMouseMoveListener);
			
			priceLabel.addMouseListener(myMouseMoveListener);
			priceLabel.addMouseMoveListener(myMouseMoveListener);
			
			// Runs inside the try, so a failure while wiring ports, hotkeys or the socket is
			// printed and construction still goes on to add the focus listener.
			createContents();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		this.addFocusListener(new FocusListener() {
			@Override
			public void focusLost(FocusEvent event) {
				try {
					compositeImage.setImage(ResourceManager.getImage(defaultImage));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			@Override
			public void focusGained(FocusEvent event) {
				try {
					compositeImage.setImage(ResourceManager.getImage(focusImage));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Each right-click builds a new menu holding only the close action, and disposes the previous one.
	 */
	public void mouseListener(Control control) {
		//控件上右击弹出关闭系统的菜单
		control.addMenuDetectListener(new MenuDetectListener() {
			public void menuDetected(MenuDetectEvent event) {
				// the menu to display
				if (menuManager != null) {
					menuManager.dispose();
				}
				// The field keeps the new manager so that the next right-click can dispose it.
				MenuManager manager = menuManager = new MenuManager();
				manager.add(new CloseAction());
				// The menu is always parented to composite, whichever control was clicked; event.x
				// and event.y are display coordinates, as setLocation expects.
				Menu menu = manager.createContextMenu(composite);
				menu.setLocation(event.x, event.y);
				menu.setVisible(true);
			}
		});
	}
	private  class CloseAction extends Action {

		public CloseAction() {
			super("关闭");
		}

		@Override
		public void run() {
			// Calls the outer shell's close, which logs the click and closes the window; SWT then
			// disposes it, so the overridden dispose releases the port, hotkeys and socket.
			close();
		}

	}

	/**
	 * Keys are caught on both the shell and the label, so digits reach the amount whichever of the
	 * two has focus.
	 */
	private void listen() {
		listenPrice(this);
		listenPrice(priceLabel);
	}

	private void disposeAndCalculatorPosShell() {
		dispose();
		// dispose runs first, so the hotkeys, port and socket are released before the calculator
		// window registers its own.
		BaseShell.start(mDisplay, new CalculatorShell(mDisplay));
	}

	private void listenPrice(Widget widget) {
		widget.addListener(SWT.KeyDown, new Listener() {
			public void handleEvent(Event e) {
				log.debug("{}", e.keyCode);
				// The three checks are independent. A digit is appended, Backspace or Delete
				// clears the whole amount back to 0.00, and either Enter key tries to open the
				// cashier.
				if (SwtKeyCodeType.isComposeNumber(e.keyCode)) {
					String newChar = SwtKeyCodeType.keyValue(e.keyCode);
					inputNumber(newChar);
				}
				if (SWT.BS == e.keyCode || SWT.DEL == e.keyCode) {
					cleanPrice();
				}
				if (e.keyCode == SWT.KEYPAD_CR || e.keyCode == SWT.CR) {
					disposeAndOpenCashier();
				}
			}
		});
	}
	
	public void inputNumber(String newChar) {
		String oldV = priceLabel.getText();
		// MoneyCalcUtils works out the new text from the old text and the digit; black marks a
		// user-entered amount, as opposed to the gray 0.00 placeholder.
		String value = MoneyCalcUtils.inputValue(oldV, newChar);
		priceLabel.setText(value);
		priceLabel.setForeground(SWTResourceManager.getColor(SWT.COLOR_BLACK));
	}

	private void disposeAndOpenCashier() {
		String oldV = priceLabel.getText();
		Double money = MoneyCalcUtils.getMoney(oldV);
		// Zero or negative amounts, such as the initial 0.00, leave this window open and do
		// nothing.
		if (money <= 0) {
			return;
		}
		dispose();
		// 打开结算窗口
		SingleCashierDetail singleCashierDetail = new SingleCashierDetail(null, null, money);
		BaseShell.start(mDisplay, new CashierDetailShell(mDisplay, singleCashierDetail, true));
	}

	protected void cleanPrice() {
		// Restores both the text and the gray colour, matching the state set in the constructor.
		priceLabel.setText("0.00");
		priceLabel.setForeground(SWTResourceManager.getColor(SWT.COLOR_GRAY));
	}

	protected void createContents() {
		setText("Smart");
		setSize(width, height);
		// The screen size comes from AWT. The window is placed 280 px from the right and 300 px
		// from the bottom, so a 1920x1080 screen gives x=1640, y=780. HWND_TOPMOST keeps it above
		// normal windows.
		int screenH = Toolkit.getDefaultToolkit().getScreenSize().height;
		int screenW = Toolkit.getDefaultToolkit().getScreenSize().width;
		OS.SetWindowPos(handle, OS.HWND_TOPMOST, screenW-280, screenH-300, width, height, 0);
		listen();
		registerSerialPort();
		globalListener();
		orderHandler = new OrderHandler(mDisplay, this);
		orderHandler.initSocket();
		mouseListener(compositeImage);
		mouseListener(composite);
		mouseListener(priceLabel);
	}

	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}


	/**
	 * super.dispose runs first; each cleanup step after it guards or catches its own failure,
	 * except closeSocket.
	 */
	public void dispose() {
		super.dispose();
		if (sp != null) {
			sp.close();
		}
		removeGlobalListener();
		unRegisterSerialPort();
		orderHandler.closeSocket();
	}
	
	public void close() {
		log.debug("点击关闭");
		super.close();
	}

	/**
	 * 打开串口
	 */
	public void registerSerialPort(){
		//注册串口
		KeyMapDao keyMapDao = new KeyMapDao();
		Options physicsPortOption = null;
		Options listenPortOption = null;
		try {
			// Both lookups share one try, so if the first throws, both options stay null and the
			// method returns without subscribing.
			physicsPortOption = keyMapDao.getPhysicsPortOption();
			listenPortOption = keyMapDao.getListenPortOption();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(physicsPortOption == null) {
			return;
		}
		if(listenPortOption == null) {
			return;
		}
		// The subscription is made before the port thread starts. Only messages with code 1 are
		// used, and their data is treated as an amount string.
		disposable = RxBus.getInstance().register(EventMsg.class)
				.subscribe(new EventSubscriber<EventMsg>() {
			@Override
			public void _onNext(EventMsg msg) {
				if(msg.getCode() == 1) {
					log.debug("_onNext" + Thread.currentThread().getName());
					String moneyStr = msg.getData().toString();
					autoMoneyRead(moneyStr);
				}
			}
		});
		// Each option value is split on commas: the first part is passed as a string and the
		// second is parsed with Integer.valueOf. A value with fewer than two parts, or a
		// non-numeric second part, throws here, and nothing in this method catches it.
		String[] physicsValues = physicsPortOption.getOption_value().split(",");
		String[] listenValues = listenPortOption.getOption_value().split(",");
		sp=new ServialPortInterception(physicsValues[0], listenValues[0], Integer.valueOf(physicsValues[1]), Integer.valueOf(listenValues[1]));
		// The interceptor runs on its own thread; the amounts it yields come back through RxBus
		// and the hotkey path.
		Thread thread = new Thread(sp);
		thread.start();
	}
	
	public void unRegisterSerialPort(){
		try {
			disposable.dispose();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 开启串口读取金额模式
	 * @param moneyStr
	 */
	public void autoMoneyRead(String moneyStr){
		try {
			KeyMapDao keyMapDao = new KeyMapDao();
			// The flag is read again for every message, so changing the option takes effect
			// without reopening the window; when it is false, serial amounts are ignored.
			boolean autoPhysicsCut = keyMapDao.autoPhysicsCut();
			if(autoPhysicsCut){
				readMoney(moneyStr);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 读取金额
	 * @param moneyStr
	 */
	public void readMoney(String moneyStr) {
		// Callers run on the RxBus or hotkey threads, and SWT widgets may be touched only on the
		// display thread, so the update is queued with asyncExec.
		mDisplay.asyncExec(new Runnable() {
			//传金额
			@Override
			public void run() {
				try {
					// Text that does not parse, or null, throws and is printed. Zero and negative
					// values are ignored. A valid value is shown exactly as received, so "12.5" is
					// shown as 12.5 and not reformatted.
					Double money = Double.valueOf(moneyStr);
					if(money <= 0) {
						return;
					}
					priceLabel.setText(moneyStr);
					priceLabel.setForeground(SWTResourceManager.getColor(SWT.COLOR_BLACK));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Created by globalListener and removed again in removeGlobalListener.
	 */
	MHotkeyListener mHotkeyListener = null;

	/**
	 * 注册全局快捷键
	 */
	public void
	globalListener(){
		KeyMapDao keyMapDao=new KeyMapDao();
		try {
			// Each id is unregistered before it is registered again, and each block has its own
			// try, so a failure with one hotkey does not stop the others.
			JIntellitype.getInstance().unregisterHotKey(FUNC_ACTIVE);
			Options options =keyMapDao.getSuspensionOptions();
			listenKey(options, FUNC_ACTIVE);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	    try {
			JIntellitype.getInstance().unregisterHotKey(FUNC_READ_GUEST_DISPLAY);
			Options options=keyMapDao.getPhysicsKeyMapOption();
			listenKey(options, FUNC_READ_GUEST_DISPLAY);
		} catch (Exception e) {
			e.printStackTrace();
		}
	    
	    try {
	    	JIntellitype.getInstance().unregisterHotKey(FUNC_SWITCH_WINDOW);
	    	//注册快捷键f10
	    	JIntellitype.getInstance().registerHotKey(FUNC_SWITCH_WINDOW, 0, 121);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A new listener holding this shell is added on each call; removeGlobalListener removes
		// this same instance.
		mHotkeyListener = new MHotkeyListener(this);
		JIntellitype.getInstance().addHotKeyListener(mHotkeyListener);
	}
	
	/**
	 * 删除快捷键
	 */
	public void removeGlobalListener(){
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
	 * JIntellitype calls onHotKey outside the SWT thread, so the handlers that touch widgets post
	 * their work through asyncExec or readMoney.
	 */
	public class MHotkeyListener implements HotkeyListener{
		Shell shell;
		public MHotkeyListener(){
			
		}
		public MHotkeyListener(Shell shell){
			this.shell=shell;
		}
		@Override
		public void onHotKey(int markCode) {
			switch (markCode) {
			case FUNC_ACTIVE:
				log.debug("FUNC_ACTIVE");
				// The disposed check avoids using the display of a shell that has already been
				// swapped away.
				if(!shell.isDisposed()){
					shell.getDisplay().asyncExec(new Runnable() {
						@Override
						public void run() {
							shell.forceActive();
						}
					});
				}
				break;
			case FUNC_READ_GUEST_DISPLAY:
				log.debug("FUNC_READ_GUEST_DISPLAY");
				if(!shell.isDisposed()){
					// Reads the latest data kept by the serial interceptor; readMoney checks it
					// and shows it.
					String moneyStr = sp.getLastData();
					readMoney(moneyStr);
				}
				break;
			case FUNC_SWITCH_WINDOW:
				log.debug("FUNC_SWITCH_WINDOW");
				if(!shell.isDisposed()){
					shell.getDisplay().asyncExec(new Runnable() {
						public void run() {
							// a second press may queue this again before the first one ran
							if(!shell.isDisposed()){
								disposeAndCalculatorPosShell();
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
	 * 注册快捷键
	 * @param options
	 * @param func
	 */
	public void listenKey(Options options,int func){
		try {
			int key1 = 0;
			int key2 = 0;
			if(options != null){
				String[] optionValues = options.getOption_value().split(",");
				if(!optionValues[0].equals("无")){
					//组合键1
					if(optionValues[0].equalsIgnoreCase("ctrl")){
						key1+=JIntellitype.MOD_CONTROL;
					}
				}
				if(!optionValues[1].equals("无")){
					//组合键2
					if(optionValues[1].equalsIgnoreCase("alt")){
						key1+=JIntellitype.MOD_ALT;
					}
					if(optionValues[1].equalsIgnoreCase("shift")){
						key1+=JIntellitype.MOD_SHIFT;
					}
				}
				if(!optionValues[2].equals("无")){
					key2=optionValues[2].charAt(0);
				}
				if(key1 != 0 && key2 != 0){
					JIntellitype.getInstance().registerHotKey(func, key1, key2);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Drags the shell. mouseDown records the press point inside the control, and each move shifts
	 * the shell by the pointer's offset from that point. For example, a press at (10,10) and a
	 * move to (15,12) shifts the shell by (5,2). The pointer then sits at (10,10) again relative
	 * to the control, so the next offset is measured from the same point.
	 */
	public class SmartMouseMoveListener implements MouseListener,MouseMoveListener {
		
		public Shell shell;
		private boolean isDraw = false;
		private int xx;
		private int yy;
		public SmartMouseMoveListener(Shell shell) {
			this.shell=shell;
		}
		public void mouseMove(MouseEvent e) {
			if (isDraw) {
				shell.setLocation(shell.getLocation().x + e.x - xx, shell.getLocation().y
						+ e.y - yy);
			}
		}
		public void mouseDoubleClick(MouseEvent e) {

		}
		public void mouseDown(MouseEvent e) {
			isDraw = true;
			xx = e.x;
			yy = e.y;
		}
		public void mouseUp(MouseEvent e) {
			isDraw = false;
		}
	}
}
