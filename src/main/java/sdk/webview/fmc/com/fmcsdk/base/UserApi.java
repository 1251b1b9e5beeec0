/*
 * Retrofit declaration of the server calls. Each method takes the full request URL through @Url,
 * so callers build it from base_address_url plus a path, and each returns an RxJava Observable of
 * the parsed reply. All calls except getCrcSize send an X-Requested-With header. Most put the
 * access token in the query string, while @FormUrlEncoded calls put their other arguments in the
 * form body. login and getAgreement carry no token.
 */
package sdk.webview.fmc.com.fmcsdk.base;

import okhttp3.MultipartBody;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;
import retrofit2.http.Url;

import rx.Observable;

import sdk.webview.fmc.com.fmcsdk.bean.AgreementBean;
import sdk.webview.fmc.com.fmcsdk.bean.AppVersion;
import sdk.webview.fmc.com.fmcsdk.bean.ResultBean;
import sdk.webview.fmc.com.fmcsdk.bean.SystemSetting;
import sdk.webview.fmc.com.fmcsdk.bean.UploadImage;
import sdk.webview.fmc.com.fmcsdk.bean.User;

/**
 * 服务器接口，url为完整地址（base_address_url + 路径）
 */
public interface UserApi {

    /**
     * The only call without the X-Requested-With header; versionKey goes in the query string.
     */
    @GET
    Observable<ResultBean> getCrcSize(@Url String url, @Query("versionKey") String versionKey);

    /**
     * Form POST: userId and msgId go in the body and the token goes in the URL query.
     */
    @FormUrlEncoded
    @POST
    Observable<BaseData> sendMessageRead(@Url String url, @Header("X-Requested-With") String xRequestedWith,
                                         @Query("accessToken") String token, @Field("userId") String userId,
                                         @Field("msgId") long msgId);

    /**
     * Same parameters as sendMessageRead; only the URL the caller passes tells the two apart.
     */
    @FormUrlEncoded
    @POST
    Observable<BaseData> sendMessageReceipt(@Url String url, @Header("X-Requested-With") String xRequestedWith,
                                            @Query("accessToken") String token, @Field("userId") String userId,
                                            @Field("msgId") long msgId);

    /**
     * POST with no body fields; the token in the query is the only value sent.
     */
    @POST
    Observable<BaseData> sendHeartBeat(@Url String url, @Header("X-Requested-With") String xRequestedWith,
                                       @Query("accessToken") String token);

    @GET
    Observable<AgreementBean> getAgreement(@Url String url, @Header("X-Requested-With") String xRequestedWith);

    /**
     * Sends the credentials, the captcha key and answer, and the agreement flag as form fields,
     * with no token; the returned User holds an accessToken field.
     */
    @FormUrlEncoded
    @POST
    Observable<User> login(@Url String url, @Header("X-Requested-With") String xRequestedWith,
                           @Field("username") String username, @Field("password") String password,
                           @Field("captchaKey") String captchaKey, @Field("captcha") String captcha,
                           @Field("agreed") String agreed);

    @GET
    Observable<User> getUserInfo(@Url String url, @Header("X-Requested-With") String xRequestedWith,
                                 @Query("accessToken") String token, @Query("userId") String userId);

    @GET
    Observable<SystemSetting> getSystemSetting(@Url String url, @Header("X-Requested-With") String xRequestedWith,
                                               @Query("accessToken") String token);

    /**
     * The answer comes back as the string record of a ResultBean, which H5Presenter hands to the
     * view unchanged.
     */
    @GET
    Observable<ResultBean> getpwdEnforced(@Url String url, @Header("X-Requested-With") String xRequestedWith,
                                          @Query("accessToken") String token, @Query("userId") String userId);

    /**
     * Only the old and new passwords are sent; checking that the new one was typed twice is left
     * to the caller.
     */
    @FormUrlEncoded
    @POST
    Observable<BaseData> modifyPassword(@Url String url, @Header("X-Requested-With") String xRequestedWith,
                                        @Query("accessToken") String token, @Field("oldPassword") String oldPassword,
                                        @Field("newPassword") String newPassword);

    @FormUrlEncoded
    @POST
    Observable<BaseData> updateDeviceId(@Url String url, @Header("X-Requested-With") String xRequestedWith,
                                        @Query("accessToken") String token, @Field("deviceId") String deviceId);

    @GET
    Observable<ResultBean> getJpushAlias(@Url String url, @Header("X-Requested-With") String xRequestedWith,
                                         @Query("accessToken") String token);

    @GET
    Observable<AppVersion> getAppVersion(@Url String url, @Header("X-Requested-With") String xRequestedWith,
                                         @Query("accessToken") String token, @Query("appName") String appName);

    /**
     * Multipart upload of one file part; H5Presenter builds it with filePart for both images and
     * videos.
     */
    @Multipart
    @POST
    Observable<UploadImage> upload(@Url String url, @Header("X-Requested-With") String xRequestedWith,
                                   @Query("accessToken") String token, @Part MultipartBody.Part file);

    /**
     * Longitude, latitude and description all go in the form body as strings.
     */
    @FormUrlEncoded
    @POST
    Observable<BaseData> sendLocation(@Url String url, @Header("X-Requested-With") String xRequestedWith,
                                      @Query("accessToken") String token, @Field("lon") String lon,
                                      @Field("lat") String lat, @Field("describe") String describe);
}
