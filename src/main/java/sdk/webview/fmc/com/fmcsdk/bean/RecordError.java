package sdk.webview.fmc.com.fmcsdk.bean;

/**
 * RxBus事件：录制视频出错
 */
public class RecordError {
}
