/*
 * Computes a SHA-256 digest on top of BlockHasher, which supplies the byte buffer, bufferPos,
 * byteCount and update. processBlock collects big-endian words, and every sixteenth word triggers
 * compressBlock, which folds the block into the eight state words temp0 to temp7. finish pads the
 * message, appends the bit length, writes 32 bytes and resets, so the instance can be reused right
 * away. copyFrom and the copy constructor clone a running state, so an intermediate digest can be
 * finished without disturbing the original.
 */
package app.ui;

public final class Sha256Digest extends BlockHasher {

    /**
     * Number of words stored in allocations for the current block, from 0 to 16; reaching 16
     * triggers compression.
     */
    public int arg;

    /**
     * Message schedule: slots 0 to 15 hold the block's words, and slots 16 to 63 are filled during
     * compression.
     */
    public int[] allocations = new int[64];

    /**
     * temp0 to temp7 are the eight running hash state words, set to the SHA-256 initial values by
     * reset.
     */
    public int temp0;

    public int temp1;

    public int temp2;

    public int temp3;

    public int temp4;

    public int temp5;

    public int temp6;

    public int temp7;

    public static int choose(int x, int y, int z) {
        return (x & y) ^ (~x & z);
    }

    public static int majority(int x, int y, int z) {
        return (x & y) ^ (x & z) ^ (y & z);
    }

    public static int bigSigma0(int x) {
        return (x << 10 | x >>> 22) ^ ((x >>> 2 | x << 30) ^ (x >>> 13 | x << 19));
    }

    public static int bigSigma1(int x) {
        return (x << 7 | x >>> 25) ^ ((x >>> 6 | x << 26) ^ (x >>> 11 | x << 21));
    }

    // Round constants, one per round.
    public static final int[] roundConstants = {
            1116352408, 1899447441, -1245643825, -373957723, 961987163, 1508970993, -1841331548, -1424204075,
            -670586216, 310598401, 607225278, 1426881987, 1925078388, -2132889090, -1680079193, -1046744716,
            -459576895, -272742522, 264347078, 604807628, 770255983, 1249150122, 1555081692, 1996064986,
            -1740746414, -1473132947, -1341970488, -1084653625, -958395405, -710438585, 113926993, 338241895,
            666307205, 773529912, 1294757372, 1396182291, 1695183700, 1986661051, -2117940946, -1838011259,
            -1564481375, -1474664885, -1035236496, -949202525, -778901479, -694614492, -200395387, 275423344,
            430227734, 506948616, 659060556, 883997877, 958139571, 1322822218, 1537002063, 1747873779,
            1955562222, 2024104815, -2067236844, -1933114872, -1866530822, -1538233109, -1090935817, -965641998
    };

    // Stores one big-endian word of the message block.
    @Override
    public final void processBlock(int offset, byte[] buffer) {
        // The first byte needs no 0xFF mask because shifting it left by 24 pushes its
        // sign-extended bits out of the int.
        allocations[arg++] = (buffer[offset] << 24)
                | ((buffer[offset + 1] & 0xFF) << 16)
                | ((buffer[offset + 2] & 0xFF) << 8)
                | (buffer[offset + 3] & 0xFF);
        if (arg == 16) compressBlock();
    }

