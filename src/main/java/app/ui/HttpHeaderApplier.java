/*
 * Prepares an HTTPS connection before a request body is sent: it sets the request method and a
 * fixed series of headers whose names and most values come from Decryptor.fogger. Two values are
 * built at call time, one from LocaleHelper.currentLanguage and one from the device's Android SDK
 * level and codename. Output is enabled last so the caller can write a body.
 */
package app.ui;

import android.os.Build;

import com.alnoren.checker.core.auth.n;

import java.net.ProtocolException;

import javax.net.ssl.HttpsURLConnection;

public abstract class HttpHeaderApplier {

    public static final String requestTag = n.b(14);

    /**
     * Must run before the connection connects, because the method and request properties cannot be
     * changed afterwards; setRequestMethod throws ProtocolException for a method it does not
     * support.
     */
    public static void applyHeaders(HttpsURLConnection conn) throws ProtocolException {
        conn.setRequestMethod(Decryptor.fogger.decrypt(new byte[]{}, new byte[]{}));
        conn.setRequestProperty(Decryptor.fogger.decrypt(new byte[]{}, new byte[]{}), Decryptor.fogger.decrypt(new byte[]{}, new byte[]{}));
        conn.setRequestProperty(Decryptor.fogger.decrypt(new byte[]{}, new byte[]{}), Decryptor.fogger.decrypt(new byte[]{}, new byte[]{}));
        conn.setRequestProperty(Decryptor.fogger.decrypt(new byte[]{}, new byte[]{}), Decryptor.fogger.decrypt(new byte[]{}, new byte[]{}));
        conn.setRequestProperty(Decryptor.fogger.decrypt(new byte[]{}, new byte[]{}), Decryptor.fogger.decrypt(new byte[]{}, new byte[]{}));
        // The language value is read from LocaleHelper.currentLanguage on each call, so a language
        // change affects later requests.
        conn.setRequestProperty(Decryptor.fogger.decrypt(new byte[]{}, new byte[]{}), LocaleHelper.currentLanguage);
        // With SDK_INT 34 and CODENAME "REL", the value is the first fixed part, then 34, then the
        // second fixed part, then REL.
        conn.setRequestProperty(Decryptor.fogger.decrypt(new byte[]{}, new byte[]{}), Decryptor.fogger.decrypt(new byte[]{}, new byte[]{}) + Build.VERSION.SDK_INT + Decryptor.fogger.decrypt(new byte[]{}, new byte[]{}) + Build.VERSION.CODENAME);
        conn.setRequestProperty(Decryptor.fogger.decrypt(new byte[]{}, new byte[]{}), Decryptor.fogger.decrypt(new byte[]{}, new byte[]{}));
        conn.setRequestProperty(Decryptor.fogger.decrypt(new byte[]{}, new byte[]{}), Decryptor.fogger.decrypt(new byte[]{}, new byte[]{}));
        conn.setRequestProperty(Decryptor.fogger.decrypt(new byte[]{}, new byte[]{}), Decryptor.fogger.decrypt(new byte[]{}, new byte[]{}));
        // Enables the connection's output stream so a request body can be written after this
        // returns.
        conn.setDoOutput(true);
    }
}
