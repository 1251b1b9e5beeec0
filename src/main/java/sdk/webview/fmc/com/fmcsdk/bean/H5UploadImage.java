/*
 * Holds a single uploadImageType string, with nothing beyond a getter and a setter.
 */
package sdk.webview.fmc.com.fmcsdk.bean;

public class H5UploadImage {
    private String uploadImageType;

    public String getUploadImageType() {
        return uploadImageType;
    }

    public void setUploadImageType(String uploadImageType) {
        this.uploadImageType = uploadImageType;
    }
}
