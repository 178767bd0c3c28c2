/*
 * Retrofit endpoint that posts a form with a payment amount and a shop member code, and emits the
 * wrapped MemberPayOrder result as an RxJava Observable.
 */
package cn.fendatia.shouyinbao.api;

import cn.fendatia.shouyinbao.bean.MemberPayOrder;

import io.reactivex.Observable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface MemberApi {

    /**
     * 会员支付
     */
    @FormUrlEncoded
    @POST("api/ShopMember_payByShopMemberCode")
    Observable<BaseResponse<MemberPayOrder>> payByShopMemberCode(
            @Field("payMoney") Double payMoney,
            @Field("shopMemberCode") String shopMemberCode
    );

}
