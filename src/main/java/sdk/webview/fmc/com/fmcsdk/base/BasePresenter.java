package sdk.webview.fmc.com.fmcsdk.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class BasePresenter<V extends BaseView> {
    protected V view;

    public void attachView(V v) {
        this.view = v;
    }

    public void detachView() {
        this.view = null;
    }

    public V getView() {
        return view;
    }

    protected Context context() {
        return view.getViewContext();
    }

    protected SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(context());
    }

    protected String baseUrl() {
        return prefs().getString("base_address_url", "");
    }
}
