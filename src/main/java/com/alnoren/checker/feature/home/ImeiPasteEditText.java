package com.alnoren.checker.feature.home;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.widget.EditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * IMEI box: a pasted block of text that contains IMEIs among other characters is replaced by the IMEIs
 * found in it, one per line (see ChangeWatcher kind 4).
 */
public final class ImeiPasteEditText extends EditText {
    public static final Pattern IMEI_RUN = Pattern.compile("(?<!\\d)\\d{15}(?!\\d)");

    public boolean pasting;
    public int pasteStart = -1;
    public int pasteCount;

    public ImeiPasteEditText(Context context) {
        super(context);
        addTextChangedListener(new app.ui.ChangeWatcher(this, 4));
    }

    public ImeiPasteEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        addTextChangedListener(new app.ui.ChangeWatcher(this, 4));
    }

    /** True when the text holds anything besides digits and line breaks. */
    public static boolean containsSymbols(String text) {
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (!Character.isDigit(c) && c != '\n' && c != '\r') return true;
        }
        return false;
    }

    /** The 15-digit numbers in text (Arabic-Indic digits read as digits, "-" / spaces inside a number ignored), one per line; null if none. */
    public static String extractImeis(String text) {
        StringBuilder digits = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c >= '\u0660' && c <= '\u0669') c = (char) ('0' + c - '\u0660');
            else if (c >= '\u06F0' && c <= '\u06F9') c = (char) ('0' + c - '\u06F0');
            digits.append(c);
        }
        String joined = digits.toString().replaceAll("(?<=\\d)[ \\-](?=\\d)", "");
        StringBuilder out = new StringBuilder();
        Matcher m = IMEI_RUN.matcher(joined);
        while (m.find()) {
            if (out.length() > 0) out.append('\n');
            out.append(m.group());
        }
        return out.length() == 0 ? null : out.toString();
    }

    /** Puts the replacement on lines of its own within the surrounding text. */
    public static String padWithNewlines(Editable text, int start, int end, String replacement) {
        String before = start > 0 && text.charAt(start - 1) != '\n' ? "\n" : "";
        String after = end < text.length() && text.charAt(end) != '\n' ? "\n" : "";
        return before + replacement + after;
    }
}
