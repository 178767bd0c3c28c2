/*
 * Starts a BarcodeProducer and a BarcodeConsumer, then blocks reading standard input line by line;
 * a line equal to exactly "exit", case-sensitive and untrimmed, stops both and ends the process.
 */
package cn.fendatia.common.utils.barCode;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class Main {    public static void main(String[] args) throws Exception{
    BarcodeProducer producer = new BarcodeProducer();
    BarcodeConsumer consumer = new BarcodeConsumer();

    producer.startProduct();
    consumer.startConsume();

        close(producer,consumer);



}
    private static void close(BarcodeProducer producer,BarcodeConsumer consumer) throws IOException {
        BufferedReader bufferedReader =new BufferedReader(new InputStreamReader(System.in));
        System.out.println("输入 '<exit>' 退出程序");
        String line = bufferedReader.readLine();
        // When input ends, both workers are stopped as on an exit line.
        while (line != null){
            if("exit".equals(line)) {
                producer.stopProduct();
                consumer.stopConsume();
                // System.exit ends the JVM here, so the stop calls after the loop run only when
                // input reaches its end.
                System.exit(0);
            }
            line = bufferedReader.readLine();
            System.out.println("close");
        }
        producer.stopProduct();
        consumer.stopConsume();
    }

}
