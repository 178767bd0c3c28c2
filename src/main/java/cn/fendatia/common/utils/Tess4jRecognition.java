package cn.fendatia.common.utils;

import cn.fendatia.rxbus.EventMsg;
import cn.fendatia.rxbus.RxBus;

import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Toolkit;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sourceforge.tess4j.Tesseract;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 屏幕金额识别：每秒截屏做 OCR，屏幕上新出现的金额像串口截取一样发到 RxBus (code 1)
 */
public class Tess4jRecognition implements Runnable {

	private Logger log = LoggerFactory.getLogger(Tess4jRecognition.class);
	private static final Pattern MONEY = Pattern.compile("\\d+[.]\\d+");
	private final Robot robot;
	private volatile boolean running = true;
	private List<String> lastAmounts = new ArrayList<>();

	public Tess4jRecognition(Robot robot) {
		this.robot = robot;
	}

	@Override
	public void run() {
		Tesseract tesseract = new Tesseract();
		// Debian 的 tesseract-ocr-eng 语言数据目录
		tesseract.setDatapath(System.getProperty("tessdata.path", "/usr/share/tesseract-ocr/5/tessdata"));
		tesseract.setLanguage("eng");
		Rectangle screen = new Rectangle(Toolkit.getDefaultToolkit().getScreenSize());
		while (running) {
			try {
				recognize(tesseract.doOCR(robot.createScreenCapture(screen)));
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				return;
			} catch (Exception e) {
				log.error("屏幕识别失败", e);
				running = false;
			}
		}
	}

	/**
	 * 取上次识别时屏幕上没有的第一个大于 0 的金额，这样本窗口显示的金额不会反复被发出
	 */
	void recognize(String text) {
		List<String> amounts = new ArrayList<>();
		Matcher m = MONEY.matcher(text);
		while (m.find()) {
			if (Double.valueOf(m.group()) > 0) {
				amounts.add(m.group());
			}
		}
		for (String money : amounts) {
			if (running && !lastAmounts.contains(money)) {
				log.debug("识别金额：" + money);
				RxBus.getInstance().post(new EventMsg<Double>(1, "RXBUS", Double.valueOf(money)));
				break;
			}
		}
		lastAmounts = amounts;
	}

	public void close() {
		running = false;
	}
}
