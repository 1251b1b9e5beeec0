package sdk.webview.fmc.com.fmcsdk.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import sdk.webview.fmc.com.fmcsdk.R;
import sdk.webview.fmc.com.fmcsdk.base.BaseActivity;
import sdk.webview.fmc.com.fmcsdk.base.BasePresenter;

/**
 * 中台单点登录页。页面跳到 fmc://sso?token=… 时把 token 交回登录页
 */
public class LinkWebActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_link_web;
    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        WebView webView = findViewById(R.id.link_webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("fmc://sso")) {
                    Intent data = new Intent();
                    data.putExtra("token", Uri.parse(url).getQueryParameter("token"));
                    setResult(RESULT_OK, data);
                    finish();
                    return true;
                }
                return false;
            }
        });
        // The base address comes from the saved preference; if it is unset the page loaded is just
        // "/sso".
        webView.loadUrl(sharedPrefs.getString("base_address_url", "") + "/sso");
    }
}
