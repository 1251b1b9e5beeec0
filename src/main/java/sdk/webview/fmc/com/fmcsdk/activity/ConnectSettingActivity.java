/*
 * Edits the server base address stored under "base_address_url" in the default preferences, the
 * key other screens use to build URLs. The field starts with the saved value. Pressing save, or
 * getting a scan result, passes the text to saveAddress, which cleans it up, stores it and closes
 * the screen. With isScan set, the scanner opens at once.
 */
package sdk.webview.fmc.com.fmcsdk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import sdk.webview.fmc.com.fmcsdk.R;
import sdk.webview.fmc.com.fmcsdk.base.BaseActivity;
import sdk.webview.fmc.com.fmcsdk.base.BasePresenter;

/**
 * 设置服务器地址：手动输入，或带 isScan=true 时先扫码
 */
public class ConnectSettingActivity extends BaseActivity {

    /**
     * Request code that onActivityResult checks to find the scanner's reply.
     */
    private static final int REQUEST_SCAN = 0x21;

    private EditText etAddress;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_connect_setting;
    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        etAddress = findViewById(R.id.et_connect_address);
        etAddress.setText(sharedPrefs.getString("base_address_url", ""));
        findViewById(R.id.btn_connect_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveAddress(getText(etAddress));
            }
        });
        if (getIntent().getBooleanExtra("isScan", false)) {
            startActivityForResult(new Intent(this, CaptureActivity.class), REQUEST_SCAN);
        }
    }

    /**
     * 去掉首尾空格和末尾的 "/" 后保存
     */
    private void saveAddress(String address) {
        address = address.trim();
        // All trailing slashes are dropped so callers can append paths that start with "/", e.g. "
        // host/api//  " is saved as "host/api"; a value made only of slashes becomes empty.
        while (address.endsWith("/")) {
            address = address.substring(0, address.length() - 1);
        }
        sharedPrefs.edit().putString("base_address_url", address).apply();
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is not checked: a canceled scan comes back with null data and is
        // ignored, leaving this screen open for typing.
        if (requestCode == REQUEST_SCAN && data != null) {
            String result = data.getStringExtra("scan_result");
            if (result != null) {
                saveAddress(result);
            }
        }
    }
}
