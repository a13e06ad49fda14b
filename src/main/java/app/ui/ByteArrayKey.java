/*
 * Pairs an int tag with byte contents as a value key: two keys are equal only when the tags match
 * and the arrays hold the same bytes, and hashCode mixes both.
 */
package app.ui;

import java.util.Arrays;

public final class ByteArrayKey {

    public final byte[] bytes;

    public final int tag;

    public ByteArrayKey(int tag, byte[] bytes) {
        this.bytes = UiHelper.copyBytes(bytes);
        this.tag = tag;
    }

    @Override
    public final boolean equals(Object obj) {
        if (!(obj instanceof ByteArrayKey)) {
            return false;
        } else {
            ByteArrayKey other = (ByteArrayKey) obj;
            return other.tag == this.tag ? Arrays.equals(this.bytes, other.bytes) : false;
        }
    }

    @Override
    public final int hashCode() {
        int hash = 0;

        if (this.bytes != null) {
            hash = this.bytes.length + 1;
            int i = this.bytes.length;
            // Walks the bytes from last to first; for example {1} with tag 0 starts at 2, gives
            // 2*257 ^ 1 = 515, then ^ 0 stays 515. Null bytes leave just the tag.
            while (--i >= 0) {
                hash = hash * 257 ^ this.bytes[i];
            }
        }
        hash ^= this.tag;

        return hash;
    }
}
