/*
 * Runs a named background thread that polls BarcodeBuffer until it holds a non-empty barcode,
 * posts that barcode once on the RxBus inside an EventMsg, and then ends.
 */
package cn.fendatia.common.utils.barCode;

import cn.fendatia.rxbus.EventMsg;
import cn.fendatia.rxbus.RxBus;

public class BarcodeConsumer {
    private Thread thread;
    public BarcodeConsumer(){}

    public void stopConsume(){
        if(thread != null)
            thread.interrupt();
    }

    public void startConsume(){

        // Keeps at most one live poller; once a run has ended, the next call builds a new thread.
        if(thread != null && thread.isAlive())
            return;

        thread = new Thread(){
            @Override
            public void run() {
                // Poll the buffer until a barcode has been produced or stopConsume is called
                String str = BarcodeBuffer.consume();
                while(str.equals("")){
                    if(isInterrupted())
                        return;
                    str = BarcodeBuffer.consume();
                }
                RxBus.getInstance().post(new EventMsg<Double>(2,str,11d));

            }
        };
        thread.setName("consumer");
        thread.start();
    }
}
