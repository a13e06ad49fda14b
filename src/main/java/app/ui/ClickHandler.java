package app.ui;

import android.view.View;
import android.widget.Toast;

import com.alnoren.checker.R;
import com.alnoren.checker.feature.dynamicservice.ClassificationResultsActivity;

import java.util.ArrayList;

/**
 * Action is fixed at construction: 0 copies a report to the clipboard, any other value closes the
 * activity.
 */
public final class ClickHandler implements View.OnClickListener {
    public final int action;

    public final ClassificationResultsActivity activity;

    public ClickHandler(ClassificationResultsActivity activity, int id) {
        this.action = id;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        int id = action;
        ClassificationResultsActivity activity = this.activity;

        switch (id) {

            case 0: {

                // A null filteredRows is treated as an empty list, so a report is still built.
                ArrayList filtered = activity.filteredRows != null
                        ? activity.filteredRows
                        : new ArrayList();

                ViewFactory formatter = new ViewFactory(activity);

                String report;
                // With no filter the full report is built; with one, a single section titled by
                // the filter and its row count.
                if (activity.categoryFilter == null) {
                    report = ReportBuilder.buildReport(filtered, formatter);
                } else {
                    report = ReportBuilder.buildSection(
                            activity.categoryFilter,
                            filtered.size(),
                            ShareText.joinSections(filtered),
                            formatter
                    );
                }

                // The copied text joins the built report with reportText, using a different joiner
                // for filtered and unfiltered cases.
                String clipboardValue = (activity.categoryFilter == null
                        ? ReportBuilder.joinNonEmpty(report, activity.reportText)
                        : ReportBuilder.joinSections(report, activity.reportText));

                byte[] encoded = {125, 64, -19, -98, 100, 95, 83, -10, 91, 127, -36};

                // decryption key
                byte[] encodedKey = {0, 0, 0, 0, 0, 0, 0, 0};

                String decoded = StringDecryptor.fog.decrypt(encoded, encodedKey);

                boolean copied = Api.copyToClipboard(
                        activity,
                        decoded,
                        clipboardValue
                );

                // The toast appears only when the clipboard call reports success; 0 is
                // Toast.LENGTH_SHORT.
                if (copied) {
                    Toast.makeText(
                            activity,
                            activity.getString(R.string.dyn_toast_category_report_copied),
                            0
                    ).show();
                }

                return;
            }

            default: {
                String key = ClassificationResultsActivity.EXTRA_SNAPSHOT_ID;
                activity.finish();
                return;
            }
        }
    }
}
