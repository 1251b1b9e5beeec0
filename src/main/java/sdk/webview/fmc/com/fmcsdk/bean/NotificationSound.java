/*
 * Event with no setter: extras are set once in the constructor and only read afterwards.
 */
package sdk.webview.fmc.com.fmcsdk.bean;

/**
 * RxBus事件：收到通知消息，extras为推送附加的JSON
 */
public class NotificationSound {
    private String extras;

    public NotificationSound(String extras) {
        this.extras = extras;
    }

    public String getExtras() {
        return extras;
    }
}
