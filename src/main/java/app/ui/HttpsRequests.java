/*
 * Builds HTTPS connections locked to one configured host and fills in the request method and
 * headers. A caller first calls openConnection, which rejects any other scheme or host, then
 * applyHeaders, and only then writes the body. Header names and values come from
 * StringDecryptor.fog, apart from the locale and platform data inserted here.
 */
package app.ui;

import android.os.Build;

import com.github.megatronking.stringfog.xor.StringFogImpl;
import com.alnoren.checker.core.auth.n;

import java.io.IOException;
import java.net.ProtocolException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public abstract class HttpsRequests {
    /**
     * Compared case-insensitively with the URL host in openConnection.
     */
    public static final String host = n.b(14);

    /**
     * Must run before the connection connects, since the method and headers cannot change
     * afterwards.
     */
    public static void applyHeaders(HttpsURLConnection connection) throws ProtocolException {
        StringFogImpl fog = StringDecryptor.fog;
        connection.setRequestMethod(fog.decrypt(new byte[]{}, new byte[]{}));
        connection.setRequestProperty(fog.decrypt(new byte[]{}, new byte[]{}), fog.decrypt(new byte[]{}, new byte[]{}));
        connection.setRequestProperty(fog.decrypt(new byte[]{}, new byte[]{}), fog.decrypt(new byte[]{}, new byte[]{}));
        connection.setRequestProperty(fog.decrypt(new byte[]{}, new byte[]{}), fog.decrypt(new byte[]{}, new byte[]{}));
        connection.setRequestProperty(fog.decrypt(new byte[]{}, new byte[]{}), fog.decrypt(new byte[]{}, new byte[]{}));
        // Sends LocaleHelper.currentLanguage as read at call time.
        connection.setRequestProperty(fog.decrypt(new byte[]{}, new byte[]{}), LocaleHelper.currentLanguage);
        // The value joins two fixed pieces with the device's SDK_INT and CODENAME.
        connection.setRequestProperty(fog.decrypt(new byte[]{}, new byte[]{}), fog.decrypt(new byte[]{}, new byte[]{}) + Build.VERSION.SDK_INT + fog.decrypt(new byte[]{}, new byte[]{}) + Build.VERSION.CODENAME);
        connection.setRequestProperty(fog.decrypt(new byte[]{}, new byte[]{}), fog.decrypt(new byte[]{}, new byte[]{}));
        connection.setRequestProperty(fog.decrypt(new byte[]{}, new byte[]{}), fog.decrypt(new byte[]{}, new byte[]{}));
        // Enables writing a request body.
        connection.setDoOutput(true);
    }

    // Opens a connection only to the expected scheme and host, without following redirects.
    public static HttpsURLConnection openConnection(int timeoutMs, String endpoint) throws IOException {
        URL url = new URL(endpoint);
        StringFogImpl fog = StringDecryptor.fog;
        // The check runs before url.openConnection, so a rejected URL throws IOException without
        // any network activity.
        if (!fog.decrypt(new byte[]{}, new byte[]{}).equalsIgnoreCase(url.getProtocol())
                || !host.equalsIgnoreCase(url.getHost())) {
            throw new IOException(fog.decrypt(new byte[]{}, new byte[]{}));
        }
        HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
        // The same timeout applies to connecting and to each read.
        connection.setConnectTimeout(timeoutMs);
        connection.setReadTimeout(timeoutMs);
        // A redirect response is handed back to the caller instead of being followed, so it cannot
        // lead to another host.
        connection.setInstanceFollowRedirects(false);
        return connection;
    }
}
