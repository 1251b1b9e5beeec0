/*
 * Launcher step run on each start: it stops JPush if it is running, picks the next screen from the
 * saved user and the firstOpen flag, seeds default settings into the shared preferences, then
 * finishes so it does not stay on the back stack. FristPresenter is created through the
 * BaseActivity generic pairing with FristView.
 */
package com.telvator.client.app.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.telvator.client.app.R;

import sdk.webview.fmc.com.fmcsdk.activity.LoginActivity;
import sdk.webview.fmc.com.fmcsdk.base.BaseActivity;
import sdk.webview.fmc.com.fmcsdk.bean.User;
import sdk.webview.fmc.com.fmcsdk.interfaces.FristView;
import sdk.webview.fmc.com.fmcsdk.presenter.FristPresenter;
import sdk.webview.fmc.com.fmcsdk.util.PreferencesHelper;
import sdk.webview.fmc.com.fmcsdk.util.XLog;

public class FristActivity extends BaseActivity<FristView, FristPresenter> implements FristView {


    @Override
    protected int getLayoutId() {
        return R.layout.activity_frist;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        final String firstOpen = sharedPrefs.getString("firstOpen", "");

        //判断推送模式
        if (!JPushInterface.isPushStopped(context.getApplicationContext())) {
            //停止极光推送
            JPushInterface.stopPush(FristActivity.this);
        }

        User data = PreferencesHelper.getData(User.class);
        // No stored user always goes to login, whatever firstOpen holds; a stored user goes to
        // login only while firstOpen is missing or empty, and otherwise to WelcomeActivity.
        if (data == null) {
            XLog.i("data为null");
            Intent intent = new Intent(FristActivity.this, LoginActivity.class);
            startActivity(intent);
        } else if (TextUtils.isEmpty(firstOpen)) {
            startActivity(new Intent(FristActivity.this, LoginActivity.class));
        } else {
            startActivity(new Intent(FristActivity.this, WelcomeActivity.class));
        }


        //设置全局变量
        SharedPreferences.Editor edit = sharedPrefs.edit();
        // Each default is written only when its key is absent, so a value the user already changed
        // survives every restart.
        if (!sharedPrefs.contains("sound")) {
            edit.putBoolean("sound", true).apply();
        }
        if (!sharedPrefs.contains("vibrate")) {
            edit.putBoolean("vibrate", true).apply();
        }

        //离线设置
        if (!sharedPrefs.contains("wifi_up")) {
            edit.putBoolean("wifi_up", false).apply();
        }

        if (!sharedPrefs.contains("open_offLine_mode")) {
            edit.putBoolean("open_offLine_mode", false).apply();
        }


        // Runs after startActivity, so the chosen screen replaces this one.
        finish();
    }

    @Override
    protected FristPresenter createPresenter() {
        return new FristPresenter();
    }

}
