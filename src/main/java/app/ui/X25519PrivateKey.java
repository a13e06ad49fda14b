/*
 * Generates a 32-byte X25519 private scalar from the given random source and clamps it during
 * construction.
 */
package app.ui;

import java.security.SecureRandom;

public final class X25519PrivateKey extends ApiClient {
    public final byte[] privateKey = new byte[32];

    public X25519PrivateKey(SecureRandom random) {
        random.nextBytes(privateKey);
        // Clamp the random scalar as X25519 requires.
        privateKey[0] = (byte) (privateKey[0] & 0xf8);
        // Byte 31 ends up between 0x40 and 0x7f, e.g. 0xff becomes 0x7f and 0x00 becomes 0x40.
        privateKey[31] = (byte) (privateKey[31] & 0x7f);
        privateKey[31] = (byte) (privateKey[31] | 0x40);
    }
}