    // Expands the message schedule and runs the 64 rounds on the state.
    public final void compressBlock() {
        // Each new word adds the σ1 mix of word i-2 (held in s0), word i-7, the σ0 mix of word
        // i-15 (held in s1) and word i-16, with int arithmetic wrapping modulo 2^32.
        for (int i = 16, s0, s1; i <= 63; i++) {
            s0 = allocations[i - 2];
            s0 = (s0 >>> 17 | s0 << 15) ^ (s0 >>> 19 | s0 << 13) ^ (s0 >>> 10);
            s1 = allocations[i - 15];
            s1 = (s1 >>> 7 | s1 << 25) ^ (s1 >>> 18 | s1 << 14) ^ (s1 >>> 3);
            allocations[i] = s0 + allocations[i - 7] + s1 + allocations[i - 16];
        }
        final int[] $constants = roundConstants;
        int v0 = temp0;
        int v1 = temp1;
        int v2 = temp2;
        int v3 = temp3;
        int v4 = temp4;
        int v5 = temp5;
        int v6 = temp6;
        int v7 = temp7;
        int t = 0;
        // eight rounds per pass; the working variables rotate by position
        for (int round = 0; round < 8; round++) {
            v7 += bigSigma1(v4) + choose(v4, v5, v6) + $constants[t] + allocations[t];
            v3 += v7;
            v7 += bigSigma0(v0) + majority(v0, v1, v2);
            t++;

            v6 += bigSigma1(v3) + choose(v3, v4, v5) + $constants[t] + allocations[t];
            v2 += v6;
            v6 += bigSigma0(v7) + majority(v7, v0, v1);
            t++;

            v5 += bigSigma1(v2) + choose(v2, v3, v4) + $constants[t] + allocations[t];
            v1 += v5;
            v5 += bigSigma0(v6) + majority(v6, v7, v0);
            t++;

            v4 += bigSigma1(v1) + choose(v1, v2, v3) + $constants[t] + allocations[t];
            v0 += v4;
            v4 += bigSigma0(v5) + majority(v5, v6, v7);
            t++;

            v3 += bigSigma1(v0) + choose(v0, v1, v2) + $constants[t] + allocations[t];
            v7 += v3;
            v3 += bigSigma0(v4) + majority(v4, v5, v6);
            t++;

            v2 += bigSigma1(v7) + choose(v7, v0, v1) + $constants[t] + allocations[t];
            v6 += v2;
            v2 += bigSigma0(v3) + majority(v3, v4, v5);
            t++;

            v1 += bigSigma1(v6) + choose(v6, v7, v0) + $constants[t] + allocations[t];
            v5 += v1;
            v1 += bigSigma0(v2) + majority(v2, v3, v4);
            t++;

            v0 += bigSigma1(v5) + choose(v5, v6, v7) + $constants[t] + allocations[t];
            v4 += v0;
            v0 += bigSigma0(v1) + majority(v1, v2, v3);
            t++;
        }
        // The block result is added to the previous state rather than replacing it.
        temp0 += v0;
        temp1 += v1;
        temp2 += v2;
        temp3 += v3;
        temp4 += v4;
        temp5 += v5;
        temp6 += v6;
        temp7 += v7;
        arg = 0;
        // Words 0 to 15 are cleared so that a block finish completes with padding alone starts
        // from zeros.
        for (int i = 0; i < 16; i++) allocations[i] = 0;
    }

    public final void reset() {
        byteCount = 0L;
        bufferPos = 0;
        for (int i = 0; i < buffer.length; i++) buffer[i] = 0;
        temp0 = 1779033703;
        temp1 = -1150833019;
        temp2 = 1013904242;
        temp3 = -1521486534;
        temp4 = 1359893119;
        temp5 = -1694144372;
        temp6 = 528734635;
        temp7 = 1541459225;
        arg = 0;
        for (int i = 0; i != allocations.length; i++) allocations[i] = 0;
    }

    public final void copyFrom(Sha256Digest from) {
        // Copies the buffer and counters as well as the state words and schedule, so the copy
        // continues exactly where the source left off.
        System.arraycopy(from.buffer, 0, buffer, 0, from.buffer.length);
        bufferPos = from.bufferPos;
        byteCount = from.byteCount;
        temp0 = from.temp0;
        temp1 = from.temp1;
        temp2 = from.temp2;
        temp3 = from.temp3;
        temp4 = from.temp4;
        temp5 = from.temp5;
        temp6 = from.temp6;
        temp7 = from.temp7;
        System.arraycopy(from.allocations, 0, allocations, 0, from.allocations.length);
        arg = from.arg;
    }

    // Pads the message, appends its bit length and writes the 32-byte digest at offset.
    public final void finish(int offset, byte[] output) {
        // The bit length is taken before padding, so it counts only message bytes; e.g. 3 bytes
        // give L = 24.
        long L = this.byteCount << 3;
        // Pads with one 0x80 byte, then zero bytes until the buffer returns to a word boundary.
        update((byte) 128);
        while (bufferPos != 0) update((byte) 0);
        // With more than 14 words used, the two length words no longer fit, so this block is
        // compressed and the length goes in a fresh zeroed block. For example, 56 message bytes
        // fill 14 words and the padding word makes 15, while 52 bytes reach only 14 and keep the
        // length in the same block.
        if (arg > 14) compressBlock();
        allocations[14] = (int) (L >>> 32);
        allocations[15] = (int) (L);
        compressBlock();
        writeInt(output, temp0, offset);
        writeInt(output, temp1, offset + 4);
        writeInt(output, temp2, offset + 8);
        writeInt(output, temp3, offset + 12);
        writeInt(output, temp4, offset + 16);
        writeInt(output, temp5, offset + 20);
        writeInt(output, temp6, offset + 24);
        writeInt(output, temp7, offset + 28);
        // The state is reset after output, so the next update begins a new message.
        reset();
    }

    // Stores value big-endian at output[offset..offset+3].
    public static void writeInt(byte[] output, int value, int offset) {
        output[offset] = (byte) (value >>> 24);
        output[offset + 1] = (byte) (value >>> 16);
        output[offset + 2] = (byte) (value >>> 8);
        output[offset + 3] = (byte) value;
    }

    public Sha256Digest() {
        reset();
    }

    /**
     * The source must be a Sha256Digest or the cast throws ClassCastException.
     */
    public Sha256Digest(BlockHasher other) {
        super(other);
        copyFrom((Sha256Digest) other);
    }
}
