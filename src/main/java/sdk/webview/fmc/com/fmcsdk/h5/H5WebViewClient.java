/*
 * WebViewClient that loads http and https links in the same WebView and passes page-finished and
 * load-error events to the one listener given at construction.
 */
package sdk.webview.fmc.com.fmcsdk.h5;

import android.content.Context;

import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * 页面留在WebView内打开，加载结果交给OnReceivedErrorListener
 */
public class H5WebViewClient extends WebViewClient {
    private OnReceivedErrorListener listener;

    /**
     * The webView and context arguments are not kept; only the listener is stored.
     */
    public H5WebViewClient(WebView webView, OnReceivedErrorListener listener, Context context) {
        this.listener = listener;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Any URL starting with http, https included, is loaded here and consumed; other schemes
        // return false and are left to the WebView.
        if (url.startsWith("http")) {
            view.loadUrl(url);
            return true;
        }
        return false;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // listener is called without a null check, so it must be non-null from construction on.
        listener.onreceivedSuccess(url);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        listener.onReceivedError(view, errorCode, description, failingUrl);
    }

    public interface OnReceivedErrorListener {
        void onReceivedError(WebView view, int errorCode, String description, String failingUrl);

        void onreceivedSuccess(String url);
    }
}
