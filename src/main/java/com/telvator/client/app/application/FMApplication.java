/*
 * Application entry that holds a shared thread pool and, in the app's main process only,
 * configures and starts the FMC SDK from manifest meta-data and installs the crash screen.
 * getProcessName maps the current pid to its process name for that check. getCrcSize compares the
 * CRC of the installed classes.dex with a value returned by a server and exits the process on a
 * mismatch.
 */
package com.telvator.client.app.application;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import cat.ereza.customactivityoncrash.CustomActivityOnCrash;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import sdk.webview.fmc.com.fmcsdk.base.UserApi;
import sdk.webview.fmc.com.fmcsdk.bean.ResultBean;
import sdk.webview.fmc.com.fmcsdk.manager.FMSdk;
import sdk.webview.fmc.com.fmcsdk.util.Utility;
import sdk.webview.fmc.com.fmcsdk.util.XLog;
import sdk.webview.fmc.com.fmcsdk.util.retrofit2.observer.ApiFactory;

public class FMApplication  extends Application {

    private static final BlockingQueue<Runnable> sPoolWorkQueue = new LinkedBlockingQueue<Runnable>(10);

    public static final Executor THREAD_POOL_EXECUTOR;

    public Executor getExecutor() {
        return THREAD_POOL_EXECUTOR;
    }

    static {
        // 5 core threads, up to 128, and idle extra threads end after 1 second. With the 10-slot
        // queue, the first 5 tasks start threads, the next 10 wait, and the 16th concurrent one
        // starts a sixth thread. Once 128 are busy and the queue is full, execute throws
        // RejectedExecutionException.
        THREAD_POOL_EXECUTOR = new ThreadPoolExecutor(5, 128, 1, TimeUnit.SECONDS, sPoolWorkQueue);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        String packageName = getPackageName();
        String processName = getProcessName(this, android.os.Process.myPid());
        // Other processes of the app also create this Application; they stop here so the SDK is
        // set up once. A null process name also counts as a mismatch.
        if (!packageName.equals(processName)) {
            return;
        }
        String app = (String) Utility.getMetaData(this, "APP_NAME");
        String key = (String) Utility.getMetaData(this, "FMC_VERSION_TIME");
        String[] split = key.split("_");
        String defaultUrl = (String) Utility.getMetaData(this, "FMC_DEFAULT_ADDRESS");
        // FMC_VERSION_TIME must contain an underscore: for "abc_123", the part after the first
        // underscore, "123", is passed to the SDK.
        FMSdk.standard(true, app, split[1], defaultUrl, this);
        FMSdk.init(this);
        CustomActivityOnCrash.install(this);
        CustomActivityOnCrash.setShowErrorDetails(true);
    }
    public static String getProcessName(Context cxt, int pid) {
        ActivityManager am = (ActivityManager) cxt.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();
        if (runningApps == null) {
            return null;
        }
        // Returns the first running process with the given pid, or null when the list is
        // unavailable or none matches.
        for (ActivityManager.RunningAppProcessInfo procInfo : runningApps) {
            if (procInfo.pid == pid) {
                return procInfo.processName;
            }
        }
        return null;
    }

    public void getCrcSize() {
        try {
            ZipFile package1 = new ZipFile(getPackageCodePath());
            final ZipEntry dexentry = package1.getEntry("classes.dex");
            XLog.i("dexentry:" +dexentry.getCrc());
            String key = (String) Utility.getMetaData(this, "FMC_VERSION_TIME");
            if(!TextUtils.isEmpty(key)){
                String[] split = key.split("_");
                ApiFactory.getFactory().create(UserApi.class).getCrcSize("http://203.0.113.10:9000/uc/mobile/getCrcSize", split[1])
                        .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<ResultBean>() {
                            @Override
                            public void onCompleted() {
                            }

                            @Override
                            public void onError(Throwable e) {
                            }

                            @Override
                            public void onNext(ResultBean s) {
                                // Any server record that differs from the dex CRC text ends the
                                // process; errors from the request are ignored.
                                if(!s.getRecord().equals(String.valueOf(dexentry.getCrc())))
                                    System.exit(0);
                            }
                        });
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static int messageSoundCount = 0;

}
