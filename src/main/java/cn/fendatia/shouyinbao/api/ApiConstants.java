/*
 * Holds the server base URL used by Api.
 */
package cn.fendatia.shouyinbao.api;

public class ApiConstants {
	/**
	 * The launch flag -Dshouyinbao.server overrides this; it is read once, when the class loads.
	 */
	public static final String SERVER_RELEASE = System.getProperty("shouyinbao.server", "https://api.cashier.example/");
}
