/*
 * Holds two ten-element int arrays. Every constructor and branch allocates the same sizes, so
 * neither argument changes the result.
 */
package app.ui;

public final class IntBufferPair {

    public final int[] scratch;

    public final int[] digits;

    public IntBufferPair(int variant) {

        if (variant != 1) {

            this.digits = new int[10];

            this.scratch = new int[10];

            return;
        }

        this.digits = new int[10];

        this.scratch = new int[10];
    }

    public IntBufferPair(int variant, int extra) {

        this(variant != 1 ? 0 : 1);
    }
}
