/*
 * Static helpers with no shared state. They are a numbered dispatch over eight position predicates
 * on (i, j), the sub-mode index mapping, a code-to-letter table, prefixes of a fixed 1 to 8
 * sequence, and small checks that throw on unexpected input.
 */
package app.ui;

import android.widget.EditText;

public abstract class CharsetMode {

    public static final int[] SEQUENCE   = {1, 2, 3, 4, 5, 6, 7, 8};
    public static final int[] SWAP_ORDER = {2, 1, 4, 3};

    // Evaluates the numbered position rule for (i, j)
    public static boolean checkByRule(int rule, int i, int j) {
        switch (rule) {
            case 1:  return isEvenSum(rule, i, j);
            case 2:  return isEvenSecond(rule, i, j);
            case 3:  return isMultipleOf3(rule, i, j);
            case 4:  return isSumMultipleOf3(rule, i, j);
            case 5:  return isEvenHalfSum(rule, i, j);
            case 6:  return isMultipleOf6(rule, i, j);
            case 7:  return isModSixBelowThree(rule, i, j);
            // Every rule outside 1 to 7, including 8, 0 and negative values, falls through to the
            // last predicate.
            default: return isEvenMod3Sum(rule, i, j);
        }
    }

    /**
     * Every predicate ignores its first argument, so only i and j decide. Rule 1 example: (2, 3)
     * sums to 5, which is odd, so the result is false.
     */
    public static final boolean isEvenSum(int k, int i, int j)        { return ((i + j) & 1) == 0; }
    public static final boolean isEvenSecond(int k, int i, int j)     { return (i & 1) == 0; }
    public static final boolean isMultipleOf3(int k, int i, int j)    { return j % 3 == 0; }
    public static final boolean isSumMultipleOf3(int k, int i, int j) { return (i + j) % 3 == 0; }
    /**
     * Integer division truncates: (5, 7) gives 2 + 2 = 4, which is even, so the result is true.
     */
    public static final boolean isEvenHalfSum(int k, int i, int j)    { return ((i / 2 + j / 3) & 1) == 0; }
    public static final boolean isMultipleOf6(int k, int i, int j)    { return (i * j) % 6 == 0; }
    public static final boolean isModSixBelowThree(int k, int i, int j) { return (i * j) % 6 < 3; }
    public static final boolean isEvenMod3Sum(int k, int i, int j)    { return (((i * j) % 3 + (i + j)) & 1) == 0; }

    // PDF417 text sub-mode (1 alpha, 2 lower, 3 mixed, 4 punctuation, 5 alpha shift, 6 punctuation shift) as its 0-based case
    public static int charsetFor(int mode) {
        if (mode < 1 || mode > 6) throw new IllegalArgumentException("text sub-mode " + mode);
        return mode - 1;
    }

    public static String codeToLabel(int code) {
        // Codes 1 to 4 map to L, M, Q and H; any other code throws.
        switch (code) { case 1: return "L"; case 2: return "M"; case 3: return "Q"; case 4: return "H"; default: throw null; }
    }

    public static String readText(EditText editText) {
        return editText.getText().toString().trim();
    }

    /**
     * copyPrefix(3) gives {1, 2, 3}; a count above 8 or below 0 throws, because SEQUENCE has eight
     * entries.
     */
    public static int[] copyPrefix(int count) {
        int[] result = new int[count];
        System.arraycopy(SEQUENCE, 0, result, 0, count);
        return result;
    }

    public static void requireNull(Object maybeNull) {
        if (maybeNull != null) {
            throw new ClassCastException();
        }
    }

    public static int decrementChecked(int value) {
        // Zero throws instead of returning -1.
        if (value == 0) {
            throw (ArithmeticException) null;
        }
        return value - 1;
    }

    public static void noop() {}
}
