/*
 * Builds one shared Retrofit instance from the base URL and Context that init stores, using RxJava
 * call adapters and FastJson conversion. init must run before the first getRetrofit call, which
 * reads the default shared preferences and app metadata to pick an OkHttp client with a 20-second
 * connect timeout. A custom SSL socket factory is added only outside SDK mode when APP_NAME is
 * "baq" or IS_HTTPS_TEST is "fmc_true". Later calls return the cached instance, so calling init
 * again does not change it.
 */
package sdk.webview.fmc.com.fmcsdk.util.retrofit2.observer;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.fastjson.FastJsonConverterFactory;

import sdk.webview.fmc.com.fmcsdk.util.HttpsManager;
import sdk.webview.fmc.com.fmcsdk.util.Utility;
import sdk.webview.fmc.com.fmcsdk.util.XLog;

public class RetrofitFactory {
    private static Retrofit retrofit;
    private static String baseUrl;
    private static Context contexts;

    /**
     * Only stores the values; nothing is built until getRetrofit runs, and the stored Context is
     * later used for preferences and metadata.
     */
    public static void init(String baseURL,Context context){
        baseUrl = baseURL;
        contexts =context;
    }

    public static Retrofit getRetrofit(){
        if(retrofit==null){
            // A null or empty base URL throws IllegalStateException before any client or
            // preference lookup happens.
            if(baseUrl==null||baseUrl.length()<=0){
                throw new IllegalStateException("请在调用getFactory之前先调用setBaseUrl");
            }else{
                Retrofit.Builder builder =  new Retrofit.Builder();
                    builder.baseUrl(baseUrl)
                            .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                            .addConverterFactory(FastJsonConverterFactory.create());
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(contexts);
                OkHttpClient okHttpClient;
                // When IS_SDK is true, the metadata lookups are skipped and a plain client is
                // used.
                if(prefs.getBoolean("IS_SDK",false)){
                    okHttpClient = new OkHttpClient.Builder()
                            .connectTimeout(20L, TimeUnit.SECONDS)
                            .build();
                }else {
                    String appName = (String) Utility.getMetaData(contexts, "APP_NAME");
                    XLog.i("appName:" + appName);
                    String isHttps = (String) Utility.getMetaData(contexts, "IS_HTTPS_TEST");
                    XLog.i("isHttps:" + isHttps);
                    if ("baq".equals(appName) || isHttps.equals("fmc_true")) {
                        okHttpClient = new OkHttpClient.Builder()
                                .connectTimeout(20L, TimeUnit.SECONDS)
                                .sslSocketFactory(HttpsManager.getSSLContext(contexts).getSocketFactory())
                                .build();
                    } else {
                        okHttpClient = new OkHttpClient.Builder()
                                .connectTimeout(20L, TimeUnit.SECONDS)
                                .build();
                    }
                }
                    new OkHttpClient.Builder()
                            .addInterceptor(new MyHttpLoggingInterceptor());
                // The client chosen by the branches above is the one attached to the builder.
                builder.client(okHttpClient);
                retrofit = builder.build();
            }
        }
        return retrofit;
    }
}
