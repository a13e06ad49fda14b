package app.ui;

import java.util.List;

public abstract class ListJoiner {

    public static final String separator = Decryptor.fogger.decrypt(new byte[]{}, new byte[]{});

    /** Joins the strings with the separator; returns "" for a null or empty list. */
    public static String join(List values) {
        if (values == null || values.isEmpty()) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        for (int j = 0; j < values.size(); j++) {
            if (j > 0) {
                builder.append(separator);
            }
            builder.append((String) values.get(j));
        }
        return builder.toString();
    }
}
