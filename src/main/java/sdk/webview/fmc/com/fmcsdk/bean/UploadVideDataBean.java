/*
 * Result handed back to the page for a video upload, built by getUploadVideoSuccessList from the
 * server url, the local path and the file id.
 */
package sdk.webview.fmc.com.fmcsdk.bean;

public class UploadVideDataBean {
    private String code;
    private String message;
    private String videoUrl;
    /**
     * Local path of the file that was uploaded, kept next to the server's videoUrl and id.
     */
    private String localUrl;
    private String id;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getLocalUrl() {
        return localUrl;
    }

    public void setLocalUrl(String localUrl) {
        this.localUrl = localUrl;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
