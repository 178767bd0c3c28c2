package cn.fendatia.common.utils.barCode;

import cn.fendatia.common.utils.SerialTool;

import gnu.io.SerialPort;
import gnu.io.SerialPortEvent;

import java.util.List;

/**
 * 扫码枪：从找到的第一个串口 (9600 8N1) 读取条码，一行一个，交给 BarcodeBuffer
 */
public class BarcodeProducer {
    private SerialPort port;
    private final StringBuilder line = new StringBuilder();

    public void startProduct() throws Exception {
        List<String> ports = SerialTool.findPort();
        if (ports.isEmpty()) {
            throw new Exception("没有找到串口");
        }
        port = SerialTool.openPort(ports.get(0), 9600);
        port.addEventListener(event -> {
            if (event.getEventType() == SerialPortEvent.DATA_AVAILABLE) {
                try {
                    read(new String(SerialTool.readFromPort(port)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        port.notifyOnDataAvailable(true);
    }

    private void read(String data) {
        for (char c : data.toCharArray()) {
            if (c != '\r' && c != '\n') {
                line.append(c);
            } else if (line.length() > 0) {
                BarcodeBuffer.product(line.toString());
                line.setLength(0);
            }
        }
    }

    public void stopProduct() {
        SerialTool.closePort(port);
        port = null;
    }
}
