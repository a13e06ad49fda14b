package app.ui;

import android.content.Context;
import android.util.Base64;

import com.alnoren.checker.core.auth.NativeLibrary;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

public abstract class ApiClient {

    public static final String baseUrl = NativeLibrary.c();
    public static volatile ApiListener listener;
    public static final ThreadLocal<Integer> lastResponseCode = new ThreadLocal<>();


    public ApiClient() {
    }

    public static String decryptResponse(String str, byte[] key) {
        try {
            return JsonKeyMap.remapKeys(decode(str, key, false), JsonKeyMap.reverseKeyMap);
        } catch (Exception e) {
            return "";
        }
    }

    /** Fails when the crypto key has not been set up, so no request is sent without it. */
    public static void ensureInitialized() {
        try {
            if (StringCrypto.key == null) {
                throw new Exception(StringDecryptor.impl.decrypt(new byte[]{}, new byte[]{}));
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    public static boolean isErrorJson(String responseBody) {
        if (responseBody == null) {
            return false;
        }
        String trimmed = responseBody.trim();
        if (!trimmed.startsWith(StringDecryptor.impl.decrypt(new byte[]{(byte) 0x97}, new byte[]{}))) {
            return false;
        }
        try {
            return new JSONObject(trimmed).has(StringDecryptor.impl.decrypt(new byte[]{}, new byte[]{}));
        } catch (Exception e) {
            return false;
        }
    }

    public static String decode(String response, byte[] credential, boolean fallBack) throws WrappedException {
        if (response.isEmpty()) {
            return response;
        }
        // Responses with either prefix are returned unchanged.
        if (response.startsWith(StringDecryptor.impl.decrypt(new byte[]{(byte) 0x1f}, new byte[]{})) || response.startsWith(StringDecryptor.impl.decrypt(new byte[]{}, new byte[]{}))) {
            return response;
        }
        if (credential != null) {
            try {
                String prefix = StringCrypto.prefix;
                return new String(AesGcmCipher.decrypt(credential, Base64.decode(response, Base64.NO_WRAP)), StandardCharsets.UTF_8);
            } catch (Exception e) {
                if (fallBack) {
                    throw new WrappedException(e);
                }
            }
        }
        try {
            return StringCrypto.decrypt(response);
        } catch (Exception e) {
            throw new WrappedException(e);
        }
    }

    public static String post(final String endpoint, String plaintextJson, final byte[] token, final String sessionToken) {
        ensureInitialized();
        String url = baseUrl + endpoint;
        return sendRequest(url, plaintextJson, 20000, token, StringDecryptor.impl.decrypt(new byte[]{}, new byte[]{}), sessionToken, true);
    }

    public static String readStream(InputStream inputStream) throws IOException {
        StringBuilder sb = new StringBuilder();
        BufferedReader br = new BufferedReader(new InputStreamReader(inputStream, StringDecryptor.impl.decrypt(new byte[]{}, new byte[]{})));
        while (true) {
            String readLine = br.readLine();
            if (readLine == null) {
                break;
            }
            sb.append(readLine);
        }
        br.close();
        return sb.toString();
    }

    public static String sendRequest(String url, String postData, int timeout, byte[] credential, String sessionHeader, String sessionToken, boolean fallBack) {
        try {
            // Reset so a code left over from an earlier request on this thread is never seen.
            lastResponseCode.set(0);

            postData = JsonKeyMap.remapKeys(postData, JsonKeyMap.keyMap);

            try {
                if (credential != null) {
                    postData = StringCrypto.encryptWithKey(postData, credential);
                } else {
                    postData = StringCrypto.encrypt(postData);
                }
            } catch (Exception e) {
                throw new Exception(StringDecryptor.impl.decrypt(new byte[]{}, new byte[]{}));
            }
            HttpsURLConnection con = HttpsRequests.openConnection(timeout, url);
            try {
                HttpsRequests.applyHeaders(con);
                if (sessionHeader != null && sessionToken != null) {
                    con.setRequestProperty(sessionHeader, sessionToken);
                }
                OutputStream os = con.getOutputStream();
                os.write(postData.getBytes(StringDecryptor.impl.decrypt(new byte[]{}, new byte[]{})));
                os.flush();
                os.close();
                int status = con.getResponseCode();
                lastResponseCode.set(status);
                InputStream inputStream = (status < 200 || status >= 400) ? con.getErrorStream() : con.getInputStream();
                if (inputStream == null) {
                    throw new Exception(StringDecryptor.impl.decrypt(new byte[]{}, new byte[]{}) + status + StringDecryptor.impl.decrypt(new byte[]{}, new byte[]{}) + status);
                }
                String str3 = readStream(inputStream).trim();
                if (str3.startsWith(StringDecryptor.impl.decrypt(new byte[]{}, new byte[]{})) || str3.contains(StringDecryptor.impl.decrypt(new byte[]{}, new byte[]{}))) {
                    throw new Exception(StringDecryptor.impl.decrypt(new byte[]{}, new byte[]{}) + status + StringDecryptor.impl.decrypt(new byte[]{}, new byte[]{}) + status);
                }
                if (StringDecryptor.impl.decrypt(new byte[]{}, new byte[]{}).equals(con.getHeaderField(StringDecryptor.impl.decrypt(new byte[]{}, new byte[]{})))) {
                    if (status == 401 && !fallBack) {
                        throw new LicenseException(decryptResponse(str3, credential));
                    }
                    str3 = JsonKeyMap.remapKeys(decode(str3, credential, fallBack), JsonKeyMap.reverseKeyMap);
                }
                if (status == 401) {
                    if (!fallBack) {
                        throw new LicenseException(str3);
                    }
                } else if (status == 429) {
                    if (!fallBack) {
                        throw new ReadException(str3);
                    }
                } else if (status >= 500 && !isErrorJson(str3)) {
                    throw new Exception(StringDecryptor.impl.decrypt(new byte[]{}, new byte[]{}) + status + StringDecryptor.impl.decrypt(new byte[]{}, new byte[]{}) + status);
                }
                return str3;
            } finally {
                try {
                    con.disconnect();
                } catch (Exception ignored) {
                }
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    public static String submitDevice(int line, Context context, String endpoint, String payload) throws LicenseException {
        // Adds the stored ID to the payload when one exists.
        String storedId = SettingsStore.getStoredId(context);
        if (!storedId.isEmpty()) {
            try {
                JSONObject payloadObj = new JSONObject(payload != null && !payload.trim().isEmpty() ? payload : StringDecryptor.impl.decrypt(new byte[]{0x40, 0x12}, new byte[]{}));
                payloadObj.put(StringDecryptor.impl.decrypt(new byte[]{}, new byte[]{}), storedId);
                payload = payloadObj.toString();
            } catch (Exception ignored) {
            }
        }
        try {
            String response = sendRequest(baseUrl + endpoint, payload, line, null, null, null, false);
            try {
                JSONObject respJson = new JSONObject(response);
                if (respJson.optBoolean(StringDecryptor.impl.decrypt(new byte[]{}, new byte[]{}), false)) {
                    SettingsStore.saveIds(context,
                            respJson.has(StringDecryptor.impl.decrypt(new byte[]{}, new byte[]{})) ? Integer.valueOf(respJson.getInt(StringDecryptor.impl.decrypt(new byte[]{}, new byte[]{}))) : null,
                            respJson.has(StringDecryptor.impl.decrypt(new byte[]{}, new byte[]{})) ? Integer.valueOf(respJson.getInt(StringDecryptor.impl.decrypt(new byte[]{}, new byte[]{}))) : null);
                }
            } catch (Exception ignored) {
            }
            return response;
        } catch (Exception e) {
            if (e instanceof LicenseException) {
                SettingsStore.migrateSettings(context);
                ApiListener l = listener;
                if (l != null) {
                    try { ((ApiListenerImpl) l).cancelReminders(context); } catch (Exception ignored) {}
                }
            }
            throw e;
        }
    }

    /** Rethrows any throwable without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
