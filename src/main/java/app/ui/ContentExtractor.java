/*
 * Reads IMEIs from a content URI into a fresh ImeiBatch list and reports a size-limit failure as
 * FileTooLargeException.
 */
package app.ui;

import android.content.ContentResolver;
import android.net.Uri;

import java.util.ArrayList;

/** The ImeiFileImporter path's name for ImeiFilter.readImeis. */
public final class ContentExtractor {
    public static ImeiBatch readTable(ContentResolver resolver, Uri uri, String fileName) throws Exception {
        try {
            return new ImeiBatch(new ArrayList(ImeiFilter.readImeis(resolver, uri, fileName).imeis));
        } catch (SizeLimitException e) {
            // Converts the megabyte limit to bytes, for example 10 MB becomes 10485760.
            throw new FileTooLargeException(e.megabytes * 1048576);
        }
    }
}
