package sdk.webview.fmc.com.fmcsdk.presenter;

import sdk.webview.fmc.com.fmcsdk.base.BasePresenter;
import sdk.webview.fmc.com.fmcsdk.interfaces.FristView;

/**
 * 启动页的 presenter，没有网络请求
 */
public class FristPresenter extends BasePresenter<FristView> {
}
