/*
 * A one-time notice whose OK button stores "FIRST_NOTICE" = "1" in default SharedPreferences and
 * closes the dialog. The constructor never reads that key, so skipping the dialog on later runs
 * depends on the caller checking it.
 */
package sdk.webview.fmc.com.fmcsdk.view;

import android.app.Dialog;
import android.content.Context;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;

import sdk.webview.fmc.com.fmcsdk.R;

/**
 * 首次使用的提示，点确定后记下 FIRST_NOTICE，不再显示
 */
public class NoticeTipsDialog extends Dialog {

    public NoticeTipsDialog(final Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_notice_tips);
        findViewById(R.id.btn_notice_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PreferenceManager.getDefaultSharedPreferences(context).edit().putString("FIRST_NOTICE", "1").apply();
                dismiss();
            }
        });
    }
}
