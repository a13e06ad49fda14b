/*
 * Builds GS1 text from bits read through the inherited helper. appendGtin14 writes the (01) prefix
 * and a leading 9, then appendCheckDigit adds four zero-padded 10-bit blocks and a mod-10 check
 * digit computed over thirteen digits.
 */
package app.ui;

public abstract class Gs1BarcodeBuilder extends ResultProvider {
    public Gs1BarcodeBuilder(BitArray bitArray) {
        super(bitArray);
    }

    public final void appendCheckDigit(StringBuilder text, int sector, int offset) {
        for (int i = 0; i < 4; i++) {
            int block = helper.readBits(sector + (i * 10), 10);
            if (block / 100 == 0) text.append('0');
            if (block / 10 == 0) text.append('0');
            text.append(block);
        }

        int checkSum = 0;
        for (int i = 0; i < 13; i++) {
            int digit = text.charAt(offset + i) - '0';
            // Even positions carry weight 3. A sum of 47 gives check digit 3, while a sum of 50
            // gives 10, which becomes 0.
            if ((i & 1) == 0) digit *= 3;
            checkSum += digit;
        }

        checkSum = 10 - (checkSum % 10);
        if (checkSum == 10) checkSum = 0;

        text.append(checkSum);
    }

    public final void appendGtin14(StringBuilder text, int sector) {
        text.append("(01)");
        int offset = text.length();
        text.append('9');
        appendCheckDigit(text, sector, offset);
    }
}
