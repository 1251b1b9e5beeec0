/*
 * Callbacks that LoginPresenter delivers on the main thread, with separate methods for connection
 * failure and a changed agreement.
 */
package sdk.webview.fmc.com.fmcsdk.interfaces;

import sdk.webview.fmc.com.fmcsdk.base.BaseView;
import sdk.webview.fmc.com.fmcsdk.bean.AgreementBean;

/**
 * 登录页的视图，LoginPresenter 通过它回调结果
 */
public interface LoginView extends BaseView {

    void loginSuccess();

    void connentError();

    void agreementContent(AgreementBean bean);

    void AgreementDiffer();
}
