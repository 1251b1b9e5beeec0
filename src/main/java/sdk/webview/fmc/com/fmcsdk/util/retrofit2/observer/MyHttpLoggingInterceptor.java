/*
 * An OkHttp interceptor that writes each request's method and URL through XLog.i, which logs to
 * logcat only and not to the file, then passes the request on unchanged.
 */
package sdk.webview.fmc.com.fmcsdk.util.retrofit2.observer;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import sdk.webview.fmc.com.fmcsdk.util.XLog;

/**
 * 记录请求行（不含查询参数）后继续请求
 */
public class MyHttpLoggingInterceptor implements Interceptor {

    public MyHttpLoggingInterceptor() {
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // 查询参数里有访问令牌，不写入日志
        XLog.i(request.method() + " " + request.url().newBuilder().query(null).build());
        return chain.proceed(request);
    }
}
