/*
 * Callbacks a presenter needs from its screen: a Context and control of the loading indicator.
 */
package sdk.webview.fmc.com.fmcsdk.base;

import android.content.Context;

public interface BaseView {
    Context getViewContext();

    void showLoading();

    void hideLoading();
}
