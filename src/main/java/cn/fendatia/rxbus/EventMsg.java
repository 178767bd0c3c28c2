package cn.fendatia.rxbus;

/**
 * A message on RxBus: code tells the kind (1 amount read, 2 barcode, 3 paid, 5 printers changed).
 */
public class EventMsg<T> {
    private int code;
    private String msg;
    private T data;

    public EventMsg(int code) {
        this(code, null, null);
    }

    public EventMsg(int code, String msg) {
        this(code, msg, null);
    }

    public EventMsg(int code, String msg, T data) {
        this.code = code;
        this.msg = msg;
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    public T getData() {
        return data;
    }
}
