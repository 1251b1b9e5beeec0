/*
 * A bottom-anchored media picker with four entries, each routed by view id to the listener. The
 * constructor hides two of them unless showType equals "1".
 */
package sdk.webview.fmc.com.fmcsdk.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;

import sdk.webview.fmc.com.fmcsdk.R;

/**
 * 选择拍照、相册、录像或本地视频。showType 为 "1" 时才显示相册和本地视频（与 H5 拍照的 showType 同义），
 * 否则只有拍照和录像
 */
public class ShowMediaDialog extends Dialog implements View.OnClickListener {

    private ClickListenerInterface clickListenerInterface;

    public interface ClickListenerInterface {
        void takePhoto();

        void selectAlubm();

        void recordVideo();

        void selectVideo();
    }

    public ShowMediaDialog(Context context, String showType, String isFileList, String fileListCallBack) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_show_media);
        getWindow().setGravity(Gravity.BOTTOM);
        findViewById(R.id.tv_take_photo).setOnClickListener(this);
        findViewById(R.id.tv_select_album).setOnClickListener(this);
        findViewById(R.id.tv_record_video).setOnClickListener(this);
        findViewById(R.id.tv_select_video).setOnClickListener(this);
        // Because the comparison is "1".equals(showType), a null showType also hides the album and
        // local-video entries. Their listeners stay attached, but GONE views cannot be clicked.
        if (!"1".equals(showType)) {
            findViewById(R.id.tv_select_album).setVisibility(View.GONE);
            findViewById(R.id.tv_select_video).setVisibility(View.GONE);
        }
    }

    /**
     * Set the listener before any entry can be clicked, as onClick calls it without a null check.
     * The dialog never dismisses itself.
     */
    public void setClicklistener(ClickListenerInterface clickListenerInterface) {
        this.clickListenerInterface = clickListenerInterface;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_take_photo) {
            clickListenerInterface.takePhoto();
        } else if (v.getId() == R.id.tv_select_album) {
            clickListenerInterface.selectAlubm();
        } else if (v.getId() == R.id.tv_record_video) {
            clickListenerInterface.recordVideo();
        } else if (v.getId() == R.id.tv_select_video) {
            clickListenerInterface.selectVideo();
        }
    }
}
