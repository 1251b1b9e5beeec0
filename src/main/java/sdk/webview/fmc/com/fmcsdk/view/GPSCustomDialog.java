/*
 * A confirm/cancel dialog built around one message, whose confirm label can be replaced after
 * construction. Each button only reports to the listener; neither closes the dialog.
 */
package sdk.webview.fmc.com.fmcsdk.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import sdk.webview.fmc.com.fmcsdk.R;

/**
 * 提示框：一段文字，确定和取消按钮
 */
public class GPSCustomDialog extends Dialog implements View.OnClickListener {

    /**
     * The confirm button is kept as a field so setConfirmText can relabel it after the layout has
     * been set.
     */
    private Button btnConfirm;
    private ClickListenerInterface clickListenerInterface;

    public interface ClickListenerInterface {
        void doConfirm();

        void doCancel();
    }

    public GPSCustomDialog(Context context, String message) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_gps_custom);
        ((TextView) findViewById(R.id.tv_gps_message)).setText(message);
        btnConfirm = findViewById(R.id.btn_gps_confirm);
        btnConfirm.setOnClickListener(this);
        findViewById(R.id.btn_gps_cancel).setOnClickListener(this);
    }

    public void setConfirmText(String text) {
        btnConfirm.setText(text);
    }

    /**
     * This must be set before a button is tapped, since onClick calls the listener without a null
     * check.
     */
    public void setClicklistener(ClickListenerInterface clickListenerInterface) {
        this.clickListenerInterface = clickListenerInterface;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_gps_confirm) {
            clickListenerInterface.doConfirm();
        } else if (v.getId() == R.id.btn_gps_cancel) {
            clickListenerInterface.doCancel();
        }
    }
}
