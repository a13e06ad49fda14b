/*
 * Packs one of four jobs into a Runnable, chosen by taskType, and casts the loosely typed
 * arguments back in run. Type 0 writes an exported report through DocumentFiles and posts the
 * outcome to ExportActivity.mainHandler, and type 1 puts a loaded bitmap into an ImageView. The
 * default type fetches and formats a history list, then schedules a type 2 task on the UI thread,
 * which shows the text and records it in a shared array. The second constructor always builds a
 * type 0 task.
 */
package app.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alnoren.checker.R;

import java.util.ArrayList;

public final class UiTask implements Runnable {
    public final int taskType;
    public final Object arg1;
    public final Object arg2;
    public final String tag;
    public final Object arg3;
    public final Object arg4;

    /**
     * What each argument means depends on typ, because run casts arg1 to arg4 by branch; a
     * mismatched combination can fail with ClassCastException.
     */
    public UiTask(Object a1, Object a2, String tg, Object a3, Object a4, int typ) {
        this.taskType = typ;
        this.arg1 = a1;
        this.arg2 = a2;
        this.tag = tg;
        this.arg3 = a3;
        this.arg4 = a4;
    }

    public UiTask(ExportController a1, ReportBlock a2, Uri a3, String tg, String a4) {
        this.taskType = 0;
        this.arg1 = a1;
        this.arg2 = a2;
        this.arg3 = a3;
        this.tag = tg;
        this.arg4 = a4;
    }

    @Override
    public final void run() {
        switch (this.taskType) {
            case 0: {
                ExportController exportActivity = (ExportController) this.arg1;
                ReportBlock report = (ReportBlock) this.arg2;
                Uri uri = (Uri) this.arg3;
                String label = (String) this.arg4;
                Activity activity = exportActivity.activity;

                Exception error;
                // Any failure while formatting or writing is caught and passed to the handler as
                // error, where null means success; the label goes along with it.
                try {
                    String content = ButtonFactory.appendAppName(activity, report.render());
                    SafDocuments.writeDocumentPair(activity.getContentResolver(), uri,
                            SafDocuments.fileNameOr(this.tag, ExportController.FIRST_DECODED) + ExportController.SECOND_DECODED,
                            SafDocuments.fileNameOr(exportActivity.exportSource.name, ExportController.THIRD_DECODED),
                            content);
                    error = null;
                } catch (Exception e) {
                    error = e;
                }

                ExportController.mainHandler.post(new CheckScreenTask(exportActivity, error, label, 4));
                break;
            }
            case 1: {
                ResultViewBuilder builder = (ResultViewBuilder) this.arg1;
                ImageView view = (ImageView) this.arg2;
                Bitmap bitmap = (Bitmap) this.arg3;
                Runnable fallback = (Runnable) this.arg4;
                // The bitmap is applied only while the activity is open, the view still has a
                // parent and its tag still equals this task's tag, so a view reused for another
                // item is left alone. Once the bitmap is set, it replaces the tag, so this string
                // tag no longer matches that view. With no bitmap, the view is hidden and the
                // fallback runnable runs.
                if (!builder.activity.isFinishing() && view.getParent() != null) {
                    if (this.tag.equals(view.getTag())) {
                        if (bitmap != null) {
                            view.setImageBitmap(bitmap);
                            view.setTag(bitmap);
                        } else if (fallback != null) {
                            view.setVisibility(View.GONE);
                            fallback.run();
                        }
                    }
                }
                break;
            }
            case 2: {
                CopyAction copyAction = (CopyAction) this.arg1;
                String[] copyTarget = (String[]) this.arg2;
                TextView textView = (TextView) this.arg3;
                CharSequence content = (CharSequence) this.arg4;
                copyAction.getClass();
                // The one-element array works as an out parameter: it receives the text even when
                // the activity is finishing or the view is detached and nothing is shown.
                copyTarget[0] = this.tag;
                if (!((Activity) copyAction.activity).isFinishing()) {
                    if (textView.isAttachedToWindow()) {
                        textView.setTypeface(Typeface.MONOSPACE);
                        textView.setLineSpacing(UiHelper.dpToPx((Activity) copyAction.activity, 8), 1.0F);
                        textView.setText(content);
                    }
                }
                break;
            }
            default: {
                CopyAction action = (CopyAction) this.arg1;
                ScanRecord rec = (ScanRecord) this.arg2;
                String[] out = (String[]) this.arg3;
                TextView view = (TextView) this.arg4;
                try {
                    // The fetch runs on the calling thread, and results go to the UI thread. The
                    // full formatted text becomes the tag of the type 2 task, so copyTarget gets
                    // every entry while the view may show a shortened version.
                    ArrayList list = ApiClient.fetchSerialized((Activity) action.activity, rec.batch);
                    String text = ((OrderHistoryFormatter) action.formatter).formatBatch(this.tag, list);
                    String shown = text;
                    // Long histories only show the first 150 entries plus a note
                    if (list.size() > 150) {
                        StringBuilder sb = new StringBuilder();
                        sb.append(((OrderHistoryFormatter) action.formatter).formatBatch(this.tag, list.subList(0, 150)));
                        // The note carries the shown count and the full count, both formatted; 400
                        // entries, for example, show 150 followed by a note citing 150 and 400.
                        String note = ((Activity) action.activity).getString(R.string.history_preview_truncated_template, UiHelper.formatNumber(150L), UiHelper.formatNumber(list.size()));
                        sb.append(note);

                        shown = sb.toString();
                    }
                    SpannableStringBuilder spanned = TextFormatter.format((Activity) action.activity, shown, new ColorContrastHelper());
                    ((Activity) action.activity).runOnUiThread(new UiTask(action, out, text, view, spanned, 2));
                } catch (Exception e) {
                    ((Activity) action.activity).runOnUiThread(new TaskRunnable(action, e, view, 6));
                }
                break;
            }
        }
    }
}
