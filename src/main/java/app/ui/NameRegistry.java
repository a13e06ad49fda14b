package app.ui;

import java.util.HashMap;
import java.util.regex.Pattern;

/** Brand aliases and model names that have a bundled image (asset path by alias + lower-case model). */
public abstract class NameRegistry {
    public static final String[] emptyAliases = new String[0];
    public static final String[] emptyNames = new String[0];
    public static final HashMap entries = new HashMap();
    public static final Pattern pattern = Pattern.compile(":\\s*([^\\n]+)");
    public static volatile Pattern[] patterns;
}
