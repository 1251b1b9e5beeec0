/*
 * Base class for the screens. onCreate reads the default preferences into fields, applies the
 * saved language, sets the layout, creates and attaches the presenter, registers with AppManager
 * and calls init last. onDestroy detaches the presenter and unregisters. It also provides toast
 * helpers, trimmed EditText text and one non-cancelable loading dialog for BaseView.
 */
package sdk.webview.fmc.com.fmcsdk.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.trello.rxlifecycle.components.RxActivity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sdk.webview.fmc.com.fmcsdk.app.AppManager;
import sdk.webview.fmc.com.fmcsdk.util.Language;
import sdk.webview.fmc.com.fmcsdk.util.ToastUtils;

/**
 * 所有界面的基类：设置布局，准备公共字段，创建并绑定presenter，再交给子类的init
 */
public abstract class BaseActivity<V extends BaseView, P extends BasePresenter<V>> extends RxActivity implements BaseView {
    protected Context context;
    protected SharedPreferences sharedPrefs;
    /**
     * Read once from the "standard" preference in onCreate, default false.
     */
    protected boolean standard;
    protected P presenter;
    protected Logger logger = LoggerFactory.getLogger(getClass());
    protected int setLang;
    private ProgressDialog progressDialog;

    protected abstract int getLayoutId();

    protected abstract void init(Bundle savedInstanceState);

    protected abstract P createPresenter();

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        standard = sharedPrefs.getBoolean("standard", false);
        // 按保存的语言加载界面
        Language.switchLanguage(this, Language.getLocal(sharedPrefs.getInt("lang", 0)));
        setContentView(getLayoutId());
        // A null presenter is allowed, as every screen here returns; attach and detach are then
        // skipped.
        presenter = createPresenter();
        if (presenter != null) {
            presenter.attachView((V) this);
        }
        AppManager.getAppManager().addActivity(this);
        // init runs last so subclasses can already use context, sharedPrefs and presenter.
        init(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.detachView();
        }
        AppManager.getAppManager().removeActivity(this);
    }

    public String getText(EditText editText) {
        return editText.getText().toString().trim();
    }

    public void ToastMessage(String msg) {
        ToastUtils.showShort(this, msg);
    }

    public void ToastMessage(int resId) {
        ToastUtils.showShort(this, getString(resId));
    }

    @Override
    public Context getViewContext() {
        return this;
    }

    @Override
    public void showLoading() {
        // The dialog is built once and reused; it cannot be canceled, so only hideLoading closes
        // it.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setCancelable(false);
        }
        progressDialog.show();
    }

    @Override
    public void hideLoading() {
        // The checks make hideLoading do nothing when no dialog was shown or it is already closed.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
