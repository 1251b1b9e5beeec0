/*
 * Shows the agreement title and content from the AgreementBean that PreferencesHelper returns.
 * When launched with agreement_flag 1, it shows the button row and sends the user's choice back to
 * the caller through setResult. Otherwise it only displays the text.
 */
package sdk.webview.fmc.com.fmcsdk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import sdk.webview.fmc.com.fmcsdk.R;
import sdk.webview.fmc.com.fmcsdk.base.BaseActivity;
import sdk.webview.fmc.com.fmcsdk.base.BasePresenter;
import sdk.webview.fmc.com.fmcsdk.bean.AgreementBean;
import sdk.webview.fmc.com.fmcsdk.util.PreferencesHelper;

/**
 * 显示保存的用户协议。agreement_flag 为 1 时要用户同意或拒绝，
 * 结果放在 "Agreement_result"：0 同意，1 拒绝
 */
public class AgreementActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_agreement;
    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        AgreementBean bean = PreferencesHelper.getData(AgreementBean.class);
        ((TextView) findViewById(R.id.tv_agreement_title)).setText(bean.getTitle());
        ((TextView) findViewById(R.id.tv_agreement_content)).setText(bean.getContent());
        // Any other flag value, including a missing extra (default 0), leaves the button row as
        // the layout defines it and sets no listeners.
        if (getIntent().getIntExtra("agreement_flag", 0) == 1) {
            findViewById(R.id.ll_agreement_buttons).setVisibility(View.VISIBLE);
            findViewById(R.id.btn_agreement_agree).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    answer(0);
                }
            });
            findViewById(R.id.btn_agreement_disagree).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    answer(1);
                }
            });
        }
    }

    /**
     * Both buttons land here, so the result code is always RESULT_OK; the caller has to read the
     * "Agreement_result" extra to tell agree from disagree.
     */
    private void answer(int result) {
        Intent data = new Intent();
        data.putExtra("Agreement_result", result);
        setResult(RESULT_OK, data);
        finish();
    }
}
