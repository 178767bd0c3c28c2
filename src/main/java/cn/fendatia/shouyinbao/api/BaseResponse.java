package cn.fendatia.shouyinbao.api;

/**
 * 服务器统一返回格式：code 为 1 表示成功，其余为 ApiException 中的错误码
 */
public class BaseResponse<T> {
    public static final int SUCCESS = 1;

    private int code;
    private String msg;
    private T data;

    public boolean success() {
        return code == SUCCESS;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
