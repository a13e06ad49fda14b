/*
 * Collects bytes into 4-byte blocks and passes each full block to processBlock, which a subclass
 * implements. Both update overloads share buffer, bufferPos and byteCount. Bytes left over from
 * one call wait in buffer until later calls bring it to 4, and byteCount counts every byte
 * accepted.
 */
package app.ui;

public abstract class BlockHasher implements Marker {
    public final byte[] buffer = new byte[4];
    public int bufferPos;
    public long byteCount;

    public BlockHasher() {
        this.bufferPos = 0;
    }

    /**
     * Takes over another instance's partial block and counters, copying the buffer contents rather
     * than sharing the array.
     */
    public BlockHasher(BlockHasher other) {
        byte[] source = other.buffer;
        System.arraycopy(source, 0, this.buffer, 0, source.length);
        this.bufferPos = other.bufferPos;
        this.byteCount = other.byteCount;
    }

    public abstract void processBlock(int offset, byte[] data);

    // Completes a pending partial block, processes whole 4-byte blocks, then buffers the remainder.
    public final void update(byte[] data, int offset, int length) {
        // A negative length acts as zero, so the call changes nothing.
        int count = length < 0 ? 0 : length;
        int pending = this.bufferPos;
        byte[] block = this.buffer;
        int index = 0;
        if (pending != 0) {
            while (true) {
                if (index < count) {
                    int pos = this.bufferPos;
                    this.bufferPos = pos + 1;
                    block[pos] = data[index + offset];
                    index++;
                    if (this.bufferPos == 4) {
                        processBlock(0, block);
                        this.bufferPos = 0;
                        break;
                    }
                } else {
                    break;
                }
            }
        }
        // The bound count - 3 starts a block only where 4 bytes remain, and full blocks are read
        // straight from data; with count 10 and nothing pending, blocks start at 0 and 4 and the
        // last 2 bytes go to buffer.
        for (; index < count - 3; index += 4) {
            processBlock(offset + index, data);
        }
        while (index < count) {
            int pos = this.bufferPos;
            this.bufferPos = pos + 1;
            block[pos] = data[index + offset];
            index++;
        }
        this.byteCount += count;
    }

    public final void update(byte value) {
        byte[] block = this.buffer;
        int pos = this.bufferPos;
        int next = pos + 1;
        this.bufferPos = next;
        block[pos] = value;
        if (next == block.length) {
            processBlock(0, block);
            this.bufferPos = 0;
        }
        this.byteCount++;
    }
}
