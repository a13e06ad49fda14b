/*
 * Abstract formatter that appends a header and then a zero-padded number, both derived by
 * subclasses from a value read through the inherited helper.
 */
package app.ui;

public abstract class DigitFormatter extends Gs1Checksum {
    public abstract void appendHeader(StringBuilder sb, int i);

    public abstract int computeCheckDigit(int i);

    public DigitFormatter(BitArray rowNumeric) {
        super(rowNumeric);
    }

    // Appends the value zero-padded to six digits.
    public final void appendFormatted(StringBuilder to, int start, int length) {
        int raw = this.helper.readBits(start, length);
        appendHeader(to, raw);
        int checkDigit = computeCheckDigit(raw);
        int m = 100000;
        // Each of the five passes adds a '0' when dividing by the current power of ten gives zero.
        // For 42 that adds four zeros, giving 000042, while values of 100000 or more get none.
        for (int i = 0; i < 5; i++) {
            if (checkDigit / m == 0) {
                to.append('0');
            }
            m /= 10;
        }
        to.append(checkDigit);
    }
}
