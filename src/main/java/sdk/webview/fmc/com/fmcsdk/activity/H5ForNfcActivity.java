/*
 * Reads an NFC tag id from the launching intent or from tags that arrive while the screen is in
 * front. The id is turned into uppercase hex and posted on RxBus as an NFCResult, and then the
 * screen closes. Foreground dispatch is switched on in onResume and off in onPause, because
 * NfcAdapter needs these calls paired. init and onNewIntent both go through readTag.
 */
package sdk.webview.fmc.com.fmcsdk.activity;

import android.app.PendingIntent;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Build;
import android.os.Bundle;

import sdk.webview.fmc.com.fmcsdk.R;
import sdk.webview.fmc.com.fmcsdk.base.BaseActivity;
import sdk.webview.fmc.com.fmcsdk.base.BasePresenter;
import sdk.webview.fmc.com.fmcsdk.bean.NFCResult;
import sdk.webview.fmc.com.fmcsdk.util.retrofit2.subscriber.RxBus;

/**
 * 读 NFC 标签的 id（十六进制大写），用 RxBus 发 NFCResult 给 H5Activity 后关闭。
 * 标签可以在启动的 intent 里，也可以在本页开着时贴近（前台分发，走 onNewIntent）。
 */
public class H5ForNfcActivity extends BaseActivity {

    private NfcAdapter nfcAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_h5_for_nfc;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        nfcAdapter = NfcAdapter.getDefaultAdapter(this);
        // A tag already carried by the launching intent is handled at once; readTag has already
        // called finish.
        if (readTag(getIntent())) {
            return;
        }
        // With no adapter, no tag can arrive, so the screen closes. With an adapter, it stays open
        // and waits for onNewIntent.
        if (nfcAdapter == null) {
            ToastMessage(R.string.media_nfc_not_support);
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        readTag(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (nfcAdapter != null) {
            // SINGLE_TOP brings a scanned tag back to this instance through onNewIntent instead of
            // starting a new activity.
            Intent intent = new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // From Android 12 (S) a PendingIntent must state its mutability, and it has to be
            // mutable so the system can add the tag extras.
            int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0;
            // Null filters and tech lists route every discovered tag here.
            nfcAdapter.enableForegroundDispatch(this, PendingIntent.getActivity(this, 0, intent, flags), null, null);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (nfcAdapter != null) {
            nfcAdapter.disableForegroundDispatch(this);
        }
    }

    private boolean readTag(Intent intent) {
        // EXTRA_ID is used first, then Tag.getId(); if the intent has neither, the method returns
        // false and nothing is sent.
        byte[] id = intent.getByteArrayExtra(NfcAdapter.EXTRA_ID);
        if (id == null) {
            Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
            if (tag == null) {
                return false;
            }
            id = tag.getId();
        }
        StringBuilder code = new StringBuilder();
        for (byte b : id) {
            // Java formats a negative byte by adding 256, so bytes {0x04, (byte) 0xA1} become
            // "04A1", two digits per byte.
            code.append(String.format("%02X", b));
        }
        NFCResult nfcResult = new NFCResult();
        nfcResult.setCode(code.toString());
        // 前台分发来的 intent 不带这个 extra，所以读启动本页的 intent
        nfcResult.setScanToOpenNfc(getIntent().getBooleanExtra("scanToOpenNfc", false));
        RxBus.getDefault().send(nfcResult);
        finish();
        return true;
    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }
}
