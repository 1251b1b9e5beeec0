/*
 * Runs the login screen. Username and password login, and single sign-on through LinkWebActivity,
 * both depend on a stored server address in "base_address_url". When that address is missing, a
 * connection dialog opens instead. Behaviour varies by the "APP_NAME" meta-data: "link" shows
 * single sign-on and language choice, "fms" shows language choice, and "zte" adds a captcha image
 * and code field. On Android M and later, both login paths first check four runtime permissions.
 * Password login also depends on the agreement loaded by the presenter into agreementBean. The
 * presenter reports back through the LoginView callbacks, and loginSuccess opens the H5 home
 * screen and closes this activity.
 */
package sdk.webview.fmc.com.fmcsdk.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import sdk.webview.fmc.com.fmcsdk.R;
import sdk.webview.fmc.com.fmcsdk.app.AppManager;
import sdk.webview.fmc.com.fmcsdk.base.BaseActivity;
import sdk.webview.fmc.com.fmcsdk.bean.AgreementBean;
import sdk.webview.fmc.com.fmcsdk.bean.ErrorEvnet;
import sdk.webview.fmc.com.fmcsdk.db.DBManager;
import sdk.webview.fmc.com.fmcsdk.db.Record;
import sdk.webview.fmc.com.fmcsdk.interfaces.LoginView;
import sdk.webview.fmc.com.fmcsdk.presenter.LoginPresenter;
import sdk.webview.fmc.com.fmcsdk.util.Language;
import sdk.webview.fmc.com.fmcsdk.util.PreferencesHelper;
import sdk.webview.fmc.com.fmcsdk.util.UserHelper;
import sdk.webview.fmc.com.fmcsdk.util.Utility;
import sdk.webview.fmc.com.fmcsdk.util.retrofit2.subscriber.RxBus;
import sdk.webview.fmc.com.fmcsdk.util.retrofit2.subscriber.RxBusSubscriber;
import sdk.webview.fmc.com.fmcsdk.view.LoginBottomDialog;
import sdk.webview.fmc.com.fmcsdk.view.NetWorkImageView;

/**
 * Acts as both the LoginView that LoginPresenter calls back and the single click handler for every
 * clickable view on the screen; onClick branches on the view id.
 */
public class LoginActivity extends BaseActivity<LoginView, LoginPresenter> implements LoginView, View.OnClickListener {

    Button login_btn;

    Button login_btn_sso;

    EditText username_view;

    EditText password_view;

    TextView changeconnect_view;

    ImageView ivDeleteUsername;

    ImageView ivDeletePassword;

    LinearLayout llLoginLang;

    RelativeLayout rlBj;

    TextView tv_zh_cn;
    TextView tv_zh_cht;
    TextView tv_en_us;

    private NetWorkImageView codeImage;
    private EditText etLoginCode;

