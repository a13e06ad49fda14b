package app.ui;

import android.widget.TextView;

public abstract class TextUtil {

    // The trimmed text of a field ("" for none).
    public static String readText(TextView field) {
        if (field == null || field.getText() == null) return "";
        return field.getText().toString().trim();
    }

    public static String textOf(TextView field) {
        return readText(field);
    }
}
