/*
 * Turns four 10-bit blocks into zero-padded three-digit groups and appends a mod-10 check digit;
 * appendApplicationId writes "(01)9" first.
 */
package app.ui;

/**
 * Base GS1 check digit reader.
 */
public abstract class Gs1Checksum extends TextSource {

    public Gs1Checksum(BitArray information) {
        super(information);
    }

    public final void appendCheckDigit(StringBuilder buf, int offset, int checkDigitOffset) {
        for (int i = 0; i < 4; ++i) {
            int currentBlock = helper.readBits(offset + i * 10, 10);
            // Leading zeros keep each group three digits long, so a block value of 7 becomes
            // "007".
            if (currentBlock / 100 == 0) {
                buf.append('0');
            }
            if (currentBlock / 10 == 0) {
                buf.append('0');
            }
            buf.append(currentBlock);
        }
        // Even positions, counted from checkDigitOffset, have weight 3. For "9012345678901" the
        // sum is 125, and 10 − 5 gives 5, so the result is "(01)90123456789015".
        int sum = 0;
        for (int j = 0; j < 13; ++j) {
            int digit = buf.charAt(j + checkDigitOffset) - '0';
            if (((j & 0x01) == 0)) {
                digit *= 3;
            }
            sum += digit;
        }
        sum = 10 - (sum % 10);
        if (sum == 10) {
            sum = 0;
        }
        buf.append(sum);
    }

    public final void appendApplicationId(StringBuilder buf, int offset) {
        buf.append("(01)");
        int initialPosition = buf.length();
        buf.append('9');
        appendCheckDigit(buf, offset, initialPosition);
    }

}
