/*
 * A dialog anchored at the bottom of the window with two entries. Their clicks are routed by view
 * id to the listener's takePhoto or selectAlubm.
 */
package sdk.webview.fmc.com.fmcsdk.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;

import sdk.webview.fmc.com.fmcsdk.R;

/**
 * 选择图片来源：拍照或相册
 */
public class AvatarSelectDialog extends Dialog implements View.OnClickListener {

    private ClickListenerInterface clickListenerInterface;

    public interface ClickListenerInterface {
        void takePhoto();

        void selectAlubm();
    }

    public AvatarSelectDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_avatar_select);
        getWindow().setGravity(Gravity.BOTTOM);
        findViewById(R.id.tv_take_photo).setOnClickListener(this);
        findViewById(R.id.tv_select_album).setOnClickListener(this);
    }

    /**
     * Call this before either entry can be clicked, since onClick calls the listener without a
     * null check. Neither entry dismisses the dialog, so the listener has to.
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
        }
    }
}
