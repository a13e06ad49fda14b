/*
 * Decodes an 84-bit field into text. appendGtin14 and appendCode write the leading parts, then a
 * 16-bit date read at bit 68 is appended after the label as two-digit year, month and day.
 */
package app.ui;

public final class TimestampFormatter extends PaddedCodeWriter {
    public final String label;
    public final String tag;

    public TimestampFormatter(BitArray bitArray, String tag, String label) {
        super(bitArray);
        this.label = label;
        this.tag = tag;
    }

    @Override // app.ui.PaddedCodeWriter
    public final void appendPrefix(StringBuilder sb, int value) {
        sb.append('(');
        sb.append(this.tag);
        // Only the digits above the last five go into the prefix, so 123456 writes "(", the tag,
        // "1" and ")".
        sb.append(value / 100000);
        sb.append(')');
    }

    @Override // app.ui.PaddedCodeWriter
    public final String compute() throws NotFoundException {
        if (this.owner.size != 84) {
            throw NotFoundException.getInstance();
        }
        StringBuilder sb = new StringBuilder();
        appendGtin14(sb, 8);
        appendCode(sb, 48, 20);
        // A date value of 38400 skips the date part. For example, 390 gives day 6 and 12 months,
        // so month 1 and year 1, written as 010106.
        int date = this.helper.readBits(68, 16);
        if (date != 38400) {
            sb.append('(');
            sb.append(this.label);
            sb.append(')');
            int day = date % 32;
            int months = date / 32;
            int month = (months % 12) + 1;
            int year = months / 12;
            if (year / 10 == 0) {
                sb.append('0');
            }
            sb.append(year);
            if (month / 10 == 0) {
                sb.append('0');
            }
            sb.append(month);
            if (day / 10 == 0) {
                sb.append('0');
            }
            sb.append(day);
        }
        return sb.toString();
    }

    @Override // app.ui.PaddedCodeWriter
    public final int trimValue(int value) {
        // Keeps the last five digits, the counterpart of the prefix split: 123456 becomes 23456.
        return value % 100000;
    }
}
