/*
 * Retrofit 1 declaration of the SQBA server's endpoints. Each method returns void and takes a
 * retrofit Callback, so Retrofit runs it asynchronously and hands the typed reply or a
 * RetrofitError to that callback. Most calls come as an Android and an iOS pair sharing one reply
 * type. App info goes as multipart so an icon file can travel with it; every other call is a
 * URL-encoded form.
 */
package com.torromex.sqba.network.api;

import com.torromex.sqba.entities.BannerType;
import com.torromex.sqba.entities.UseTypeBonus;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.Part;
import retrofit.mime.TypedFile;

/**
 * The SQBA server's methods. A null value leaves its field out of the request.
 */
public interface SqbaApi {

    /**
     * The icon part is uploaded as a file body. sqba_version is a primitive float, so it is always
     * sent.
     */
    @Multipart
    @POST("/save_app_info_android")
    void saveInfoAboutNewGameAndroid(@Part("app_id") String appId, @Part("sqba_key") String sqbaKey, @Part("sqba_version") float ver,
                                     @Part("app_name") String appName, @Part("icon") TypedFile icon, @Part("os_version") String osVersion,
                                     @Part("action") String action, @Part("app_url") String appUrl, Callback<SavingResponse> callback);

    /**
     * Takes the same parts as the Android variant; only the path differs.
     */
    @Multipart
    @POST("/save_app_info_ios")
    void saveInfoAboutNewGameIos(@Part("app_id") String appId, @Part("sqba_key") String sqbaKey, @Part("sqba_version") float ver,
                                 @Part("app_name") String appName, @Part("icon") TypedFile icon, @Part("os_version") String osVersion,
                                 @Part("action") String action, @Part("app_url") String appUrl, Callback<SavingResponse> callback);

    /**
     * config_version, sqba_version and first are primitives and always appear in the form.
     * banner_type is sent as the string Retrofit takes from the enum's toString().
     */
    @FormUrlEncoded
    @POST("/check_version_android")
    void checkVersionAndroid(@Field("app_id") String appId, @Field("udid") String udid, @Field("sqba_key") String sqbaKey, @Field("sqba_version") float ver,
                             @Field("config_version") int configVersion, @Field("revision") String revision, @Field("device_name") String deviceName,
                             @Field("os_version") String osVersion, @Field("modules") String modules, @Field("action") String action,
                             @Field("banner_type") BannerType bannerType, @Field("first") boolean first, Callback<CheckVersionResponse> callback);

    /**
     * Takes the same fields, in the same order, as checkVersionAndroid.
     */
    @FormUrlEncoded
    @POST("/check_version_ios")
    void checkVersionIos(@Field("app_id") String appId, @Field("udid") String udid, @Field("sqba_key") String sqbaKey, @Field("sqba_version") float ver,
                         @Field("config_version") int configVersion, @Field("revision") String revision, @Field("device_name") String deviceName,
                         @Field("os_version") String osVersion, @Field("modules") String modules, @Field("action") String action,
                         @Field("banner_type") BannerType bannerType, @Field("first") boolean first, Callback<CheckVersionResponse> callback);

    /**
     * use_type is sent through UseTypeBonus's toString(), while action_data must already be a
     * string. The reply's code is what useGeneratedCode later takes.
     */
    @FormUrlEncoded
    @POST("/generate_code")
    void generateCodeWithBonus(@Field("app_id") String appId, @Field("udid") String udid, @Field("sqba_key") String sqbaKey, @Field("sqba_version") float ver,
                               @Field("use_type") UseTypeBonus useType, @Field("action_data") String actionData, @Field("action") String action,
                               Callback<GenerateCodeResponse> callback);

    @FormUrlEncoded
    @POST("/use_code")
    void useGeneratedCode(@Field("app_id") String appId, @Field("udid") String udid, @Field("sqba_key") String sqbaKey, @Field("sqba_version") float ver,
                          @Field("code") String code, @Field("action") String action, Callback<UseGeneratedCodeResponse> callback);

    /**
     * random_key is the value the reply's out_key hash is built from. amount is a boxed Float, so
     * null drops it, and unlike the iOS call this one sends no sqba_version.
     */
    @FormUrlEncoded
    @POST("/check_billing_android")
    void checkBillingAndroid(@Field("random_key") String randomKey, @Field("key") String key, @Field("sqba_key") String sqbaKey, @Field("app_id") String appId,
                             @Field("udid") String udid, @Field("amount") Float amount, @Field("signature") String signature,
                             @Field("response_data") String responseData, @Field("action") String action, Callback<CheckBillingResponse> callback);

    /**
     * The field order differs from the Android call, and the payload is receipt, product_id and
     * currency instead of signature and response_data. Most parameters are Strings, so callers
     * must match this order by position.
     */
    @FormUrlEncoded
    @POST("/check_billing_ios")
    void checkBillingIos(@Field("random_key") String randomKey, @Field("key") String key, @Field("app_id") String appId, @Field("udid") String udid,
                         @Field("sqba_key") String sqbaKey, @Field("sqba_version") float ver, @Field("receipt") String receipt,
                         @Field("product_id") String productId, @Field("amount") Float amount, @Field("currency") String currency,
                         Callback<CheckBillingResponse> callback);
}
