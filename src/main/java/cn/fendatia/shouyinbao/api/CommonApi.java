/*
 * Declares the cashier server's HTTP endpoints as a Retrofit interface, obtained through
 * Api.getInstance().getService(CommonApi.class). Each method returns a cold Observable of
 * BaseResponse wrapping the payload type, and no request is sent until something subscribes.
 * Callers pass it through RxHelper.handleResult to unwrap the data or turn a failed response into
 * ApiException. Paths have no leading slash, so they resolve relative to the base URL's path.
 */
package cn.fendatia.shouyinbao.api;

import cn.fendatia.shouyinbao.bean.AccessToken;
import cn.fendatia.shouyinbao.bean.ChannelInfo;
import cn.fendatia.shouyinbao.bean.LoginInfo;
import cn.fendatia.shouyinbao.bean.OrderInfo;
import cn.fendatia.shouyinbao.bean.PayResult;
import cn.fendatia.shouyinbao.bean.ShopStore;
import cn.fendatia.shouyinbao.bean.StoreOrder_createOrder;
import cn.fendatia.shouyinbao.bean.StoreOrder_payQrcode;
import cn.fendatia.shouyinbao.bean.UserInfo;
import cn.fendatia.shouyinbao.bean.Worker;

import io.reactivex.Observable;

import java.util.List;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface CommonApi {

	/**
	 * Sends all eight values as a form-encoded POST body. usePl is a primitive, so it is always
	 * present.
	 */
	@POST("api/Login_login")
	@FormUrlEncoded
	Observable<BaseResponse<LoginInfo>> login(@Field("userName") String userName, @Field("passWord") String passWord,
			@Field("device") String device, @Field("deviceSysVersion") String deviceSysVersion,
			@Field("deviceCode") String deviceCode, @Field("channelId") String channelId,
			@Field("usePl") int usePl, @Field("appVersion") String appVersion);

	@POST("api/Login_modifyPushInfo")
	@FormUrlEncoded
	Observable<BaseResponse<ChannelInfo>> modifyPushInfo(@Field("channelId") String channelId,
			@Field("usePl") int usePl);

	@GET("api/Login_loginOut")
	Observable<BaseResponse<Object>> loginOut();

	@GET("api/Member_myInfo")
	Observable<BaseResponse<UserInfo>> userInfo();

	/**
	 * Charges a code the customer presents, passed as authCode. It takes the party type but no
	 * channel type, unlike createFuiouf2fOrder below.
	 */
	@POST("api/StoreOrder_createf2fOrder")
	@FormUrlEncoded
	Observable<BaseResponse<PayResult>> createf2fOrder(@Field("saleUserId") Long saleUserId,
			@Field("payMoney") Double payMoney, @Field("orderMark") String orderMark,
			@Field("payInterfacePartyType") Integer payInterfacePartyType, @Field("authCode") String authCode);

	@POST("api/StoreOrder_createFuiouf2fOrder")
	@FormUrlEncoded
	Observable<BaseResponse<PayResult>> createFuiouf2fOrder(@Field("saleUserId") Long saleUserId,
			@Field("payMoney") Double payMoney, @Field("orderMark") String orderMark,
			@Field("payInterfaceChannelType") Integer payInterfaceChannelType,
			@Field("payInterfacePartyType") Integer payInterfacePartyType, @Field("authCode") String authCode);

	/**
	 * Despite its Java name, this posts to api/StoreOrder_createFuiouOrder and returns
	 * StoreOrder_createOrder, without an authCode.
	 */
	@POST("api/StoreOrder_createFuiouOrder")
	@FormUrlEncoded
	Observable<BaseResponse<StoreOrder_createOrder>> StoreOrder_createOrder(@Field("saleUserId") Long saleUserId,
			@Field("payMoney") Double payMoney, @Field("orderMark") String orderMark,
			@Field("payInterfaceChannelType") Integer payInterfaceChannelType);

	/**
	 * The channel type is a primitive int, so it is always sent. The other two values are boxed,
	 * and Retrofit leaves them out of the query string when they are null.
	 */
	@GET("api/StoreOrder_payFuiouQrcode")
	Observable<BaseResponse<StoreOrder_payQrcode>> StoreOrder_payQrcode(@Query("tradeNo") String tradeNo,
			@Query("payInterfacePartyType") Integer payInterfacePartyType,
			@Query("payInterfaceChannelType") int payInterfaceChannelType);

	/**
	 * Every filter is boxed, so any null argument is left out of the query string. This lets
	 * callers narrow the list by passing only the filters they need, with pageNo selecting the
	 * page.
	 */
	@GET("api/StoreOrder_orderList")
	Observable<BaseResponse<List<OrderInfo>>> orderList(
			@Query("payInterfaceChannelType") Integer payInterfaceChannelType,
			@Query("payInterfacePartyType") Integer payInterfacePartyType, @Query("tradeNo") String tradeNo,
			@Query("startTime") String startTime, @Query("endTime") String endTime,
			@Query("shopStoreId") Long shopStoreId, @Query("moneyCodeId") Long moneyCodeId,
			@Query("cashierUserId") Long cashierUserId, @Query("saleUserId") Long saleUserId,
			@Query("posTerminalId") Long posTerminalId, @Query("pageNo") Integer pageNo);

	@GET("api/StoreOrder_singleOrder")
	Observable<BaseResponse<OrderInfo>> singleOrder(@Query("tradeNo") String tradeNo);

	@GET("api/StoreOrder_saleWorkers")
	Observable<BaseResponse<List<Worker>>> saleWorkers();

	@GET("api/StoreOrder_checkSingleOrder")
	Observable<BaseResponse<OrderInfo>> checkSingleOrder(@Query("tradeNo") String tradeNo);

	@GET("api/Multimedia_baiduTokenInfo")
	Observable<BaseResponse<AccessToken>> getToken();

	/**
	 * Uses GET with the query string rather than a form body, so tradeNo and authCode go into the
	 * URL.
	 */
	@GET("api/StoreOrder_payByF2F")
	Observable<BaseResponse<PayResult>> payByF2F(@Query("tradeNo") String tradeNo,
			@Query("payInterfacePartyType") Integer payInterfacePartyType, @Query("authCode") String authCode,
			@Query("payInterfaceChannelType") Integer payInterfaceChannelType);

	@GET("api/StoreOrder_saleShopStore")
	Observable<BaseResponse<ShopStore>> getCurrentStore();

}
