/*
 * Pairs an integer code with a byte array and gives the pair value semantics, so two instances are
 * equal when their codes match and their arrays hold the same bytes.
 */
package app.ui;

import java.util.Arrays;

public final class CodedBytes {

    public final int code;
    public final byte[] bytes;

    public CodedBytes(int code, byte[] bytes) {
        this.bytes = UiHelper.copyBytes(bytes);
        this.code = code;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof CodedBytes)) {
            return false;
        }
        CodedBytes p = (CodedBytes) obj;
        if (p.code != code) {
            return false;
        }
        // Arrays.equals treats two null arrays as equal, and hashCode gives null the same value
        // each time, so equals and hashCode stay consistent.
        return Arrays.equals(bytes, p.bytes);
    }

    @Override
    public int hashCode() {
        byte[] bytes0 = bytes;
        int num;
        if (bytes0 == null) {
            num = 0;
        } else {
            int i = bytes0.length;
            // Starts from length + 1, then folds the bytes in from last to first; bytes are
            // sign-extended before the XOR. For example, {1} gives 2 * 257 ^ 1 = 515, and the hash
            // is code ^ 515.
            num = i + 1;
            while (--i >= 0) {
                num = num * 257 ^ bytes0[i];
            }
        }
        return code ^ num;
    }
}
