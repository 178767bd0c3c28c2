/*
 * Carries a server or client error code with a user-facing message. NO_DATA and NOT_LOGIN replace
 * the given text with fixed wording, and getMessage falls back to 系统错误 when the message is null.
 */
package cn.fendatia.shouyinbao.api;

public class ApiException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	/** 暂无数据 */
	public static final int NO_DATA = -1;
	/** 通用错误 */
	public static final int ERROR = 0;

	/** 未登录 */
	public static final int NOT_LOGIN = 2;

	/** 支付失败 */
	public static final int PAY_FAIL = 12;
	/** 未开通店铺 */
	public static final int NOT_OPEN_SHOP = 14;
	public static final int NEED_POLL = 15;
	public static final int NO_PERMISSION = 13;

	int code;
	/**
	 * The message is kept here instead of being passed to super, so getMessage reads this field
	 * and setMessage can change it.
	 */
	String message;

	public ApiException(int code, String message) {
		super();
		this.code = code;
		this.message = message;
		switch (code) {
		case NO_DATA:
			this.message = "暂无数据";
			break;
		case NOT_LOGIN:
			this.message = "未登录";
			break;
		default:
			break;
		}
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	@Override
	public String getMessage() {
		if (this.message == null) {
			return "系统错误";
		}
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

}
