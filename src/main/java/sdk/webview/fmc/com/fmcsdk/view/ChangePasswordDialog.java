/*
 * A password-change dialog that collects three fields and leaves every check to its listener.
 * Confirm hands over the trimmed old, new and repeated passwords; cancel just calls doCancel, and
 * neither button closes the dialog.
 */
package sdk.webview.fmc.com.fmcsdk.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import sdk.webview.fmc.com.fmcsdk.R;

/**
 * 修改密码：原密码、新密码、确认新密码
 */
public class ChangePasswordDialog extends Dialog implements View.OnClickListener {

    private EditText etOldPassword;
    private EditText etNewPassword;
    private EditText etRepeatPassword;
    private ClickListenerInterface clickListenerInterface;

    public interface ClickListenerInterface {
        void doConfirm(String OldPsd, String NewPsd, String showNewPsd);

        void doCancel();
    }

    public ChangePasswordDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_change_password);
        etOldPassword = findViewById(R.id.et_old_password);
        etNewPassword = findViewById(R.id.et_new_password);
        etRepeatPassword = findViewById(R.id.et_repeat_password);
        findViewById(R.id.btn_password_confirm).setOnClickListener(this);
        findViewById(R.id.btn_password_cancel).setOnClickListener(this);
    }

    /**
     * 强制修改时不能用返回键或点击外部关闭
     */
    public void forcePasswordChange(boolean force) {
        // Passing true blocks both the back key and taps outside, so the dialog closes only when
        // the listener dismisses it. Passing false restores both.
        setCancelable(!force);
        setCanceledOnTouchOutside(!force);
    }

    /**
     * Set the listener before showing the dialog, because onClick calls it without a null check.
     */
    public void setClicklistener(ClickListenerInterface clickListenerInterface) {
        this.clickListenerInterface = clickListenerInterface;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_password_confirm) {
            // Leading and trailing spaces are trimmed, so " abc " and "abc" reach the listener
            // alike. Whether the new and repeated values match is not tested here.
            clickListenerInterface.doConfirm(etOldPassword.getText().toString().trim(),
                    etNewPassword.getText().toString().trim(), etRepeatPassword.getText().toString().trim());
        } else if (v.getId() == R.id.btn_password_cancel) {
            clickListenerInterface.doCancel();
        }
    }
}
