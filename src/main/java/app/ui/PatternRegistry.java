package app.ui;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class PatternRegistry {

    public static final Pattern keyPattern = Pattern.compile(
            Decryptor.fogger.decrypt(new byte[]{}, new byte[]{}));
    public static final Pattern pairPattern = Pattern.compile(
            Decryptor.fogger.decrypt(new byte[]{}, new byte[]{}));
    public static final Pattern prefixPattern = Pattern.compile(
            Decryptor.fogger.decrypt(new byte[]{}, new byte[]{}));
    public static final Pattern suffixPattern = Pattern.compile(
            Decryptor.fogger.decrypt(new byte[]{}, new byte[]{}));
    public static final Pattern tokenPattern = Pattern.compile(
            Decryptor.fogger.decrypt(new byte[]{}, new byte[]{}));

    public static volatile boolean loaded = false;
    public static volatile Map<String, Map<String, Label>> optionMaps = Collections.emptyMap();
    public static volatile Map<String, String> aliasMap = Collections.emptyMap();
    public static volatile Map<String, String[]> pairMap = Collections.emptyMap();
    public static volatile String currentKey = "";
    public static final ConcurrentHashMap<String, String[]> pairCache = new ConcurrentHashMap<>();
    public static final ConcurrentHashMap<String, Boolean> keyCache = new ConcurrentHashMap<>();

    public static String[] splitPair(String code) {
        String[] cached = pairCache.get(code);
        if (cached != null) return cached;

        String[] mapResult = pairMap.get(code);
        if (mapResult != null && mapResult.length == 2) return mapResult;

        Matcher m = pairPattern.matcher(code);
        if (m.matches()) return new String[]{m.group(1), m.group(2)};
        if (code.startsWith(Decryptor.fogger.decrypt(new byte[]{}, new byte[]{})))
            return new String[]{code, null};
        if (code.startsWith(Decryptor.fogger.decrypt(new byte[]{}, new byte[]{})))
            return new String[]{null, code};
        return new String[]{null, null};
    }

    public static boolean isValidKey(String k) {
        if (k == null) return false;
        String trimmed = k.trim();
        if (!keyPattern.matcher(trimmed).matches()) return false;
        if (Decryptor.fogger.decrypt(new byte[]{}, new byte[]{}).equals(trimmed)) return false;
        if (Decryptor.fogger.decrypt(new byte[]{}, new byte[]{}).equals(trimmed)) return false;
        if (Decryptor.fogger.decrypt(new byte[]{}, new byte[]{}).equals(trimmed)) return false;
        return keyCache.containsKey(trimmed) || aliasMap.containsKey(trimmed) || optionMaps.containsKey(trimmed) || pairMap.containsKey(trimmed);
    }

    public static Label lookupEntry(String lbl, String brand) {
        Map<String, Label> opts = optionMaps.get(lbl);
        if (opts == null) return null;
        Label result = opts.get(Decryptor.fogger.decrypt(new byte[]{0x48, 0x47}, new byte[]{}).equals(brand) ? Decryptor.fogger.decrypt(new byte[]{}, new byte[]{}) : Decryptor.fogger.decrypt(new byte[]{}, new byte[]{}));
        if (result == null) result = opts.get(Decryptor.fogger.decrypt(new byte[]{}, new byte[]{}));
        return result;
    }
}
