package app.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import java.net.URL;
import java.util.Set;
import java.util.regex.Pattern;

/** Finds the image link of a result and the bundled brand images; crops images for the full-size view. */
public final class ImageUrlUtils {
    // Asset folder of the bundled images (ends with '/') and the request header value are hidden strings.
    public static final String hostPrefix = FogHolder.fog.decrypt(new byte[]{}, new byte[]{});
    // An image link in a result's text; group 1 is the link (ResultViewBuilder.extractCode).
    public static final Pattern sourcePattern = Pattern.compile(
            "(?i)((?:https?://|/)[^\\s\"'<>]+?\\.(?:png|jpe?g|gif|webp)(?:\\?[^\\s\"'<>]*)?)");
    public static final String queryParamName = FogHolder.fog.decrypt(new byte[]{}, new byte[]{});
    public static volatile Set hostCache;

    public final Context appContext;
    public final LruCache<String, Bitmap> bufferPool = new LruCache<>(24);
    public final CacheFileResolver prefsStore;

    public ImageUrlUtils(Context context) {
        this.appContext = context == null ? null : context.getApplicationContext();
        this.prefsStore = new CacheFileResolver(appContext);
    }

    /** Only plain web links with a host are fetched. */
    public static boolean isTrustedUrl(URL url) {
        String protocol = url.getProtocol();
        return ("https".equalsIgnoreCase(protocol) || "http".equalsIgnoreCase(protocol))
                && url.getHost() != null && !url.getHost().isEmpty();
    }

    /** Decodes image bytes, sampling down large images to at most about 1024 px. */
    public static Bitmap decodeSampled(byte[] raw) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(raw, 0, raw.length, bounds);
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inSampleSize = 1;
        while (Math.max(bounds.outWidth, bounds.outHeight) / opts.inSampleSize > 1024) opts.inSampleSize *= 2;
        return BitmapFactory.decodeByteArray(raw, 0, raw.length, opts);
    }

    /** Trims the border of the background colour (taken at the top-left corner), then scales the longest side to size. */
    public static Bitmap cropToContent(Bitmap bitmap, int size) {
        if (bitmap == null) return null;
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int bg = bitmap.getPixel(0, 0);
        int left = w, top = h, right = -1, bottom = -1;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                if (bitmap.getPixel(x, y) != bg) {
                    if (x < left) left = x;
                    if (x > right) right = x;
                    if (y < top) top = y;
                    if (y > bottom) bottom = y;
                }
            }
        }
        Bitmap out = right < left ? bitmap : Bitmap.createBitmap(bitmap, left, top, right - left + 1, bottom - top + 1);
        int longest = Math.max(out.getWidth(), out.getHeight());
        if (longest == size || longest == 0) return out;
        float scale = (float) size / longest;
        return Bitmap.createScaledBitmap(out, Math.round(out.getWidth() * scale), Math.round(out.getHeight() * scale), true);
    }
}
