/*
 * Screen callbacks for H5Presenter on top of BaseView's context and loading control. H5Presenter
 * calls the password and upload callbacks on the main thread when a request finishes.
 */
package sdk.webview.fmc.com.fmcsdk.h5;

import sdk.webview.fmc.com.fmcsdk.base.BaseView;
import sdk.webview.fmc.com.fmcsdk.bean.UploadImage;

/**
 * H5Presenter的回调，由H5Activity实现
 */
public interface H5View extends BaseView {
    void modifyPasswordSuccess();

    void getpwdEnforcedSuccess(String result);

    void uploadImgForClientSuccess(UploadImage uploadImage, String uploadImageUrl);

    /**
     * H5Presenter passes 2 for both kinds of image upload failure.
     */
    void uploadImgForClientOnError(int code);

    void uploadVideoSuccess(String videoUrl, String local, String id);

    void uploadVideoError(String localUrl);

    void getAccessTokenSuccess(String tooken);

    void getAccessTokenOnError();

    /**
     * 应用切到后台或回到前台（FMSdk调用）
     */
    void isBackground(int isBackground);
}
