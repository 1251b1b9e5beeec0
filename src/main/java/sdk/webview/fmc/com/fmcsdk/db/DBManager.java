/*
 * Single instance for the whole process, wrapping ADBManager and built from a DBHelper on the
 * application context.
 */
package sdk.webview.fmc.com.fmcsdk.db;

import android.content.Context;

/**
 * 应用数据库（fmc.db）的单例管理
 */
public class DBManager extends ADBManager {
    private static DBManager dbManager;

    private DBManager(Context context) {
        super(new DBHelper(context));
    }

    public static synchronized DBManager getDBManager(Context context) {
        if (dbManager == null) {
            // The application context keeps the singleton from holding on to an Activity for its
            // whole lifetime.
            dbManager = new DBManager(context.getApplicationContext());
        }
        return dbManager;
    }
}
