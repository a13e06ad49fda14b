/*
 * Arithmetic in a binary Galois field defined by a primitive polynomial. The constructor fills the
 * exponent and log tables once, and multiply and inverse read from them. Shared instances are
 * created as constants for the sizes offered.
 */
package app.ui;

public final class GenericGF {
    public static final GenericGF FIELD_4096 = new GenericGF(0x1069, 4096, 1);
    public static final GenericGF FIELD_1024 = new GenericGF(0x409, 1024, 1);
    public static final GenericGF FIELD_64 = new GenericGF(0x43, 64, 1);
    public static final GenericGF FIELD_16 = new GenericGF(0x13, 16, 1);
    public static final GenericGF FIELD_256_A = new GenericGF(0x11D, 256, 0);
    public static final GenericGF FIELD_256_B = new GenericGF(0x12D, 256, 1);
    /**
     * These are aliases: the same objects as FIELD_256_B and FIELD_64, not new fields.
     */
    public static final GenericGF FIELD_DEFAULT = FIELD_256_B;
    public static final GenericGF FIELD_SMALL = FIELD_64;

    public final int[] expTable;
    public final int[] logTable;
    public final int size;
    public final int primitive;
    public final int generatorBase;

    public final BinaryBitmap zero;
    public final BinaryBitmap one;

    public GenericGF(int primitive, int size, int generatorBase) {
        this.primitive = primitive;
        this.size = size;
        this.generatorBase = generatorBase;
        expTable = new int[size];
        logTable = new int[size];
        int x = 1;
        for (int i = 0; i < size; i++) {
            expTable[i] = x;
            x <<= 1; // x = x * 2; we're assuming the generator alpha is 2
            // Reduces by the primitive polynomial when x overflows. In FIELD_16 (0x13), 8 doubles
            // to 16, and 16 ^ 0x13 = 3, so expTable[4] = 3.
            if (x >= size) {
                x ^= primitive;
                x &= size - 1;
            }
        }
        // Stops before size - 1 because that entry wraps back to 1 and would overwrite logTable[1]
        // = 0.
        for (int i = 0; i < size - 1; i++) {
            logTable[expTable[i]] = i;
        }
        // logTable[0] == 0 but this should never be used
        zero = new BinaryBitmap(this, new int[]{0});
        one = new BinaryBitmap(this, new int[]{1});
    }

    public final int inverse(int a) {
        if (a == 0) {
            throw new ArithmeticException();
        }
        // In FIELD_16, inverse(2) is expTable[14] = 9, and 2 times 9 reduces to 1.
        return expTable[size - logTable[a] - 1];
    }

    public final int multiply(int a, int b) {
        if (a == 0 || b == 0) {
            return 0;
        }
        // Logs add modulo size - 1, the order of the multiplicative group; a zero factor is
        // handled above because it has no log.
        return expTable[(logTable[a] + logTable[b]) % (size - 1)];
    }

    @Override
    public final String toString() {
        return "" + Integer.toHexString(primitive) + "" + size + "";
    }
}