    private LoginBottomDialog loginBottomDialog;
    /**
     * The order matters: applyPermissions checks indices 0 to 3 one by one, so this array must
     * keep exactly four entries.
     */
    private String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA, Manifest.permission.ACCESS_COARSE_LOCATION};
    /**
     * Set to true while the permission request is outstanding; onResume skips the captcha refresh
     * while it is true, and a later fully granted check sets it back to false.
     */
    private boolean isApplyPermissions;
    /**
     * Lets a single sign-on result (request 9784) start getUserInfo only once. Tapping single
     * sign-on or the agreement link clears it again.
     */
    private boolean loginCount;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        username_view = findViewById(R.id.login_username);
        password_view = findViewById(R.id.login_password);
        login_btn = findViewById(R.id.login_btn);
        login_btn_sso = findViewById(R.id.login_btn_sso);
        changeconnect_view = findViewById(R.id.login_changeconnect);
        ivDeleteUsername = findViewById(R.id.iv_delete_username);
        ivDeletePassword = findViewById(R.id.iv_delete_password);
        llLoginLang = findViewById(R.id.ll_login_lang);
        rlBj = findViewById(R.id.rl_bj);
        tv_zh_cn = findViewById(R.id.tv_zh_cn);
        tv_zh_cht = findViewById(R.id.tv_zh_cht);
        tv_en_us = findViewById(R.id.tv_en_us);
        codeImage = findViewById(R.id.web_framlayout);
        etLoginCode = findViewById(R.id.login_code);

        login_btn.setOnClickListener(this);
        login_btn_sso.setOnClickListener(this);
        changeconnect_view.setOnClickListener(this);
        ivDeleteUsername.setOnClickListener(this);
        ivDeletePassword.setOnClickListener(this);
        codeImage.setOnClickListener(this);
        setTextChangedListener();

        // Prefills the last name saved by the login button, even if that login failed, and puts
        // the cursor after it.
        username_view.setText(sharedPrefs.getString("login_name", ""));
        username_view.setSelection(getText(username_view).length());

        checkbox = findViewById(R.id.checkbox);
        ll_check = findViewById(R.id.ll_checkbox);
        tv_xieyi = findViewById(R.id.tv_xieyi);

        setAgreement();

        // The meta-data value decides which optional controls appear; any value other than the
        // three checked leaves only plain password login.
        appName = (String) Utility.getMetaData(this, "APP_NAME");
        if ("link".equals(appName)) {
            login_btn_sso.setVisibility(View.VISIBLE);
            llLoginLang.setVisibility(View.VISIBLE);
        } else if ("fms".equals(appName)) {
            llLoginLang.setVisibility(View.VISIBLE);
        } else if ("zte".equals(appName)) {
            // For "zte", every ErrorEvnet posted on the bus reloads the captcha with the current
            // key and a fresh timestamp. The subscription is bound to this activity's lifecycle,
            // so it ends with it.
            RxBus.getDefault().toObservable(ErrorEvnet.class).compose(this.<ErrorEvnet>bindToLifecycle()).subscribe(new RxBusSubscriber<ErrorEvnet>() {
                @Override
                public void receive(ErrorEvnet evnet) {
                    String baseUrl = sharedPrefs.getString("base_address_url", "");
                    if (!TextUtils.isEmpty(baseUrl)) {
                        codeImage.setImageURL(baseUrl + "/uc/captcha/getCaptcha?captchaKey=" + presenter.captchaKey + "&time=" + System.currentTimeMillis());
                    }
                }
            });
        }
        //读取当前语言
        tv_zh_cn.setOnClickListener(this);
        tv_zh_cht.setOnClickListener(this);
        tv_en_us.setOnClickListener(this);
        // The stored "lang" maps 0 to simplified Chinese, 1 to English and 2 to traditional
        // Chinese; the same numbers index R.array.multi_language_code in onClick.
        if (sharedPrefs.getInt("lang", 0) == 0) {
            setLanguageColor(tv_zh_cn);
        } else if (sharedPrefs.getInt("lang", 0) == 1) {
            setLanguageColor(tv_en_us);
        } else if (sharedPrefs.getInt("lang", 0) == 2) {
            setLanguageColor(tv_zh_cht);
        }

    }

    private AgreementBean agreementBean;
    private CheckBox checkbox;
    private TextView tv_xieyi;
    private LinearLayout ll_check;
    private String appName;

    /**
     * Reads the cached agreement. A cached agreement with empty content hides the checkbox row. A
     * null bean leaves the row as the layout defines it, and no link listener is set. Otherwise
     * the title is shown in the current language. This runs from init and again each time the
     * presenter delivers a new agreement.
     */
    private void setAgreement() {
        agreementBean = PreferencesHelper.getData(AgreementBean.class);
        if (agreementBean != null && TextUtils.isEmpty(agreementBean.getContent())) {
            ll_check.setVisibility(View.GONE);
            return;
        }
        // Clearing all paint flags first means only the English branch ends up underlined and
        // anti-aliased, including when the method runs again after a language change.
        tv_xieyi.getPaint().setFlags(0);
        if (agreementBean != null) {
            ll_check.setVisibility(View.VISIBLE);
            if (sharedPrefs.getInt("lang", 0) == 2) {
                String format = "《" + agreementBean.getTitle_ch() + "》";
                tv_xieyi.setText(format);
            } else if (sharedPrefs.getInt("lang", 0) == 1) {
                String format = "\"" + agreementBean.getTitle_en() + "\"";

                tv_xieyi.setText(format);
                tv_xieyi.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                tv_xieyi.getPaint().setAntiAlias(true);//抗锯齿
            } else {
                String format = "《" + agreementBean.getTitle() + "》";
                tv_xieyi.setText(format);
            }
            tv_xieyi.setOnClickListener(this);
            tv_xieyi.setTextColor(getResources().getColor(R.color.color_text_xieyi));
            // Only isCustom 2 starts the box checked; loginApp then refuses to log in while it is
            // unchecked. Other values leave the checkbox unused by loginApp.
            if (agreementBean.getIsCustom() == 2) {
                checkbox.setButtonDrawable(R.mipmap.login_check);
                checkbox.setChecked(true);
                checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            checkbox.setButtonDrawable(R.mipmap.login_check);
                            checkbox.setChecked(true);
                        } else {
                            checkbox.setButtonDrawable(R.mipmap.login_uncheck);
                            checkbox.setChecked(false);
                        }
                    }
                });
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        // The agreement is fetched on every resume, so it refreshes after returning from the
        // connection settings screens.
        String baseUrl = sharedPrefs.getString("base_address_url", "");
        if (!TextUtils.isEmpty(baseUrl)) {
            presenter.getAgreement();
            // For "zte", each resume gets a new random key from the presenter and loads the
            // captcha for it, unless a permission request is pending.
            if ("zte".equals(appName) && !isApplyPermissions) {
                findViewById(R.id.rl_code).setVisibility(View.VISIBLE);
                presenter.getRandomUUID();
                codeImage.setImageURL(baseUrl + "/uc/captcha/getCaptcha?captchaKey=" + presenter.captchaKey + "&time=" + System.currentTimeMillis());
            }
        }
    }

    /**
     * 设置输入框
     */
    private void setTextChangedListener() {
        username_view.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The value is trimmed, so whitespace-only text hides the clear icon.
                if (s.toString().trim().length() > 0) {
                    ivDeleteUsername.setVisibility(View.VISIBLE);
                } else {
                    ivDeleteUsername.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        password_view.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.toString().trim().length() > 0) {
                    ivDeletePassword.setVisibility(View.VISIBLE);
                } else {
                    ivDeletePassword.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.login_btn) {//登录

            // Marks this as a non-single-sign-on login and saves the typed name before validation,
            // so an empty name is stored too.
            sharedPrefs.edit().putBoolean("IS_LINK_OSS_LOGIN", false).apply();
            sharedPrefs.edit().putString("login_name", getText(username_view)).apply();

            String connect_address = sharedPrefs.getString("base_address_url", "");
            // Checks run in order: address, then username, then password, then the "zte" captcha
            // code. Only the first failure is reported.
            if (TextUtils.isEmpty(connect_address)) {
                showConnectDialog(context.getString(R.string.need_input_connect_address));
            } else if (TextUtils.isEmpty(getText(username_view))) {
                ToastMessage(getResources().getString(R.string.msg_login_usernameisnull));
            } else if (TextUtils.isEmpty(getText(password_view))) {
                ToastMessage(getResources().getString(R.string.msg_login_psdisnull));
            } else if ("zte".equals(appName) && TextUtils.isEmpty(getText(etLoginCode))) {
                ToastMessage(getResources().getString(R.string.msg_login_codeisnull));
            } else {
                // From M onward, applyPermissions(1) reaches loginApp only if all permissions are
                // already granted; older versions log in directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    applyPermissions(1);
                } else {
                    loginApp();
                }
            }
        } else if (view.getId() == R.id.login_btn_sso) {//使用中台单点登录
            sharedPrefs.edit().putBoolean("IS_LINK_OSS_LOGIN", true).apply();
            // Re-arms the guard so the next result for request 9784 may start getUserInfo.
            loginCount = false;
            String connect_address = sharedPrefs.getString("base_address_url", "");
            if (TextUtils.isEmpty(connect_address)) {
                showConnectDialog(context.getString(R.string.need_input_connect_address));
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    applyPermissions(2);
                } else {
                    Intent intent = new Intent();
                    intent.setClass(context, LinkWebActivity.class);
                    startActivityForResult(intent, 9784);
                }
            }
        } else if (view.getId() == R.id.login_changeconnect) {
            showConnectDialog(context.getString(R.string.need_input_connect_address));
        } else if (view.getId() == R.id.iv_delete_username) {
            username_view.setText("");
            ivDeleteUsername.setVisibility(View.GONE);

        } else if (view.getId() == R.id.iv_delete_password) {
            password_view.setText("");
            ivDeletePassword.setVisibility(View.GONE);

        } else if (view.getId() == R.id.tv_xieyi) {
            loginCount = false;
            Intent intent = new Intent(this, AgreementActivity.class);
            intent.putExtra("agreement_flag", 0);
            startActivity(intent);
        } else if (view.getId() == R.id.tv_zh_cn) {
            // setLang is set, the language index and code are stored, and then the screen is
            // finished and reopened through Utility so the new locale takes effect. The other two
            // language branches follow the same steps with their own index.
            setLang = 1;
            sharedPrefs.edit().putInt("lang", 0).apply();
            sharedPrefs.edit().putString("lang_code", getResources().getStringArray(R.array.multi_language_code)[0]).apply();
            setLanguageColor(tv_zh_cn);
            finish();
            Utility.startLoginActivityOrClearData(context);
        } else if (view.getId() == R.id.tv_zh_cht) {
            setLang = 1;
            sharedPrefs.edit().putInt("lang", 2).apply();
            sharedPrefs.edit().putString("lang_code", getResources().getStringArray(R.array.multi_language_code)[2]).apply();
            setLanguageColor(tv_zh_cht);
            finish();
            Utility.startLoginActivityOrClearData(context);
        } else if (view.getId() == R.id.tv_en_us) {
            setLang = 1;
            sharedPrefs.edit().putInt("lang", 1).apply();
            sharedPrefs.edit().putString("lang_code", getResources().getStringArray(R.array.multi_language_code)[1]).apply();
            setLanguageColor(tv_en_us);
            finish();
            Utility.startLoginActivityOrClearData(context);
        } else if (view.getId() == R.id.web_framlayout) {
            String baseUrl = sharedPrefs.getString("base_address_url", "");
            // Tapping the captcha reloads it with the same key; the timestamp makes each URL
            // differ.
            codeImage.setImageURL(baseUrl + "/uc/captcha/getCaptcha?captchaKey=" + presenter.captchaKey + "&time=" + System.currentTimeMillis());
        }
    }

    /**
     * 设置语言颜色
     *
     * @param view
     */
    private void setLanguageColor(View view) {
        // Clears all three selections before marking the chosen one, then applies the locale for
        // the stored "lang", not for the tapped view.
        tv_zh_cn.setSelected(false);
        tv_en_us.setSelected(false);
        tv_zh_cht.setSelected(false);
        view.setSelected(true);
        Language.switchLanguage(context, Language.getLocal(sharedPrefs.getInt("lang", 0)));


    }

    private void loginApp() {
        // The captcha code is passed to the presenter through a field before login is called.
        presenter.codeStr = etLoginCode.getText().toString().trim();
        // A null agreement means it has not loaded yet, so login is blocked with a network error
        // message.
        if (agreementBean == null) {
            ToastMessage(R.string.network_error);
        } else {
            if (agreementBean.getIsCustom() == 2) {
                if (checkbox.isChecked()) {
                    presenter.login(getText(username_view), getText(password_view));
                } else {
                    ToastMessage(getResources().getString(R.string.read_agreement));
                }
            } else {
                presenter.login(getText(username_view), getText(password_view));
            }
        }
    }

    @Override
    protected LoginPresenter createPresenter() {
        return new LoginPresenter();
    }

    @Override
    public void loginSuccess() {

        // The H5 data is cleared only when both previous values exist and either the user name or
        // the server address changed. For example, with last user "a" and current user "b" on the
        // same server, the data is cleared. Nothing here writes the "last_" keys.
        String last_login_name = sharedPrefs.getString("last_login_name", "");
        String last_address = sharedPrefs.getString("last_address", "");
        //判断是否需要清除H5本地存储

        if (!TextUtils.isEmpty(last_login_name) && !TextUtils.isEmpty(last_address)) {
            if (!last_login_name.equals(getText(username_view)) || !last_address.equals(sharedPrefs.getString("base_address_url", ""))) {
                // 清除H5的缓存和数据库
                Utility.clearH5ImageData(LoginActivity.this);
                // Removes every stored "h5_image" record after Utility clears the image data, so
                // the table and the files stay in step.
                List<Record> list = DBManager.getDBManager(LoginActivity.this).getRecords("h5_image", null);
                DBManager.getDBManager(LoginActivity.this).deleteRecords(list);
                // 清空H5的localStorage
                sharedPrefs.edit().putBoolean("clearLocalStorage", true).apply();
            }
        }
        //清除地理数据
        sharedPrefs.edit().putString("LON_LAT_DESC", "{\"sLon\":\"000.00\", \"sLat\":\"00.00\", \"Position\":\"暂未定位成功\"}").apply();

        // The H5 home screen is started before this screen hides its loading view and finishes.
        Utility.startLoginActivityForH5Home(LoginActivity.this);

        hideLoading();
        finish();
    }

    @Override
    public void connentError() {
        showConnectDialog(context.getString(R.string.msg_connect_error));
    }

    @Override
    public void agreementContent(AgreementBean bean) {
        // The bean is saved before setAgreement, because setAgreement reads it back from
        // PreferencesHelper rather than from the parameter.
        PreferencesHelper.saveData(bean);
        setAgreement();
    }

    @Override
    public void AgreementDiffer() {
        // Flag 1 opens the agreement for acceptance; its answer comes back to onActivityResult
        // under request 5043.
        Intent intent = new Intent(this, AgreementActivity.class);
        intent.putExtra("agreement_flag", 1);
        startActivityForResult(intent, 5043);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses a showing connection dialog so it does not outlive the activity.
        if (loginBottomDialog != null) {
            if (loginBottomDialog.isShowing()) {
                loginBottomDialog.dismiss();
            }
        }
    }

    //选择连接方式dialog
    private void showConnectDialog(String hint) {
        loginBottomDialog = new LoginBottomDialog(this, hint);
        loginBottomDialog.show();
        loginBottomDialog.setClicklistener(new LoginBottomDialog.ClickListenerInterface() {
            @Override
            public void scan() {
                // Scanning needs the camera. Without that permission, request code 3 is used and
                // the dialog stays open. With it, the dialog closes and ConnectSettingActivity
                // opens in scan mode.
                if (ContextCompat.checkSelfPermission(LoginActivity.this, android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(LoginActivity.this, new String[]{android.Manifest.permission.CAMERA}, 3);
                } else {
                    loginBottomDialog.dismiss();
                    Intent intent = new Intent(LoginActivity.this, ConnectSettingActivity.class);
                    intent.putExtra("isScan", true);
                    startActivity(intent);
                }

            }

            @Override
            public void input() {
                loginBottomDialog.dismiss();
                Intent intent = new Intent(LoginActivity.this, ConnectSettingActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * 申请权限
     */
    private void applyPermissions(int type) {
        //系统版本大于23时
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // All four permissions must already be granted; a single missing one sends the whole
            // array to the system request.
            if (ContextCompat.checkSelfPermission(getApplicationContext(), permissions[0]) == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(getApplicationContext(), permissions[1]) == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(getApplicationContext(), permissions[2]) == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(getApplicationContext(), permissions[3]) == PackageManager.PERMISSION_GRANTED) {
                isApplyPermissions = false;
                // Type 1 means password login. Any other type, as used for single sign-on, opens
                // LinkWebActivity for result 9784.
                if (type == 1) {
                    loginApp();
                    return;
                }
                Intent intent = new Intent();
                intent.setClass(context, LinkWebActivity.class);
                startActivityForResult(intent, 9784);

            } else {
                //申请权限
                startRequestPermission();
                // The flag is set only after the request has been sent, and this path does not
                // continue the login itself.
                isApplyPermissions = true;
            }
        }
    }

    /**
     * 开始提交请求权限
     */
    private void startRequestPermission() {
        // Requests all four permissions together under request code 321.
        ActivityCompat.requestPermissions(LoginActivity.this, permissions, 321);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back finishes every activity tracked by AppManager, then falls through to the
            // default key handling.
            AppManager.getAppManager().finishAllActivity();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 用户同意协议
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 5043) {
            if (data != null) {
                // The default of 0 matches the accepted case, so a result without this extra
                // counts as accepted.
                int result = data.getIntExtra("Agreement_result", 0);
                if (result == 0) {
                    sharedPrefs.edit().putBoolean("LOOK_AGREEMENT", true).apply();
                    //中台单点登录不适用自定义协议
                    if ("link".equals(Utility.getMetaData(context, "APP_NAME"))) {
                        // For "link", login continues with the stored token instead of asking for
                        // the password again; other apps call loginApp a second time.
                        presenter.getUserInfo(UserHelper.getToken(),"");
                    } else {
                        loginApp();
                    }


                } else {
                    sharedPrefs.edit().putBoolean("LOOK_AGREEMENT", false).apply();
                }
            }
        } else if (requestCode == 9784) {
            if (data != null) {
                // Only the first result after re-arming fetches user info with the returned token.
                // Later results are ignored until single sign-on or the agreement link clears
                // loginCount.
                if (!loginCount) {
                    loginCount = true;
                    String token = data.getStringExtra("token");
                    showLoading();
                    presenter.getUserInfo(token,"");

                }
            }
        }
    }
}
