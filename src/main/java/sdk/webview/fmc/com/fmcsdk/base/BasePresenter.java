/*
 * Base for presenters: it holds the view from attachView until detachView and gets the context,
 * default shared preferences and server base address from that view. context(), prefs() and
 * baseUrl() all go through view, so they need an attached view and throw NullPointerException
 * after detachView.
 */
package sdk.webview.fmc.com.fmcsdk.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import sdk.webview.fmc.com.fmcsdk.util.retrofit2.subscriber.ResponseHandler;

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
        // Returns "" when no address was saved under base_address_url, so request URLs are then
        // just the path.
        return prefs().getString("base_address_url", "");
    }

    /**
     * 只需要 success 的回调，其余走 ResponseHandler 的默认处理
     */
    protected abstract static class Handler<T> implements ResponseHandler.CustomHandler<T> {
        @Override
        public void requestAgain() {
        }

        @Override
        public boolean operationError(T baseT, String resultCode, String message) {
            return false;
        }

        @Override
        public boolean error(Throwable e) {
            return false;
        }
    }
}
