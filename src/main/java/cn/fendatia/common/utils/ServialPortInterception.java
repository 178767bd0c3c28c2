package cn.fendatia.common.utils;

import cn.fendatia.rxbus.EventMsg;
import cn.fendatia.rxbus.RxBus;

import gnu.io.CommPortIdentifier;
import gnu.io.PortInUseException;
import gnu.io.SerialPort;
import gnu.io.SerialPortEvent;
import gnu.io.SerialPortEventListener;
import gnu.io.UnsupportedCommOperationException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.List;
import java.util.TooManyListenersException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 串口监听、截取
 */
public class ServialPortInterception implements Runnable, SerialPortEventListener {

	private Logger log = LoggerFactory.getLogger(ServialPortInterception.class);
	// 检测系统中可用的通讯端口类
	private CommPortIdentifier portId;
	// 枚举类型
	private Enumeration<CommPortIdentifier> portList;
	// RS232串口
	private SerialPort mPhysicsPort;
	private SerialPort mListenPort;
	private InputStream inputStream;
	private OutputStream outputStream;
	private String data = "";

	private String mPhysicsPortName;
	private String mListenPortName;
	private int mPhysicsBaudRate;
	private int mListenBaudRate;
	private String lastData = "";

	/**
	 * Bytes read from the listen port are forwarded unchanged to the physics port. An amount
	 * parsed from them is posted on RxBus.
	 */
	public ServialPortInterception(String physicsPort, String listenPort, int physicsBaudRate, int listenBaudRate) {
		this.mPhysicsPortName = physicsPort;
		this.mListenPortName = listenPort;
		this.mPhysicsBaudRate = physicsBaudRate;
		this.mListenBaudRate = listenBaudRate;
	}

	/**
	 * A port is opened only if its name is in the list returned by findPort. Otherwise its field
	 * stays null. Each open has its own try, so one failure does not stop the other. Only the
	 * listen port gets the event listener.
	 */
	public void init()
			throws IOException, TooManyListenersException, UnsupportedCommOperationException, PortInUseException, Exception {

		List<String> list = SerialTool.findPort();
		log.debug("监听客显串口");
		try {

			for (String portName : list) {
				try {
					if (mPhysicsPortName.equalsIgnoreCase(portName)) {
						mPhysicsPort = SerialTool.openPort(portName, mPhysicsBaudRate);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					if (mListenPortName.equalsIgnoreCase(portName)) {
						mListenPort = SerialTool.openPort(portName, mListenBaudRate);
						mListenPort.addEventListener(this);
						setPort(mListenPort, mListenBaudRate);

					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			// 发生错误，关闭串口
			close();
			throw e;

		}

	}

	/**
	 * Each port is closed in its own try, so a failure on one still lets the other close. Either
	 * field may be null if that port was never opened.
	 */
	public void close() {
		log.debug("关闭监听客显串口");

		try {
			SerialTool.closePort(mPhysicsPort);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			SerialTool.closePort(mListenPort);
		} catch (Exception e) {
			e.printStackTrace();
		}
		log.debug("关闭监听客显串口 完成");

	}

	// 设置监听
	public void setPort(SerialPort serialPort, int baudRate) throws TooManyListenersException, UnsupportedCommOperationException {
		// 设置当SerialPort.getInputStream()中有字符传来的时候RS232串口产生的事件处理SerialPortEvent.DATA_AVAILABLE
		serialPort.notifyOnDataAvailable(true);
		// Fixes 8 data bits, 1 stop bit and no parity at the given baud rate.
		serialPort.setSerialPortParams(baudRate, SerialPort.DATABITS_8, SerialPort.STOPBITS_1, SerialPort.PARITY_NONE);
	}

	/**
	 * 串口监听事件
	 */
	@Override
	public void serialEvent(SerialPortEvent event) {
		log.debug("serialEvent");

		switch (event.getEventType()) {

		case SerialPortEvent.DATA_AVAILABLE:
			readComm();
			break;
		default:
			break;
		}
	}

	/**
	 * The amount is extracted before the bytes are forwarded. If the read throws, nothing is
	 * forwarded. The bytes are decoded with the platform default charset.
	 */
	public void readComm() {
		try {

			data = "";
			byte[] readBuffer = SerialTool.readFromPort(mListenPort);
			data = new String(readBuffer);
			extractMoney(data);
			sendComm(readBuffer);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public String getLastData() {
		return lastData;
	}

	/**
	 * A number after "QA" is preferred. Otherwise the first number anywhere is used, and with no
	 * digits at all it falls back to 0.0. Examples: "QA12.50" gives 12.50, "x8y" gives 8. An event
	 * with code 1 is posted every time, even for 0.0.
	 */
	public void extractMoney(String content) {

		System.out.println(content);

		String money = compileRegx("QA(\\d+[.]\\d+|\\d+)", content, 1);
		if (money == null) {
			money = compileRegx("(\\d+[.]\\d+|\\d+)", content, 1);
		}
		if (money == null) {
			money = "0.0";
		}
		lastData = money;
		System.out.println("支付金额：" + money);
		RxBus.getInstance().post(new EventMsg<Double>(1, "RXBUS", Double.valueOf(money)));
	}

	/**
	 * Returns only the first match, or null when nothing matches. The group index must exist in
	 * the regex, or group() throws.
	 */
	public static String compileRegx(String regx, String content, Integer group) {
		Pattern p = Pattern.compile(regx);
		Matcher m = p.matcher(content); // 获得匹配器对象
		boolean found = m.find();
		if (found) {
			String foundstring = m.group(group);
			m.start();
			m.end();
			return foundstring;
		}
		return null;
	}

	/**
	 * The write is skipped while the physics port is unopened. The output stream is fetched anew
	 * on each call.
	 */
	public void sendComm(byte[] comm) {

		try {
			if (mPhysicsPort != null) {
				outputStream = mPhysicsPort.getOutputStream();
				outputStream.write(comm);
				outputStream.flush();

			}
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Exceptions from init are printed, not rethrown, so the thread just ends.
	 */
	@Override
	public void run() {

		try {
			log.debug("init start");

			init();

			log.debug("init over");

		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
