/*
 * Reads the User that LoginPresenter.loginDone saved through PreferencesHelper.
 */
package sdk.webview.fmc.com.fmcsdk.util;

import sdk.webview.fmc.com.fmcsdk.bean.User;

/**
 * 读取保存的登录用户，没有时返回""
 */
public class UserHelper {

    public static String getToken() {
        User user = PreferencesHelper.getData(User.class);
        // Returns "" rather than null, so callers such as LocationService and UploadImageService
        // can pass the token straight to UserApi. Each call parses the saved JSON again.
        if (user == null || user.getAccessToken() == null) {
            return "";
        }
        return user.getAccessToken();
    }

    public static String getUserId() {
        User user = PreferencesHelper.getData(User.class);
        if (user == null || user.getUserId() == null) {
            return "";
        }
        return user.getUserId();
    }
}
