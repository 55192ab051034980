/*
 * Declares the Retrofit calls that check for a newer app version and report a finished update.
 * Each is a form-encoded POST relative to BASE_URL and returns an rx Observable of the parsed
 * reply.
 */
package com.evlezo.net;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import rx.Observable;

public interface AppUpdateService {
    public final static String BASE_URL = "https://app.example:8080/tp_app/";

    public final static String APP_ID = "1";
    public final static String PLATFORM = "2";


    /**
     * Sends platform, app_version and app_id as form fields; callers can pass PLATFORM and APP_ID.
     */
    @FormUrlEncoded
    @POST("index.php/Home/Index/checkversion")
    public Observable<AppVersionInfo> checkVersion(@Field("platform") String platform,
                                                   @Field("app_version") String appVersion,
                                                   @Field("app_id") String appId);

    /**
     * 更新 升级信息
     */
    @FormUrlEncoded
    @POST("index.php/Home/Index/updatesuccess")
    public Observable<AppUploadInfo> updateSuccess(@Field("versionid") String versionId,
                                         @Field("app_id") String appId);
}
