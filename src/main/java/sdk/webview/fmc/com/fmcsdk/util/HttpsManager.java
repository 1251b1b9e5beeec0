/*
 * Gives HTTPS connections an SSLContext initialised with the platform's default key managers,
 * trust managers and random source, so certificate checks follow the system trust store.
 */
package sdk.webview.fmc.com.fmcsdk.util;

import android.content.Context;

import java.net.HttpURLConnection;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

/**
 * https连接使用的SSLContext（系统默认的信任证书）
 */
public class HttpsManager {

    public static SSLContext getSSLContext(Context context) {
        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, null, null);
            return sslContext;
        } catch (Exception e) {
            // A missing TLS provider or an init failure is rethrown unchecked, so callers handle
            // no checked exception.
            throw new IllegalStateException(e);
        }
    }

    public static void setHttpsConnection(HttpURLConnection conn, Context context) {
        // Plain http connections are left unchanged, and each https call builds a new SSLContext.
        if (conn instanceof HttpsURLConnection) {
            ((HttpsURLConnection) conn).setSSLSocketFactory(getSSLContext(context).getSocketFactory());
        }
    }
}
