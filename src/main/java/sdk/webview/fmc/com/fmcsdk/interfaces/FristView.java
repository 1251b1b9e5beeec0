package sdk.webview.fmc.com.fmcsdk.interfaces;

import sdk.webview.fmc.com.fmcsdk.base.BaseView;

/**
 * 启动页的视图，除 BaseView 外没有别的方法
 */
public interface FristView extends BaseView {
}
