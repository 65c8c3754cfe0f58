/*
 * Declares the Retrofit endpoints that Http wraps. Each method returns an RxJava Observable of
 * HttpLibResultModel around its payload model, which HttpLibObserver unwraps for Http's callers.
 * Paths without a scheme resolve against the Retrofit base URL, while the video endpoints carry
 * absolute URLs and so go to their own host whatever that base is.
 */
package com.tm.face.http;

import com.tm.face.adapter.mainTab.SourceModel;
import com.tm.face.http.base.HttpLibResultModel;
import com.tm.face.http.model.ChangeFaceSuccess;
import com.tm.face.http.model.CreateApp;
import com.tm.face.http.model.Logout;
import com.tm.face.http.model.MainTabModel;
import com.tm.face.http.model.PayCheck;
import com.tm.face.http.model.PayPage;
import com.tm.face.http.model.ShareModel;
import com.tm.face.http.model.SwStateInfo;
import com.tm.face.http.model.UserInfo;
import com.tm.face.http.model.VersionStat;
import com.tm.face.http.model.WeChatOrder;

import io.reactivex.Observable;

import java.util.List;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface HttpApi {

    @FormUrlEncoded
    @POST("api/user/android_activation")
    Observable<HttpLibResultModel<CreateApp>> createApp(@Field("imei") String imei, @Field("oaid") String oaid,@Field("mac") String mac, @Field("androidid")String androidid);

    @GET("https://video.service.example/api/video/byHomeCardList")
    Observable<HttpLibResultModel<List<MainTabModel>>> getMainList();

    /**
     * page is declared before type; Http.getSourceList takes them in the opposite order and swaps
     * them when calling.
     */
    @GET("https://video.service.example/api/video/byMaterialList")
    Observable<HttpLibResultModel<List<SourceModel>>> getSourceList(
            @Query("page") String page,
            @Query("type") String type
    );

    @GET("api/user/getUserInfo")
    Observable<HttpLibResultModel<UserInfo>> getUserInfo();

    @GET("api/user/getTryoutMembership")
    Observable<HttpLibResultModel<UserInfo>> getVipUserInfo();

    @GET("api/user/getTestUserInfo")
    Observable<HttpLibResultModel<UserInfo>> getTestUserInfo();

    /**
     * getIsVipState and getSwState are identical declarations; only the param value that Http
     * passes differs.
     */
    @GET("api/sw/getSwState")
    Observable<HttpLibResultModel<SwStateInfo>> getIsVipState(
            @Query("param") String param
    );

    @GET("api/sw/getSwState")
    Observable<HttpLibResultModel<SwStateInfo>> getSwState(
            @Query("param") String param
    );

    /**
     * Retrofit leaves any of these query parameters out of the URL when its value is null.
     */
    @GET("api/azpay/PayMessage")
    Observable<HttpLibResultModel<WeChatOrder>> getPayMessage(
            @Query("pay_id") String pay_id,
            @Query("pay_type") String pay_type,
            @Query("coupon_id") String coupon_id
    );

    @FormUrlEncoded
    @POST("api/user/WxSignIn")
    Observable<HttpLibResultModel<CreateApp>> weChatLogin(
            @Field("code") String code
    );

    @GET("api/user/GetFxLink")
    Observable<HttpLibResultModel<ShareModel>> getShareUrl();

    @GET("api/azpay/GetPayPage")
    Observable<HttpLibResultModel<PayPage>> getPayPage(
            @Query("location") String location
    );

    @GET("api/azpay/payCheck")
    Observable<HttpLibResultModel<PayCheck>> checkPay(
            @Query("order_id") String order_id
    );

    /**
     * It has neither FormUrlEncoded nor parameters, so Retrofit sends a POST with an empty body.
     */
    @POST("api/user/LogOut")
    Observable<HttpLibResultModel<Logout>> logout();

    @FormUrlEncoded
    @POST("https://video.service.example/api/video/submitVideoFaceFusion")
    Observable<HttpLibResultModel<CreateApp>> uploadFaceImg(
            @Field("active_id") String active_id,
            @Field("id") String id,
            @Field("url") String url
    );

    /**
     * A form-encoded POST whose only field is job_id, the id returned by the upload call.
     */
    @FormUrlEncoded
    @POST("https://video.service.example/api/video/queryVideoFaceFusion")
    Observable<HttpLibResultModel<ChangeFaceSuccess>> getChangeFaceProgress(@Field("job_id") String job_id);


    @GET("api/user/service")
    Observable<HttpLibResultModel<VersionStat>> getVersionStat(
    );

    @GET("api/user/getCode")
    Observable<HttpLibResultModel<CreateApp>> getSMSCode(@Query("tel") String tel);

    /**
     * A GET, so tel and the code travel in the query string rather than in a body.
     */
    @GET("api/user/TelLogin")
    Observable<HttpLibResultModel<CreateApp>> loginPhone(
            @Query("tel") String tel,
            @Query("code") String code
    );
}
