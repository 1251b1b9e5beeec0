/*
 * Drives the login screen. Each request goes through ApiFactory and UserApi on the io scheduler,
 * is delivered on the main thread, and is wrapped in a BaseSubscriber whose Handler success calls
 * back into the LoginView. Password login and single sign-on both end in loginDone. loginDone
 * stores the User, then fetches and stores SystemSetting with that user's token before
 * loginSuccess fires. For the captcha app, getRandomUUID must run and codeStr must be set before
 * login, because login reads both fields at call time.
 */
package sdk.webview.fmc.com.fmcsdk.presenter;

import java.util.UUID;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import sdk.webview.fmc.com.fmcsdk.base.BasePresenter;
import sdk.webview.fmc.com.fmcsdk.base.UserApi;
import sdk.webview.fmc.com.fmcsdk.bean.AgreementBean;
import sdk.webview.fmc.com.fmcsdk.bean.SystemSetting;
import sdk.webview.fmc.com.fmcsdk.bean.User;
import sdk.webview.fmc.com.fmcsdk.interfaces.LoginView;
import sdk.webview.fmc.com.fmcsdk.util.PreferencesHelper;
import sdk.webview.fmc.com.fmcsdk.util.Utility;
import sdk.webview.fmc.com.fmcsdk.util.retrofit2.observer.ApiFactory;
import sdk.webview.fmc.com.fmcsdk.util.retrofit2.subscriber.BaseSubscriber;

/**
 * 登录：协议、验证码 key、账号密码登录和单点登录后取用户信息
 */
public class LoginPresenter extends BasePresenter<LoginView> {

    /**
     * 验证码图片和登录请求共用的 key，由 getRandomUUID 生成
     */
    public String captchaKey;
    /**
     * 用户输入的验证码
     */
    public String codeStr;

    /**
     * 获取用户协议
     */
    public void getAgreement() {
        // Uses the plain Handler, so failures here do not reach connentError the way
        // ConnectHandler requests do.
        ApiFactory.getFactory().create(UserApi.class).getAgreement(baseUrl() + "/uc/agreement/get", "XMLHttpRequest")
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<AgreementBean>(new Handler<AgreementBean>() {
                    @Override
                    public void success(AgreementBean bean) {
                        view.agreementContent(bean);
                    }
                }, view));
    }

    /**
     * 生成新的验证码 key
     */
    public void getRandomUUID() {
        // captchaKey stays null until this runs, so a captcha login before the first call sends a
        // null key.
        captchaKey = UUID.randomUUID().toString();
    }

    /**
     * 账号密码登录，只有 "zte" 带验证码
     */
    public void login(String user, String pwd) {
        // For every other app, key and code stay empty strings, never null. When the value is
        // "zte", they take captchaKey and codeStr.
        String key = "";
        String code = "";
        if ("zte".equals(Utility.getMetaData(context(), "APP_NAME"))) {
            key = captchaKey;
            code = codeStr;
        }
        // Sent as the text "true" or "false"; it is "false" when LOOK_AGREEMENT was never saved.
        String agreed = String.valueOf(prefs().getBoolean("LOOK_AGREEMENT", false));
        view.showLoading();
        ApiFactory.getFactory().create(UserApi.class).login(baseUrl() + "/uc/login", "XMLHttpRequest", user, pwd, key, code, agreed)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<User>(new ConnectHandler<User>() {
                    @Override
                    public void success(User bean) {
                        // 协议有变更时先让用户同意
                        if ("1".equals(bean.getAgreementDiffer())) {
                            // loginDone is skipped here, so this path saves no user data.
                            view.AgreementDiffer();
                        } else {
                            loginDone(bean);
                        }
                    }

                }, view));
    }

    /**
     * 单点登录拿到 token 后获取用户信息，之后和登录成功一样
     */
    public void getUserInfo(String token, String userId) {
        // token and userId come from the caller, not from saved preferences, because no user is
        // stored yet at this point.
        ApiFactory.getFactory().create(UserApi.class).getUserInfo(baseUrl() + "/uc/user/info", "XMLHttpRequest", token, userId)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<User>(new ConnectHandler<User>() {
                    @Override
                    public void success(User bean) {
                        loginDone(bean);
                    }

                }, view));
    }

    /**
     * 保存用户，再取系统设置并保存，然后通知登录成功
     */
    private void loginDone(User user) {
        // Saved under the key User, so UserHelper.getToken returns this token from now on. The
        // user stays saved even if the settings request below fails.
        PreferencesHelper.saveData(user);
        view.showLoading();
        // Passes the new user's token directly rather than reading it back from preferences.
        ApiFactory.getFactory().create(UserApi.class).getSystemSetting(baseUrl() + "/uc/system/setting", "XMLHttpRequest", user.getAccessToken())
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<SystemSetting>(new ConnectHandler<SystemSetting>() {
                    @Override
                    public void success(SystemSetting bean) {
                        PreferencesHelper.saveData(bean);
                        view.loginSuccess();
                    }

                }, view));
    }

    /**
     * 登录相关请求连不上服务器时提示检查地址
     */
    private abstract class ConnectHandler<T> extends Handler<T> {
        /**
         * Every failure in the login chain, whatever its cause, is reported through connentError.
         * The returned true goes back to Handler, which defines its meaning.
         */
        @Override
        public boolean error(Throwable e) {
            view.connentError();
            return true;
        }
    }
}
