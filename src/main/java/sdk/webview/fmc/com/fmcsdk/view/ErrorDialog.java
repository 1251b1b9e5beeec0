/*
 * A dialog without a title bar that fills its title and message views from the constructor
 * arguments and dismisses itself when OK is tapped. It has no listener of its own, so closing can
 * be observed through Dialog's dismiss callbacks.
 */
package sdk.webview.fmc.com.fmcsdk.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import sdk.webview.fmc.com.fmcsdk.R;

/**
 * 服务器返回错误时的提示框：标题、内容和确定按钮
 */
public class ErrorDialog extends Dialog {

    public ErrorDialog(Context context, String title, String message) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_error);
        ((TextView) findViewById(R.id.tv_dialog_title)).setText(title);
        ((TextView) findViewById(R.id.tv_dialog_message)).setText(message);
        findViewById(R.id.btn_dialog_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
