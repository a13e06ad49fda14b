/*
 * Encrypts and decrypts UTF-8 strings with AesGcmCipher and Base64, using the key that loadAesKey
 * decodes from sSessionKey. When sXorEnabled is set and sXorKey is present, encrypt scrambles the
 * cipher output by permuting, XORing and rotating its bytes. decrypt undoes those steps in reverse
 * order, so both sides must see the same flag and key. encryptWithKey takes an explicit key and
 * never scrambles. sSessionKey must be set before encrypt or decrypt, or loadAesKey throws.
 */
package app.ui;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * 文字列暗号化ユーティリティ。
 *
 * - 暗号化: 鍵で暗号化し、中間XOR層が有効なら適用してからBase64にする
 * - 復号: 接頭辞を除去してBase64デコードし、中間XOR層を外してから復号する
 */
public abstract class StringCrypto {

    /** 暗号化済みであることを示す接頭辞 */
    public static final String PREFIX = StringDecryptor.fog.decrypt(new byte[]{}, new byte[]{});

    /** セッション鍵の文字列。未設定のまま鍵を取得すると例外になる */
    public static volatile String sSessionKey = null;

    /** 中間XOR層の鍵 */
    public static volatile byte[] sXorKey = null;

    /** 中間XOR層が有効か */
    public static volatile boolean sXorEnabled = false;

    /**
     * 指定の鍵で文字列を暗号化して Base64 エンコードする。
     * 中間XOR層は適用しない。
     *
     * @param input 平文
     * @param aesKey 暗号化に使う鍵
     * @return 暗号化されたBase64文字列
     */
    public static String encryptWithKey(String input, byte[] aesKey) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        final byte[] plaintext = input.getBytes(StandardCharsets.UTF_8);
        byte[] encrypted = AesGcmCipher.encrypt(aesKey, plaintext);
        return Base64.encodeToString(encrypted, Base64.NO_WRAP);
    }

    /**
     * セッション鍵で文字列を暗号化して Base64 エンコードする。
     *
     * @param input 平文
     * @return 暗号化され、有効なら中間XOR層を適用されたBase64文字列
     */
    public static String encrypt(String input) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        final byte[] plaintext = input.getBytes(StandardCharsets.UTF_8);
        byte[] encrypted = AesGcmCipher.encrypt(loadAesKey(), plaintext);
        if (sXorEnabled && sXorKey != null) {
            // 第1段: 中間XOR層（並べ替え・XOR・左回転）
            byte[] xorKey = sXorKey;
            int length = encrypted.length;
            // The scramble reads cipher bytes in this order, and decrypt rebuilds it from the same
            // length and key, so buildPermutation must return the same order for the same inputs.
            int[] order = UiHelper.buildPermutation(length, xorKey);
            byte[] mixed = new byte[length];
            for (int i = 0; i < length; i++) {
                // The key is indexed modulo 32, so it needs at least 32 bytes.
                int value = (byte) (encrypted[order[i]] ^ xorKey[i % 32]) & 0xff;
                int shift = i % 8;
                // Rotates left by i mod 8 bits; at shift 0 the right shift by 8 yields 0 and the
                // byte is unchanged. For example, 0x81 at i=1 becomes 0x03.
                mixed[i] = (byte) (((value >>> (8 - shift)) | (value << shift)) & 0xff);
            }
            encrypted = mixed;
        }
        return Base64.encodeToString(encrypted, Base64.NO_WRAP);
    }

    /**
     * 暗号化済みの文字列を復号する。
     * 接頭辞があれば除去してから復号する。
     *
     * @param encoded Base64テキスト（接頭辞付きも可）
     * @return 平文
     */
    public static String decrypt(String encoded) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        String payloadBase64 = encoded;
        if (payloadBase64 != null && payloadBase64.startsWith(PREFIX)) {
            payloadBase64 = payloadBase64.substring(PREFIX.length());
        }
        byte[] all = Base64.decode(payloadBase64, Base64.NO_WRAP);
        if (sXorEnabled && sXorKey != null) {
            // 第1段: 中間XOR層を外す（右回転・XOR・並べ戻し）
            byte[] xorKey = sXorKey;
            int length = all.length;
            byte[] unmixed = new byte[length];
            for (int i = 0; i < length; i++) {
                int value = all[i] & 0xff;
                int shift = i % 8;
                // Rotates right by the same i mod 8 and then XORs, undoing encrypt's last two
                // steps in reverse order.
                unmixed[i] = (byte) ((byte) (((value << (8 - shift)) | (value >>> shift)) & 0xff) ^ xorKey[i % 32]);
            }
            int[] order = UiHelper.buildPermutation(length, xorKey);
            all = new byte[length];
            for (int i = 0; i < length; i++) {
                // Writes each byte back to the position encrypt read it from, inverting the
                // permutation.
                all[order[i]] = unmixed[i];
            }
        }
        // The cipher gets these bytes with the current session key, so the flag, XOR key and
        // session key must match those encrypt used.
        final byte[] decrypted = AesGcmCipher.decrypt(loadAesKey(), all);
        return new String(decrypted, StandardCharsets.UTF_8);
    }

    /**
     * セッション鍵を取得する。未設定なら例外を投げる。
     */
    public static byte[] loadAesKey() {
        // Reads the volatile field once, so the null check and the decode see the same value.
        String sessionKey = sSessionKey;
        if (sessionKey != null) {
            // セッションキーがあればdecodeして返す
            return UiHelper.decodeSessionKey(sessionKey);
        }
        // セッションキーが未設定なら例外
        throw new IllegalStateException(StringDecryptor.fog.decrypt(new byte[]{}, new byte[]{}));
    }
}
