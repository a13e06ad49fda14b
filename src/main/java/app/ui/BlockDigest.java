/*
 * Collects input bytes into 4-byte blocks and passes each full block to the subclass's
 * processBlock, counting every byte in byteCount. updateByte and updateBytes share block and
 * bufferPos, so a partial block carries over between calls made in either order.
 */
package app.ui;

public abstract class BlockDigest implements Digest {
    public long byteCount;
    public final byte[] block = new byte[4];
    public int bufferPos;

    public BlockDigest() {
        this.bufferPos = 0;
    }

    /**
     * Copies the pending bytes, fill position and count so the copy resumes from the same point.
     */
    public BlockDigest(BlockDigest digest) {
        byte[] digestBlock = digest.block;
        System.arraycopy(digestBlock, 0, this.block, 0, digestBlock.length);
        this.bufferPos = digest.bufferPos;
        this.byteCount = digest.byteCount;
    }

    public final void updateBytes(byte[] in, int pos, int limit) {
        // limit is used as a byte count starting at pos; a negative count becomes zero.
        int length = Math.max(0, limit);
        int index = 0;
        if (this.bufferPos != 0) {
            // fill the partly used block first
            while (index < length) {
                byte[] buf = this.block;
                int slot = this.bufferPos;
                this.bufferPos = slot + 1;
                buf[slot] = in[index + pos];
                index++;
                if (this.bufferPos == 4) {
                    processBlock(0, buf);
                    this.bufferPos = 0;
                    break;
                }
            }
        }

        // Example: with bufferPos 2 and length 7, two bytes finish the buffered block, one block
        // is read straight from in at index 2, and the last byte is buffered.
        int blockLimit = length - 3;

        for (; index < blockLimit; index += 4) {
            processBlock(pos + index, in);
        }

        for (; index < length; index++) {
            byte[] buf = this.block;
            int slot = this.bufferPos;
            this.bufferPos = slot + 1;
            buf[slot] = in[index + pos];
        }

        this.byteCount += length;
    }

    public final void updateByte(byte b) {
        int slot = this.bufferPos;
        this.bufferPos = slot + 1;
        byte[] buf = this.block;
        buf[slot] = b;
        if (this.bufferPos == buf.length) {
            processBlock(0, buf);
            bufferPos = 0;
        }
        this.byteCount++;
    }

    public abstract void processBlock(int offset, byte[] data);
}
