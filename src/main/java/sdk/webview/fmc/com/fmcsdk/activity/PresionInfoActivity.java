/*
 * Shows the user name and login name of the User that PreferencesHelper returns; the screen has no
 * presenter.
 */
package sdk.webview.fmc.com.fmcsdk.activity;

import android.os.Bundle;
import android.widget.TextView;

import sdk.webview.fmc.com.fmcsdk.R;
import sdk.webview.fmc.com.fmcsdk.base.BaseActivity;
import sdk.webview.fmc.com.fmcsdk.base.BasePresenter;
import sdk.webview.fmc.com.fmcsdk.bean.User;
import sdk.webview.fmc.com.fmcsdk.util.PreferencesHelper;

/**
 * 个人信息：显示保存的用户的姓名和账号
 */
public class PresionInfoActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_presion_info;
    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        User user = PreferencesHelper.getData(User.class);
        // With no stored user, the text views keep whatever the layout gives them.
        if (user != null) {
            ((TextView) findViewById(R.id.tv_user_name)).setText(user.getUserName());
            ((TextView) findViewById(R.id.tv_login_name)).setText(user.getLoginName());
        }
    }
}
