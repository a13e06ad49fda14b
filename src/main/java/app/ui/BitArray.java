package app.ui;

import java.util.Arrays;

public final class BitArray implements Cloneable {
    public int[] bits;
    public int size;

    public BitArray() {}

    public BitArray(int size) {
        this.size = size;
        this.bits = new int[(size + 31) / 32];
    }

    public final boolean get(int index) {
        return (this.bits[index / 32] & (1 << (index & 31))) != 0;
    }

    public final void set(int index) {
        this.bits[index / 32] |= 1 << (index & 31);
    }

    // Index of the first set bit at or after from, or size if there is none.
    public final int getNextSet(int from) {
        int size = this.size;
        if (from >= size) {
            return size;
        }
        int bitsOffset = from / 32;
        int currentBits = -(1 << (from & 31)) & this.bits[bitsOffset];
        while (currentBits == 0) {
            bitsOffset++;
            if (bitsOffset == this.bits.length) {
                return size;
            }
            currentBits = this.bits[bitsOffset];
        }
        return Math.min(Integer.numberOfTrailingZeros(currentBits) + bitsOffset * 32, size);
    }

    // Index of the first unset bit at or after from, or size if there is none.
    public final int getNextUnset(int from) {
        int size = this.size;
        if (from >= size) {
            return size;
        }
        int bitsOffset = from / 32;
        int currentBits = -(1 << (from & 31)) & ~this.bits[bitsOffset];
        while (currentBits == 0) {
            bitsOffset++;
            if (bitsOffset == this.bits.length) {
                return size;
            }
            currentBits = ~this.bits[bitsOffset];
        }
        return Math.min(Integer.numberOfTrailingZeros(currentBits) + bitsOffset * 32, size);
    }

    // True when no bit in [start, end) is set.
    public final boolean isRange(int start, int end) {
        if (end < start || start < 0 || end > this.size) {
            throw new IllegalArgumentException();
        }
        if (end == start) {
            return true;
        }
        int end2 = end - 1;
        int firstInt = start / 32;
        int lastInt = end2 / 32;
        for (int i = firstInt; i <= lastInt; i++) {
            int firstBit;
            if (i > firstInt) {
                firstBit = 0;
            } else {
                firstBit = start & 31;
            }
            int lastBit;
            if (i >= lastInt) {
                lastBit = 31 & end2;
            } else {
                lastBit = 31;
            }
            if ((this.bits[i] & ((2 << lastBit) - (1 << firstBit))) != 0) {
                return false;
            }
        }
        return true;
    }

    public final void reverse() {
        int[] newBits = new int[this.bits.length];
        int size = this.size;
        int lastIndex = (size - 1) / 32;
        int usedInts = lastIndex + 1;
        for (int i = 0; i < usedInts; i++) {
            newBits[lastIndex - i] = Integer.reverse(this.bits[i]);
        }
        int paddedSize = usedInts * 32;
        if (size != paddedSize) {
            // Shift the reversed bits down past the padding
            int leftOffset = paddedSize - size;
            int currentInt = newBits[0] >>> leftOffset;
            for (int i = 1; i < usedInts; i++) {
                int nextInt = newBits[i];
                newBits[i - 1] = currentInt | nextInt << (32 - leftOffset);
                currentInt = nextInt >>> leftOffset;
            }
            newBits[lastIndex] = currentInt;
        }
        this.bits = newBits;
    }

    @Override
    public final Object clone() {
        int[] copy = this.bits.clone();
        BitArray bitArray = new BitArray();
        bitArray.bits = copy;
        bitArray.size = this.size;
        return bitArray;
    }

    @Override
    public final boolean equals(Object obj) {
        if (!(obj instanceof BitArray)) {
            return false;
        }
        BitArray bitArray = (BitArray) obj;
        return this.size == bitArray.size && Arrays.equals(this.bits, bitArray.bits);
    }

    @Override
    public final int hashCode() {
        return (this.size * 31) + Arrays.hashCode(this.bits);
    }

    @Override
    public final String toString() {
        int size = this.size;
        StringBuilder builder = new StringBuilder(size / 8 + size + 1);
        for (int i = 0; i < size; i++) {
            if ((i & 7) == 0) {
                builder.append(' ');
            }
            builder.append(get(i) ? 'X' : '.');
        }
        return builder.toString();
    }
}
