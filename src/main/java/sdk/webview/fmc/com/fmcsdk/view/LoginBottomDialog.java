/*
 * A bottom-anchored dialog that shows a caller-supplied hint above two choices, scan and manual
 * input. Each choice is routed by view id to the listener, and the dialog stays open until the
 * listener dismisses it.
 */
package sdk.webview.fmc.com.fmcsdk.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import sdk.webview.fmc.com.fmcsdk.R;

/**
 * 登录页底部的连接方式选择：扫码或手动输入服务器地址
 */
public class LoginBottomDialog extends Dialog implements View.OnClickListener {

    private ClickListenerInterface clickListenerInterface;

    public interface ClickListenerInterface {
        void scan();

        void input();
    }

    public LoginBottomDialog(Context context, String hint) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_login_bottom);
        getWindow().setGravity(Gravity.BOTTOM);
        ((TextView) findViewById(R.id.tv_connect_hint)).setText(hint);
        findViewById(R.id.tv_connect_scan).setOnClickListener(this);
        findViewById(R.id.tv_connect_input).setOnClickListener(this);
    }

    /**
     * Set the listener before showing the dialog, because onClick calls it without a null check.
     */
    public void setClicklistener(ClickListenerInterface clickListenerInterface) {
        this.clickListenerInterface = clickListenerInterface;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_connect_scan) {
            clickListenerInterface.scan();
        } else if (v.getId() == R.id.tv_connect_input) {
            clickListenerInterface.input();
        }
    }
}
