/*
 * Keeps a single process-wide list of live activities, filled and emptied by BaseActivity. It is
 * used to count screens and to finish them by class or all at once. Only getAppManager is
 * synchronized.
 */
package sdk.webview.fmc.com.fmcsdk.app;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 界面栈管理：BaseActivity创建时加入，销毁时移除
 */
public class AppManager {
    private static AppManager instance;
    /**
     * Kept in the order added; the same activity added twice appears twice.
     */
    private final List<Activity> activityStack = new ArrayList<Activity>();

    private AppManager() {
    }

    public static synchronized AppManager getAppManager() {
        if (instance == null) {
            instance = new AppManager();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        activityStack.add(activity);
    }

    public void removeActivity(Activity activity) {
        // Removes the first matching entry only.
        activityStack.remove(activity);
    }

    public int getActivitySize() {
        return activityStack.size();
    }

    public void finishActivity(Class<?> cls) {
        // The loop runs over a copy so it stays valid if the list changes while it runs.
        for (Activity activity : new ArrayList<Activity>(activityStack)) {
            // Matches the exact class only; subclasses of cls are not finished.
            if (activity.getClass().equals(cls)) {
                activity.finish();
            }
        }
    }

    public void finishAllActivity() {
        for (Activity activity : new ArrayList<Activity>(activityStack)) {
            activity.finish();
        }
    }
}
