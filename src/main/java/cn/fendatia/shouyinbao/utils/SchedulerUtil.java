/*
 * Binds a fixed local port as a single-instance guard. If another process already holds the port,
 * the constructor throws and the exception reaches the caller.
 */
package cn.fendatia.shouyinbao.utils;

import java.net.ServerSocket;

public class SchedulerUtil {
    private static ServerSocket srvSocket = null;

    public static void main(String[] args) throws Exception {
        checkSingleInstance();

    }


    /**
     * 检查是否已经有实例
     */
    public static void checkSingleInstance() throws Exception {
        srvSocket = new ServerSocket(58007);
    }

}
