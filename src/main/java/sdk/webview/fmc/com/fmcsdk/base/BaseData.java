/*
 * Each reply type that UserApi returns is this class or extends it, so every response carries a
 * status and a message.
 */
package sdk.webview.fmc.com.fmcsdk.base;

public class BaseData {
    private String status;
    private String message;

    public BaseData() {
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
