package cn.fendatia.common.utils;

import gnu.io.CommPort;
import gnu.io.CommPortIdentifier;
import gnu.io.NoSuchPortException;
import gnu.io.ParallelPort;
import gnu.io.PortInUseException;
import gnu.io.SerialPort;
import gnu.io.UnsupportedCommOperationException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;

/**
 * 串口工具：串口查找、打开(8N1)、读取、关闭；并口查找、打开
 */
public class SerialTool {

	/**
	 * 查找所有可用串口名
	 */
	public static ArrayList<String> findPort() {
		ArrayList<String> names = new ArrayList<>();
		Enumeration<?> ports = CommPortIdentifier.getPortIdentifiers();
		while (ports.hasMoreElements()) {
			CommPortIdentifier id = (CommPortIdentifier) ports.nextElement();
			if (id.getPortType() == CommPortIdentifier.PORT_SERIAL) {
				names.add(id.getName());
			}
		}
		return names;
	}

	/**
	 * 打开串口：波特率 baudrate，8 数据位，1 停止位，无校验
	 */
	public static SerialPort openPort(String portName, int baudrate)
			throws NoSuchPortException, PortInUseException, UnsupportedCommOperationException {
		CommPort commPort = CommPortIdentifier.getPortIdentifier(portName).open(portName, 2000);
		if (!(commPort instanceof SerialPort)) {
			commPort.close();
			throw new NoSuchPortException();
		}
		SerialPort serialPort = (SerialPort) commPort;
		serialPort.setSerialPortParams(baudrate, SerialPort.DATABITS_8, SerialPort.STOPBITS_1, SerialPort.PARITY_NONE);
		return serialPort;
	}

	public static void closePort(SerialPort serialPort) {
		if (serialPort != null) {
			serialPort.removeEventListener();
			serialPort.close();
		}
	}

	/**
	 * 读取串口中已到达的全部字节
	 */
	public static byte[] readFromPort(SerialPort serialPort) throws IOException {
		InputStream in = serialPort.getInputStream();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int available;
		while ((available = in.available()) > 0) {
			int n = in.read(buffer, 0, Math.min(available, buffer.length));
			if (n <= 0) {
				break;
			}
			bytes.write(buffer, 0, n);
		}
		return bytes.toByteArray();
	}

	/**
	 * 查找本机并口设备（/dev/lp0 …）
	 */
	public static ArrayList<String> findParallelPort() {
		ArrayList<String> names = new ArrayList<>();
		String[] devices = new File("/dev").list((dir, name) -> name.matches("lp\\d+"));
		if (devices != null) {
			Arrays.sort(devices);
			for (String device : devices) {
				names.add("/dev/" + device);
			}
		}
		return names;
	}

	/**
	 * 打开并口，打不开时返回 null；并口没有波特率，baudRate 不用
	 */
	public static ParallelPort openParallelPort(String portName, int baudRate) {
		try {
			return new ParallelPort(portName);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
