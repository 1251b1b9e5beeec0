/*
 * Result handed back to the page for a photo. H5Presenter fills url and message after an upload,
 * or base64, size, timestamp and photo type for an image kept on the device, and code tells the
 * two cases apart.
 */
package sdk.webview.fmc.com.fmcsdk.bean;

public class PhotoUploadBean {
    /**
     * Stored as a string: "1" from getUploadImageSuccessList, or the Bundle's int code turned into
     * text in getBase64SuccessList.
     */
    private String code;
    private String message;
    private String url;
    private String base64;
    /**
     * timeStamp and fileSize hold longs as decimal text; for example, 20480 becomes "20480".
     */
    private String timeStamp;
    private String fileSize;
    private String takePhotoType;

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

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getBase64() {
        return base64;
    }

    public void setBase64(String base64) {
        this.base64 = base64;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    public String getFileSize() {
        return fileSize;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    public String getTakePhotoType() {
        return takePhotoType;
    }

    public void setTakePhotoType(String takePhotoType) {
        this.takePhotoType = takePhotoType;
    }
}
