/*
 * Adds IMEI numbers to an EditText and starts reading IMEIs from a shared file. appendImeis
 * normalizes each candidate and skips any already in the field or repeated in the batch. It then
 * rewrites only the tail of the field's text, so earlier text is left in place, and reports the
 * outcome by toast. importFromUri accepts only content URIs and sets the shared importing flag
 * before it starts a TaskRunnable thread, so a second request while the flag is set does nothing.
 * queryFileName resolves a readable name for a URI.
 */
package app.ui;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.text.Editable;
import android.widget.EditText;
import android.widget.Toast;

import com.alnoren.checker.R;

import java.util.Collection;
import java.util.HashSet;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class ImeiFileImporter {
   /**
    * importFromUri sets this before starting a read; while it is true, further import requests
    * return without a message.
    */
   public static final AtomicBoolean importing = new AtomicBoolean(false);
   /**
    * MIME types for spreadsheet, HTML and plain-text files, plus the generic binary type.
    */
   public static final String[] mimeTypes = new String[]{
           "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
           "application/vnd.ms-excel",
           "application/octet-stream",
           "text/html",
           "text/plain"
   };

   /**
    * emptyMessage is a string resource id, shown when the collection is empty; nothing in the
    * field changes in that case.
    */
   public static void appendImeis(Activity activity, EditText input, Collection imeis, int emptyMessage) {
      if (imeis.isEmpty()) {
         Toast.makeText(activity, activity.getString(emptyMessage), Toast.LENGTH_LONG).show();
         return;
      }

      String current = input.getText().toString();
      if (current == null) {
         current = "";
      }

      ImportResult result;
      if (!imeis.isEmpty()) {
         // Normalized IMEIs already on the field's lines. Because add returns false for a repeat,
         // the same set also drops duplicates within the incoming collection.
         HashSet<String> known = new HashSet<>();
         for (String line : current.split("\n")) {
            String normalized = UiHelper.normalizeImei(UiHelper.extractDigits(line));
            if (!normalized.isEmpty()) {
               known.add(normalized);
            }
         }

         // Length of the current text without trailing whitespace
         int trimmedLength;
         // Walks back over trailing whitespace so new lines start right after the last real
         // character; for "123\n  " trimmedLength ends at 3.
         for (trimmedLength = current.length(); trimmedLength > 0; trimmedLength--) {
            char last = current.charAt(trimmedLength - 1);
            if (!Character.isWhitespace(last) && !Character.isSpaceChar(last)) {
               break;
            }
         }

         String trimmed = current.substring(0, trimmedLength);
         StringBuilder builder = new StringBuilder(trimmed);
         int added = 0;

         for (String imei : (Collection<String>)imeis) {
            if (imei == null) {
               imei = "";
            }

            String normalized = UiHelper.normalizeImei(UiHelper.extractDigits(imei));
            if (!normalized.isEmpty() && known.add(normalized)) {
               // A newline goes only between entries, so an empty or all-blank field gets no
               // leading newline.
               if (builder.length() > 0) {
                  builder.append('\n');
               }

               builder.append(normalized);
               ++added;
            }
         }

         // When nothing new was added, the field text stays as it was and start points at its end.
         if (added == 0) {
            result = new ImportResult(current, 0, current.length());
         } else {
            // start is the end of the trimmed text, the first position the new text differs from
            // the old one.
            result = new ImportResult(builder.toString(), added, trimmed.length());
         }
      } else {
         result = new ImportResult(current, 0, current.length());
      }

      // This also covers a collection whose items normalize to empty strings, not only true
      // duplicates.
      if (result.added == 0) {
         Toast.makeText(activity, activity.getString(R.string.toast_imei_import_all_present), Toast.LENGTH_LONG).show();
         return;
      }

      Editable editable = input.getText();
      // Only the range from start to the end is replaced. With "111\n" and the new IMEI "222",
      // start is 3 and the trailing "\n" becomes "\n222".
      editable.replace(result.start, editable.length(), ((String)result.text).substring(result.start));
      Toast.makeText(activity, activity.getString(R.string.toast_imei_imported_count, UiHelper.formatCount(result.added)), Toast.LENGTH_LONG).show();
   }

   public static void importFromUri(Activity activity, Uri uri, EditText input) {
      // A null URI or any scheme other than content, compared ignoring case, is rejected with a
      // toast.
      if (!(uri != null && "content".equalsIgnoreCase(uri.getScheme()))) {
         Toast.makeText(activity, activity.getString(R.string.share_unsupported_source), Toast.LENGTH_LONG).show();
         return;
      }

      // compareAndSet lets only one caller switch the flag from false to true; others return here.
      if (!importing.compareAndSet(false, true)) {
         return;
      }

      Toast.makeText(activity, activity.getString(R.string.toast_reading_imei_file), Toast.LENGTH_SHORT).show();
      (new Thread(new TaskRunnable(activity, uri, input, 8))).start();
   }

   /**
    * Uses the display name column from the content resolver. If the query throws or returns no
    * row, it falls back to the URI's last path segment, then to a string resource.
    */
   public static String queryFileName(Activity activity, Uri uri) {
      Cursor cursor = null;

      try {
         cursor = activity.getContentResolver().query(uri, new String[]{"_display_name"}, null, null, null);
         if (cursor != null && cursor.moveToFirst()) {
            return cursor.getString(0);
         }
      } catch (Exception e) {
         // fall back to the last path segment below
      } finally {
         if (cursor != null) {
            cursor.close();
         }
      }

      String lastPathSegment = uri.getLastPathSegment();
      return lastPathSegment == null ? activity.getString(R.string.dyn_label_file_fallback) : lastPathSegment;
   }
}
