/*
 * An eager singleton whose create builds each service interface on the Retrofit that
 * RetrofitFactory.getRetrofit returns at call time.
 */
package sdk.webview.fmc.com.fmcsdk.util.retrofit2.observer;

/**
 * 接口创建入口，使用RetrofitFactory共享的Retrofit
 */
public class ApiFactory {
    private static final ApiFactory factory = new ApiFactory();

    private ApiFactory() {
    }

    public static ApiFactory getFactory() {
        return factory;
    }

    public <T> T create(Class<T> service) {
        return RetrofitFactory.getRetrofit().create(service);
    }
}
