package sdk.webview.fmc.com.fmcsdk.bean;

/**
 * RxBus事件：服务器返回500
 */
public class ErrorEvnet {
}
