package com.telvator.client.app;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.telvator.client.app.activity.FristActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import fmserver.FmServer;
import rx.Subscription;
import sdk.webview.fmc.com.fmcsdk.R;
import sdk.webview.fmc.com.fmcsdk.activity.AgreementActivity;
import sdk.webview.fmc.com.fmcsdk.activity.ConnectSettingActivity;
import sdk.webview.fmc.com.fmcsdk.activity.H5Activity;
import sdk.webview.fmc.com.fmcsdk.activity.LinkWebActivity;
import sdk.webview.fmc.com.fmcsdk.activity.LoginActivity;
import sdk.webview.fmc.com.fmcsdk.base.BaseActivity;
import sdk.webview.fmc.com.fmcsdk.base.BaseData;
import sdk.webview.fmc.com.fmcsdk.bean.AgreementBean;
import sdk.webview.fmc.com.fmcsdk.bean.ErrorEvnet;
import sdk.webview.fmc.com.fmcsdk.bean.User;
import sdk.webview.fmc.com.fmcsdk.presenter.LoginPresenter;
import sdk.webview.fmc.com.fmcsdk.util.PreferencesHelper;
import sdk.webview.fmc.com.fmcsdk.util.retrofit2.subscriber.ResponseHandler;
import sdk.webview.fmc.com.fmcsdk.util.retrofit2.subscriber.RxBus;
import sdk.webview.fmc.com.fmcsdk.view.ErrorDialog;
import sdk.webview.fmc.com.fmcsdk.view.LoginBottomDialog;

