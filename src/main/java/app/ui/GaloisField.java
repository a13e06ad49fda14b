/*
 * Arithmetic in the prime field of 929 elements, using tables of powers of 3 so that multiplying
 * and inverting become additions of exponents. FIELD_929 is one shared instance built once.
 */
package app.ui;

public final class GaloisField {
    public static final GaloisField FIELD_929 = new GaloisField();
    public final int[] expTable;
    public final int[] logTable;
    public final BinaryBitmap one;
    public final BinaryBitmap zero;

    public GaloisField() {
        this.expTable = new int[929];
        this.logTable = new int[929];
        int i = 1;
        // expTable[k] holds 3^k mod 929, and the last entry, k = 928, wraps back to 1.
        for (int i2 = 0; i2 < 929; i2++) {
            this.expTable[i2] = i;
            i = (i * 3) % 929;
        }
        // Only the 928 nonzero values get logs. logTable[0] stays 0 and is never used, because
        // both methods handle zero first.
        for (int i3 = 0; i3 < 928; i3++) {
            this.logTable[this.expTable[i3]] = i3;
        }
        this.zero = new BinaryBitmap(this, new int[]{0});
        this.one = new BinaryBitmap(this, new int[]{1});
    }

    public final int inverse(int i) {
        if (i == 0) {
            throw new ArithmeticException();
        }
        // Reads 3^(928 - log i), which is i^-1. For example, inverse(3) reads expTable[927] = 310,
        // and 3 * 310 = 930 ≡ 1.
        return this.expTable[928 - this.logTable[i]];
    }

    public final int multiply(int i, int i2) {
        if (i == 0 || i2 == 0) {
            return 0;
        }
        // Exponents add modulo 928, the size of the nonzero group, so multiply(3, 3) gives
        // expTable[2] = 9.
        return this.expTable[(this.logTable[i] + this.logTable[i2]) % 928];
    }
}
