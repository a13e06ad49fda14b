/*
 * Routes the check screen's buttons to the owning ImeiCheckFragment, with one listener per button
 * distinguished by kind. Every click first needs a live activity and an attached fragment. Most
 * branches read shared fragment state rather than holding their own: the running flag, the result
 * sink and report, the export controller, and the service config.
 */
package app.ui;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.alnoren.checker.R;
import com.alnoren.checker.feature.home.MainActivity;

/**
 * Buttons of the check screen: 0 start / stop the batch, 1 clear the IMEI box, 2 save as (text or workbook),
 * 3 copy the results, 4 single check, 6 open the service link, 7 call the service number, 8 back.
 */
public final class FragmentClickListener implements View.OnClickListener {
    public final ImeiCheckFragment owner;
    public final int kind;

    public FragmentClickListener(ImeiCheckFragment owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        Activity activity = owner.getActivity();
        // Clicks that arrive after the fragment is detached are ignored, so no branch runs without
        // an activity.
        if (activity == null || !owner.isAttached()) return;
        switch (kind) {
            case 0:
                if (owner.state.running) {
                    // A stop that was already requested is not asked again. Otherwise a
                    // confirmation card is shown, and ConfirmAction kind 0 runs when the user
                    // confirms.
                    if (owner.controller.batch.stopped) return;
                    CardDialog dialog = CardDialog.createCard(R.drawable.ic_el_alert, 0, activity,
                            owner.getStringSafe(R.string.dyn_stop_dialog_title));
                    dialog.addDescription(owner.getStringSafe(R.string.dyn_stop_dialog_message));
                    dialog.setPositiveButton(owner.getStringSafe(R.string.dyn_stop_dialog_ok), R.drawable.ic_el_check,
                            new ConfirmAction(owner, null, null, 0));
                    dialog.show();
                } else {
                    owner.validateAndCheck();
                }
                return;
            case 1:
                // Only a MainActivity host with an IMEI box is cleared; any other host is left
                // alone.
                if (activity instanceof MainActivity && ((MainActivity) activity).imeiInput != null) {
                    ((MainActivity) activity).imeiInput.setText("");
                }
                return;
            case 2: {
                ScanHistory sink = owner.state.sink;
                // Saving needs at least one recorded entry or a report that is not blank;
                // otherwise a toast is shown.
                if (sink.entries.isEmpty() && owner.state.report.toString().trim().isEmpty()) {
                    Toast.makeText(activity, owner.getStringSafe(R.string.dyn_toast_no_results_to_save), Toast.LENGTH_SHORT).show();
                    return;
                }
                // One-element array shared by IntSink, which stores the chosen option, and
                // ExportIntentTask, which reads it on confirm. It starts at 0, the text option.
                int[] selection = {0};
                CardDialog dialog = CardDialog.createCard(R.drawable.ic_el_file_accent, 0, activity,
                        owner.getStringSafe(R.string.dyn_save_as_dialog_title));
                dialog.showOptions(new String[]{owner.getStringSafe(R.string.dyn_save_as_option_txt),
                                owner.getStringSafe(R.string.dyn_save_as_option_xlsx)},
                        new String[]{owner.getStringSafe(R.string.dyn_save_as_option_txt_sub),
                                owner.getStringSafe(R.string.dyn_save_as_option_xlsx_sub)},
                        null, null, 0, 0, new IntSink(0, selection));
                dialog.setPositiveButton(owner.getStringSafe(R.string.dyn_save_as_confirm), R.drawable.ic_el_check,
                        new ExportIntentTask(owner.exportController, selection, 1));
                dialog.show();
                return;
            }
            case 3: {
                ExportController export = owner.exportController;
                // While the export controller is building a report, copying is refused with a
                // toast.
                if (export.reportBusy) {
                    Toast.makeText(activity, owner.getStringSafe(R.string.dyn_toast_report_busy), Toast.LENGTH_SHORT).show();
                    return;
                }
                // The rendered report gets the app name appended and is copied with the app name
                // as clip label. The toast shows only if a clipboard was found.
                String text = ButtonFactory.appendAppName(activity, export.buildReportData().render());
                ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboard != null) {
                    clipboard.setPrimaryClip(ClipData.newPlainText(activity.getString(R.string.app_name), text));
                    Toast.makeText(activity, owner.getStringSafe(R.string.toast_copied), Toast.LENGTH_SHORT).show();
                }
                return;
            }
            case 6:
                // The link and the phone number are trimmed first. Any failure to start the
                // activity, such as no app handling the intent, is swallowed.
                try {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(owner.serviceConfig.endpointPath.trim())));
                } catch (Exception ignored) {
                }
                return;
            case 7:
                try {
                    activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + owner.serviceConfig.phone.trim())));
                } catch (Exception ignored) {
                }
                return;
            case 8:
                activity.onBackPressed();
                return;
            // Any kind without its own case, including 4, starts validation and checking.
            default:
                owner.validateAndCheck();
        }
    }
}