import static com.telvator.client.app.TestSupport.nextStarted;
import static com.telvator.client.app.TestSupport.prefs;
import static com.telvator.client.app.TestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    @After
    public void close() {
        TestSupport.closeAll();
    }


    /** Opens login as the launcher routes to it, with the permissions it asks for granted. */
    private LoginActivity open() throws Exception {
        // Granting these first keeps the launcher and login from stopping at permission prompts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA, Manifest.permission.ACCESS_COARSE_LOCATION);
        // setup takes the launcher through its start, and the intent it starts is then opened as
        // the LoginActivity.
        Robolectric.buildActivity(FristActivity.class).setup();
        return TestSupport.open(nextStarted());
    }

    private static String key(LoginActivity login) throws Exception {
        // The presenter is a private field of BaseActivity, so it is read by reflection; a renamed
        // field makes this throw NoSuchFieldException.
        Field presenter = BaseActivity.class.getDeclaredField("presenter");
        presenter.setAccessible(true);
        return ((LoginPresenter) presenter.get(login)).captchaKey;
    }

    /** Login on the server replacement, agreement and captcha loaded, the form filled in (captcha as drawn). */
    private LoginActivity ready(String name, String password) throws Exception {
        TestSupport.server();
        LoginActivity login = open();
        // Both loads are asynchronous; filling the captcha before FmServer has one for this key
        // would type a null into the field.
        until(() -> PreferencesHelper.getData(AgreementBean.class) != null && FmServer.captcha(key(login)) != null);
        ((EditText) login.findViewById(R.id.login_username)).setText(name);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        ((EditText) login.findViewById(R.id.login_code)).setText(FmServer.captcha(key(login)));
        return login;
    }

    private static Intent next() throws Exception {
        Intent[] next = new Intent[1];
        // The array holds the intent found inside the lambda, since a lambda cannot assign a local
        // variable.
        until(() -> (next[0] = nextStarted()) != null);
        return next[0];
    }

    private static void assertHome(Intent intent) {
        assertEquals(H5Activity.class.getName(), intent.getComponent().getClassName());
        User user = PreferencesHelper.getData(User.class);
        assertEquals("admin", user.getLoginName());
        assertFalse(user.getAccessToken().isEmpty());
        // The home address must carry the same token that was saved with the user, so a stale or
        // different token fails here.
        assertTrue(intent.getStringExtra("h5_url").endsWith("/h5/mytask?accessToken=" + user.getAccessToken()));
    }

    @Test
    public void goodLoginOpensH5HomeWithTokenAndSavesUser() throws Exception {
        // Agreement mode 0 lets the login go straight to the home without an agreement step.
        FmServer.setAgreement(0);
        LoginActivity login = ready("admin", "admin123");
        login.findViewById(R.id.login_btn).performClick();
        assertHome(next());
        assertTrue(login.isFinishing());
    }

    @Test
    public void wrongPasswordShowsServerMessage() throws Exception {
        ready("admin", "wrong").findViewById(R.id.login_btn).performClick();
        until(() -> ShadowDialog.getLatestDialog() instanceof ErrorDialog);
        assertEquals("用户名或密码错误", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_message)).getText().toString());
    }

    @Test
    public void emptyNameIsToldAndNothingSent() throws Exception {
        LoginActivity login = ready("", "admin123");
        login.findViewById(R.id.login_btn).performClick();
        assertEquals(login.getString(R.string.msg_login_usernameisnull), ShadowToast.getTextOfLatestToast());
        // Login shows no dialog before it sends a request, so no dialog at all means the empty
        // name was caught on the device.
        assertNull(ShadowDialog.getLatestDialog()); // no loading dialog: no login request
        assertNull(nextStarted());
    }

    @Test
    public void noAddressOpensConnectDialogAndInputSavesIt() throws Exception {
        // commit, not apply, so the address is gone before login opens and reads it.
        prefs().edit().remove("base_address_url").commit();
        open().findViewById(R.id.login_btn).performClick();
        LoginBottomDialog dialog = (LoginBottomDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.tv_connect_input).performClick();
        ConnectSettingActivity setting = TestSupport.open(next());
        ((EditText) setting.findViewById(R.id.et_connect_address)).setText(" http://10.0.0.2:8080/ ");
        setting.findViewById(R.id.btn_connect_save).performClick();
        assertEquals("http://10.0.0.2:8080", prefs().getString("base_address_url", ""));
    }

    @Test
    public void tickBoxAgreementNeedsTheTick() throws Exception {
        FmServer.setAgreement(2);
        LoginActivity login = ready("admin", "admin123");
        CheckBox box = login.findViewById(R.id.checkbox);
        // Mode 2 shows the box already ticked, so one click clears it.
        assertTrue(box.isChecked());
        box.performClick();
        login.findViewById(R.id.login_btn).performClick();
        assertEquals(login.getString(R.string.read_agreement), ShadowToast.getTextOfLatestToast());
        // No dialog means login refused on the device and sent nothing.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void changedAgreementIsAcceptedThenLoginCompletes() throws Exception {
        FmServer.setAgreement(1);
        LoginActivity login = ready("admin", "admin123");
        login.findViewById(R.id.login_btn).performClick();
        Intent ask = next();
        // Mode 1 makes login ask first, passing agreement_flag 1 to the agreement screen.
        assertEquals(1, ask.getIntExtra("agreement_flag", 0));
        AgreementActivity agreement = TestSupport.open(ask);
        agreement.findViewById(R.id.btn_agreement_agree).performClick();
        Intent answer = shadowOf(agreement).getResultIntent();
        assertEquals(0, answer.getIntExtra("Agreement_result", -1));
        // Handing the agreement's result back to login lets it carry on with the pending login
        // without another press.
        shadowOf(login).receiveResult(ask, Activity.RESULT_OK, answer);
        assertHome(next());
    }

    /** Signs in on the server's /sso form as its page does and returns the token of its fmc://sso redirect. */
    private static String ssoToken() throws Exception {
        HttpURLConnection post = (HttpURLConnection) new URL(TestSupport.server() + "/sso").openConnection();
        post.setInstanceFollowRedirects(false);
        post.setDoOutput(true);
        post.getOutputStream().write("loginName=admin&password=admin123".getBytes("UTF-8"));
        // Reading the header is what sends the request and its form body.
        String location = post.getHeaderField("Location");
        assertTrue(location.startsWith("fmc://sso?token="));
        return location.substring(location.indexOf('=') + 1);
    }

    @Test
    public void singleSignOnTokenLogsIn() throws Exception {
        String token = ssoToken();
        LoginActivity login = open();
        // a first sign-on whose user info request fails does not block the user's retry
        FmServer.failNext("/uc/user/info", "1001");
        login.findViewById(R.id.login_btn_sso).performClick();
        Intent link = next();
        shadowOf(login).receiveResult(link, Activity.RESULT_OK, new Intent().putExtra("token", token));
        until(() -> ShadowDialog.getLatestDialog() instanceof ErrorDialog);
        login.findViewById(R.id.login_btn_sso).performClick();
        link = next();
        assertEquals(LinkWebActivity.class.getName(), link.getComponent().getClassName());
        // The same token is handed over a second time and still leads to the home.
        shadowOf(login).receiveResult(link, Activity.RESULT_OK, new Intent().putExtra("token", token));
        assertHome(next());
    }

    @Test
    public void languageTapStoresLangAndReopensLogin() throws Exception {
        TestSupport.server();
        LoginActivity login = open();
        login.findViewById(R.id.tv_en_us).performClick();
        // Tapping English stores 1 as lang and en-US as lang_code, then login reopens itself to
        // apply them.
        assertEquals(1, prefs().getInt("lang", 0));
        assertEquals("en-US", prefs().getString("lang_code", ""));
        assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());
        assertTrue(login.isFinishing());
    }

    @Test
    public void serverErrorSendsErrorEventAndReloadsCaptcha() throws Exception {
        LoginActivity login = ready("admin", "admin123");
        // Kept to compare, since reloading the captcha after the failure gives the presenter a new
        // key and FmServer a new drawing.
        String shown = FmServer.captcha(key(login));
        List<ErrorEvnet> events = new ArrayList<>();
        // RxBus is reached through getDefault, so the subscription is removed below to keep it
        // from collecting other tests' events.
        Subscription subscription = RxBus.getDefault().toObservable(ErrorEvnet.class).subscribe(events::add);
        FmServer.failNext("/uc/login", "500");
        login.findViewById(R.id.login_btn).performClick();
        // Both must hold: the error event was posted and the captcha was redrawn, which together
        // show the failure path ran to the end.
        until(() -> !events.isEmpty() && !shown.equals(FmServer.captcha(key(login))));
        subscription.unsubscribe();
        assertEquals("服务器错误", ShadowToast.getTextOfLatestToast());
        // No intent was started, so a 500 never leads to the home.
        assertNull(nextStarted());
    }

    @Test
    public void tokenErrorOpensLoginWhenStandard() throws Exception {
        LoginActivity login = ready("admin", "admin123");
        // A 401 on the login request itself is handled as an expired token: the login flag is
        // cleared and login reopens.
        FmServer.failNext("/uc/login", "401");
        login.findViewById(R.id.login_btn).performClick();
        assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());
        assertTrue(login.isFinishing());
        assertFalse(prefs().getBoolean("fmc_islogin", true));
    }

    /** ResponseHandler's own answers, which consult no CustomHandler: an odd status without a message, a 401 or a non-BaseData answer without a view. */
    @Test
    public void answersWithoutMessageOrViewGetDefaults() throws Exception {
        TestSupport.server();
        LoginActivity login = open();
        BaseData answer = new BaseData();
        answer.setStatus("403");
        // With an activity to show it in, the unexplained 403 becomes an ErrorDialog.
        new ResponseHandler<BaseData>(null, login).onNext(answer);
        assertTrue(ShadowDialog.getLatestDialog() instanceof ErrorDialog);
        answer.setStatus("401");
        // These two have no activity; the test only needs them to complete without throwing, so
        // nothing is asserted after them.
        new ResponseHandler<BaseData>(null).onNext(answer);
        new ResponseHandler<Object>(null).onNext("not BaseData");
    }
}
