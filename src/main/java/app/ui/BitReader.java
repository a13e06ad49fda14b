/*
 * Reads bit fields from a byte array, most significant bit first, joining them big-endian; the
 * byte index and the bit offset within that byte are kept between calls to readBits.
 */
package app.ui;

public final class BitReader {

    public int bytePos;
    public int bitPos;
    public final byte[] buffer;

    public BitReader(byte[] bytes) {
        buffer = bytes;
    }

    public final int bitsRemaining() {
        // For example, 4 bytes with bytePos 1 and bitPos 3 leave 3*8-3 = 21 bits.
        return (buffer.length - bytePos) * 8 - bitPos;
    }

    public final int readBits(int numBits) {
        if (numBits < 1 || numBits > 32 || numBits > bitsRemaining()) {
            throw new IllegalArgumentException(String.valueOf(numBits));
        }

        int result = 0;

        // Drain leading partial byte first
        if (bitPos > 0) {
            int bitsAvailable = 8 - bitPos;
            int chunk = (numBits < bitsAvailable) ? numBits : bitsAvailable;
            int shift = bitsAvailable - chunk;
            // With bitPos 5 and a request for 6 bits, chunk is 3, shift is 0 and the mask 0x07
            // takes the byte's low 3 bits. The cursor then moves to the next byte, and 3 bits are
            // left for the trailing step.
            int mask  = (0xFF >> (8 - chunk)) << shift;
            result    = (mask & buffer[bytePos]) >> shift;
            numBits  -= chunk;
            bitPos   += chunk;
            if (bitPos == 8) {
                bitPos  = 0;
                bytePos += 1;
            }
        }

        // Drain full bytes
        if (numBits > 0) {
            while (numBits >= 8) {
                result = (result << 8) | (buffer[bytePos] & 0xFF);
                bytePos += 1;
                numBits -= 8;
            }

            // Drain trailing partial byte
            if (numBits > 0) {
                int shift = 8 - numBits;
                int mask  = (0xFF >> shift) << shift;
                result    = (result << numBits) | ((mask & buffer[bytePos]) >> shift);
                bitPos   += numBits;
            }
        }

        return result;
    }
}
