package app.ui;

import android.view.View;
import android.widget.Toast;

import com.alnoren.checker.R;
import com.alnoren.checker.feature.dynamicservice.ClassificationResultsActivity;

import java.util.ArrayList;

public final class ReportClickListener implements View.OnClickListener {

    public final int action;
    public final ClassificationResultsActivity activity;

    public ReportClickListener(ClassificationResultsActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        switch (action) {
            case 0:
                ArrayList<Integer> idx = activity.filteredEntries;
                if (idx == null) idx = new ArrayList<>();
                ViewFactory classifier = new ViewFactory(activity);
                String header = activity.categoryFilter;
                String report = (header == null)
                        ? ResultFormatter2.formatResults(idx, classifier)
                        : ResultFormatter2.formatGroup(header, idx.size(), ResultFormatter.formatAll(idx), classifier);
                String extra = activity.categoryFilter == null
                        ? ResultFormatter2.joinNonEmpty(report, activity.reportText)
                        : ResultFormatter2.joinReversed(report, activity.reportText);
                if (UiHelper.copyToClipboard(activity, Decryptor.fogger.decrypt(new byte[]{}, new byte[]{}), extra)) {
                    Toast.makeText(activity, activity.getString(R.string.dyn_toast_category_report_copied), Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                activity.finish();
                break;
        }
    }
}
