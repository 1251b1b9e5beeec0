/*
 * Listens for package broadcasts; added packages are ignored and removals are only logged. When a
 * replaced package's name, taken from the intent data, equals this app's package name, it deletes
 * the apk folder under the external storage path built from the APP_NAME preference.
 */
package com.telvator.client.app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;

import sdk.webview.fmc.com.fmcsdk.util.FileUtil;

public class InitApkBroadCastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
        }
        if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
                            String packageName = context.getApplicationInfo().packageName;
                            String dataString = intent.getDataString();
            Log.i("Media", "监听到系统广播删除");

        }
        if (Intent.ACTION_PACKAGE_REPLACED.equals(intent.getAction())) {
            String packageName = context.getApplicationInfo().packageName;
             String dataString = intent.getDataString();
             // substring(8) drops the 8-character "package:" prefix, so
             // "package:com.telvator.client.app.zte" becomes "com.telvator.client.app.zte".
             Log.i("Media","监听到系统广播替换" +
                     "替换的包名："+dataString.substring(8,dataString.length())+"本包名："+packageName);
            // dataString has the form "package:<name>"
            if (dataString.substring(8,dataString.length()).equals(packageName)){
                // With the default APP_NAME, the folder removed is <external
                // storage>/fmc/fmsdk/apk; the name comes from the default shared preferences, not
                // from manifest meta-data.
                String appName = PreferenceManager.getDefaultSharedPreferences(context).getString("APP_NAME", "fmsdk");
                String file=Environment.getExternalStorageDirectory().getAbsolutePath()+"/fmc/"+appName;
                FileUtil.deleteApkFile(file+"/apk");
            }
        }
    }
}
