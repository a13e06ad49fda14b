package app.ui;

// Text cut to a length: one line at most maxLength (truncate, used by OrderNotifier), where a chunk may end (findLineBreak).
public abstract class TextTruncator {

    public static final String PREFIX;

    static {
        PREFIX = Decryptor.fogger.decrypt(new byte[0], new byte[0]);
    }

    /**
     * Returns where a chunk that starts at start and holds at most maxLength characters should
     * end. If the last newline falls in the chunk's second half, the chunk ends just after it.
     * Otherwise the chunk ends one short of the limit when its last character is a high surrogate,
     * so a surrogate pair is not split. For example, start 0, maxLength 10 and a newline at 6 give
     * 7. start + maxLength must not exceed text.length().
     */
    public static int findLineBreak(int start, int maxLength, String text) {
        int end = start + maxLength;
        int lastIndex = end - 1;
        int newline = text.lastIndexOf('\n', lastIndex);
        if (newline >= start + maxLength / 2) {
            return newline + 1;
        } else if (Character.isHighSurrogate(text.charAt(lastIndex)) && lastIndex > start) {
            return end - 1;
        } else {
            return end;
        }
    }

    /**
     * A null or blank value adds nothing. Otherwise it appends the label, a fixed decrypted text,
     * the trimmed value and a newline.
     */
    public static void appendSection(StringBuilder builder, String label, String value) {
        if (value == null) return;
        value = value.trim();
        if (value.isEmpty()) return;
        builder.append(label);
        builder.append(Decryptor.fogger.decrypt(new byte[0], new byte[0]));
        builder.append(value);
        builder.append('\n');
    }

    /**
     * Every kind of line break becomes a space. Text longer than maxLength is cut to maxLength
     * characters, or one fewer if the cut would split a surrogate pair, and then a fixed decrypted
     * text is added.
     */
    public static String truncate(int maxLength, String text) {
        if (text == null) return "";
        text = text.replace("\r\n", " ").replace('\n', ' ').replace('\r', ' ');
        if (text.length() <= maxLength) return text;
        int cut = maxLength;
        if (cut > 0 && Character.isHighSurrogate(text.charAt(cut - 1))) {
            cut = maxLength - 1;
        }
        return text.substring(0, cut) + Decryptor.fogger.decrypt(new byte[0], new byte[0]);
    }
}
