/*
 * Holds label and variant lookups for display text, and four class-level tokens the static block
 * fills once through Decryptor. Instances wrap their maps and lists as read-only views.
 * lookupVariant and chooseVariant pick between the two strings of a variant pair and fall back
 * step by step when one is missing.
 */
package app.ui;

import com.github.megatronking.stringfog.xor.StringFogImpl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class LocalizedLabels {

    public static volatile LocalizedLabels instance;

    public static final String tokenA;

    public static final String tokenB;

    public static final String tokenC;

    public static final String tokenD;

    static {
        StringFogImpl impl = Decryptor.fogger;
        tokenA = impl.decrypt(new byte[]{101}, new byte[]{});
        tokenB = impl.decrypt(new byte[]{}, new byte[]{});
        tokenC = impl.decrypt(new byte[]{}, new byte[]{});
        tokenD = impl.decrypt(new byte[]{}, new byte[]{});
        Decryptor.decrypt(new byte[]{}, new byte[]{});
        Decryptor.decrypt(new byte[]{}, new byte[]{});
        Decryptor.decrypt(new byte[]{}, new byte[]{});
        Decryptor.decrypt(new byte[]{}, new byte[]{});
    }

    /**
     * Matching uses equals on each token, so a null argument simply returns false.
     */
    public static boolean isKnownToken(String token) {
        return tokenA.equals(token) || tokenB.equals(token)
                || tokenC.equals(token) || tokenD.equals(token);
    }

    public final Map labelMap;
    public final Map variantMap;
    public final List baseList;
    public final List altList;
    public final List extraList;

    public LocalizedLabels(LinkedHashMap labels, LinkedHashMap variants,
                           ArrayList base, ArrayList alt, ArrayList extra) {
        // The maps are copied into new LinkedHashMaps, so later changes to the arguments do not
        // show, and insertion order is kept.
        labelMap = Collections.unmodifiableMap(new LinkedHashMap(labels));
        variantMap = Collections.unmodifiableMap(new LinkedHashMap(variants));
        // The lists are wrapped without copying, so changes made later to the passed lists show
        // through these views.
        baseList = Collections.unmodifiableList(base);
        altList = Collections.unmodifiableList(alt);
        extraList = Collections.unmodifiableList(extra);
    }

    public final String lookupVariant(String token, String fallback, boolean flag) {
        // Values in variantMap must be String arrays, or the cast throws. An unknown token gives
        // null and therefore the fallback.
        return chooseVariant(fallback, flag, (String[]) variantMap.get(token));
    }

    public static String chooseVariant(String fallback, boolean flag, String[] pair) {
        if (pair == null) {
            return fallback;
        }
        // A true flag prefers the first element, a false flag the second, with the other as
        // backup. For example, flag true with pair {"", "B"} returns "B". The pair must hold at
        // least two elements.
        String primary = flag ? pair[0] : pair[1];
        String secondary = flag ? pair[1] : pair[0];
        if (primary != null && !primary.isEmpty()) {
            return primary;
        }
        if (secondary != null && !secondary.isEmpty()) {
            return secondary;
        }
        return fallback;
    }

    public final List getAltList() {
        return altList;
    }

    public final List getExtraList() {
        return extraList;
    }

}
