/*
 * Holds a width and height with a mutable type tag that only changes how toString prints. Sizes
 * can come from constructors, from parsing "width:height" text or from scaling one original
 * dimension by a ratio.
 */
package app.ui;

public final class Size {

    public final int height;
    public final int width;
    public int type;

    /**
     * This constructor clamps negative values to 0 and sets type 4; the three-argument one keeps
     * values as given.
     */
    public Size(int w, int h) {
        type = 4;
        width = Math.max(0, w);
        height = Math.max(0, h);
    }

    public Size(int p0, int p1, int type) {
        this.type=type;
        width = p0;
        height = p1;
    }

    public static Size parse(String str) {
        if (str == null) {
            return null;
        }
        // 58 is the character code of ':'. A missing colon, or one at the start or end, is
        // rejected.
        int i = str.indexOf(58);
        if (i <= 0 || i == str.length()-1) {
            return null;
        }
        try {
            String sub1 = str.substring(0, i);
            // "640:480" gives 640 by 480. "-1:5", "a:5" and "1:2:3" give null, the last because
            // "2:3" fails to parse.
            int parseInt = Integer.parseInt(sub1);
            String sub2 = str.substring(i + 1);
            int parseInt2 = Integer.parseInt(sub2);
            if (parseInt >= 0 && parseInt2 >= 0) {
                return new Size(parseInt, parseInt2);
            }
            return null;
        } catch (NumberFormatException unused) {
            return null;
        }
    }

    public static Size scaled(boolean isZero, int originWidth, int originHeight, double ratio) {
        if (isZero) {
            return null;
        }
        // A ratio that is not positive, including NaN, becomes 0.
        if (!(ratio > 0.0d)) {
            ratio = 0.0d;
        }
        // Height wins when positive, leaving width 0. Height 100 with ratio 1.5 gives Size(0,
        // 150). Math.rint rounds halves to even, so 2.5 becomes 2.
        if (originHeight > 0) {
            return new Size(0, (int) Math.rint(originHeight * ratio));
        }
        if (originWidth > 0) {
            return new Size((int) Math.rint(originWidth * ratio), 0);
        }
        return new Size(0, 0);
    }

    public Size(int width, int height, Object dummy) {
        this(width, height, 2);
        // Sets the same type 2 already passed to the delegated constructor.
        this.type = 2;
    }

    public FloatPoint toPoint() {
        return new FloatPoint(width, height);
    }

    public final String toString() {
        switch (this.type) {
            // Only type 1 gives the "<width height>" form; the constructors here set 4, 2 or the
            // type passed in.
            case 1:
                return "<" + width + " " + height + ">";
            default:
                return super.toString();
        }
    }
}
