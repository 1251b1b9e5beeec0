/*
 * WebView subclass for the H5 pages whose only own behaviour is enabling two settings in its
 * constructor.
 */
package sdk.webview.fmc.com.fmcsdk.h5;

import android.content.Context;
import android.util.AttributeSet;

import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

/**
 * H5页面使用的x5 WebView：打开JavaScript和DOM存储
 */
public class X5WebView extends WebView {

    /**
     * Layout inflation calls this two-argument constructor, and it is the only one, so code that
     * creates the view must pass an AttributeSet too.
     */
    public X5WebView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
    }
}
