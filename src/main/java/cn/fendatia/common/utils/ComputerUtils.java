package cn.fendatia.common.utils;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ComputerUtils {

    /** The arrays one after another. */
    public static byte[] byteMergerAll(byte[]... values) {
        int length = 0;
        for (byte[] value : values) {
            length += value.length;
        }
        byte[] all = new byte[length];
        int index = 0;
        for (byte[] value : values) {
            System.arraycopy(value, 0, all, index, value.length);
            index += value.length;
        }
        return all;
    }

    /**
     * This machine's code: the MAC address (upper-case hex) of its first interface that has one,
     * else the host name.
     */
    public static String getDeviceCode() {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            interfaces.sort(Comparator.comparingInt(NetworkInterface::getIndex));
            for (NetworkInterface networkInterface : interfaces) {
                byte[] mac = networkInterface.getHardwareAddress();
                if (mac != null && mac.length > 0 && !networkInterface.isLoopback()) {
                    return hex(mac);
                }
            }
            return InetAddress.getLocalHost().getHostName();
        } catch (Exception e) {
            throw new IllegalStateException("无法读取设备号", e);
        }
    }

    /** The operating system, e.g. "Linux 6.1.0". */
    public static String getSysName() {
        return System.getProperty("os.name") + " " + System.getProperty("os.version");
    }

    /** The password as the server expects it: MD5 of its UTF-8 bytes in upper-case hex. */
    public static String getUpperCaseEncryption(String text) {
        try {
            return hex(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        for (byte b : bytes) {
            builder.append(String.format("%02X", b));
        }
        return builder.toString();
    }
}
