/*
 * Handles a click in one of several ways, chosen by mode, and casts target to a different type for
 * each one. Mode 0 opens the renewal dialog of an AccountFragment. Mode 1 clears a StatsPanel
 * filter. Mode 2 sends a MainActivity back to the services home. Mode 3 writes a report or asks
 * for a report folder. Mode 4 hides a QrDecoder's views. Mode 5 empties a SearchBar. Any other
 * mode runs target as a Runnable. Mode and target are fixed at construction, so a wrong pairing
 * only fails with a ClassCastException when the view is clicked.
 */
package app.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.alnoren.checker.R;
import com.alnoren.checker.feature.home.MainActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class SingleTargetClickListener implements View.OnClickListener {

    /**
     * Chooses the switch branch in onClick. Any value outside 0–5 falls to the default branch,
     * which needs target to be a Runnable.
     */
    public final int mode;
    public final Object target;

    public SingleTargetClickListener(Object target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public void onClick(View v) {
        switch (mode) {
            case 0: {
                ConfigEntry item;
                // A detached fragment has no activity, and then the click does nothing.
                AccountFragment f = (AccountFragment) target;
                final Activity activity = f.getActivity();
                if (activity == null) {
                    break;
                }

                // When a result is cached for the stored label, the click offers a retry of that
                // result instead of opening a new renewal dialog.
                final ServerInfo cached = ResultCache.loadCachedResult(activity, PrefsStore.getStoredLabel(activity));
                if (cached != null) {
                    // Any open renewal dialog is closed first, and destroyCount is advanced here
                    // just as on the fresh path, where its new value is passed to PlanCheckTask as
                    // a token.
                    if (f.renewDialog != null) f.renewDialog.dismiss();
                    f.destroyCount++;
                    final ArrayList<ConfigEntry> panels = ConfigEntry.parseList(PrefsStore.getRawValue(activity));
                    // planId is compared with each entry's name, and the first match supplies the
                    // display name. If planId is null, nothing matches, or displayName is empty,
                    // the raw planId is used in the message.
                    String currentLabel = (String) cached.planId;
                    String target = currentLabel;
                    item = null;
                    if (currentLabel != null) {
                        Iterator<ConfigEntry> iterator = panels.iterator();
                        while (true) {
                            if (!iterator.hasNext()) {
                                break;
                            }
                            ConfigEntry candidate = iterator.next();
                            if (target.equals(candidate.name)) {
                                item = candidate;
                                break;
                            }
                        }
                    }
                    if (item != null && item.displayName != null && !item.displayName.isEmpty()) {
                        target = item.displayName;
                    }

                    // In the retry dialog, the cancel button runs EmailStateCallback and the
                    // positive button runs ExportIntentTask with the cached result.
                    CardDialog retryDialog = CardDialog.createCard(
                            R.drawable.ic_el_coin_gold,
                            0,
                            activity,
                            f.getString(R.string.renew_retry_title));
                    retryDialog.addMessage(
                            f.getString(
                                    R.string.renew_retry_message_template,
                                    target,
                                    UiHelper.formatAmount(cached.amount)));
                    retryDialog.addDescription(f.getString(R.string.renew_retry_discard_note));
                    String discardLabel = f.getString(R.string.renew_retry_discard);
                    EmailStateCallback discardAction = new EmailStateCallback(f, activity);
                    retryDialog.cancelLabel = discardLabel;
                    retryDialog.cancelCallback = discardAction;
                    retryDialog.setPositiveButton(
                            f.getString(R.string.renew_retry_ok),
                            R.drawable.ic_el_check,
                            new ExportIntentTask(f, cached, 0));
                    retryDialog.show();
                    // The dialog is kept on the fragment so that the next click can dismiss it
                    // before opening another.
                    f.renewDialog = retryDialog;
                    break;
                }

                if (f.renewDialog != null) f.renewDialog.dismiss();
                // The incremented count becomes this dialog's token, which is handed to the
                // background PlanCheckTask.
                int token = ++f.destroyCount;
                final ArrayList<ConfigEntry> panels = ConfigEntry.parseList(PrefsStore.getRawValue(activity));
                // These one-element arrays hold the balance, the plan list and the selected plan.
                // The same arrays go to showPlans, RenewalTask and PlanCheckTask, so any of them
                // can replace a value that the others then read.
                final int[] currentPrice = {PrefsStore.getStoredInt(activity)};
                final List<ConfigEntry>[] currentPanels = new List[]{panels};
                final String[] selectedPanel = new String[]{""};
                CardDialog dialog = CardDialog.createCard(
                        R.drawable.ic_el_coin_gold,
                        0,
                        activity,
                        f.getString(R.string.renew_dialog_title));
                // The price row and the after-purchase row start with a fixed decrypted text, and
                // the balance row shows the stored value.
                dialog.addRow(
                        f.getString(R.string.renew_row_price),
                        StringDecryptor.fog.decrypt(new byte[0], new byte[0]),
                        true,
                        R.drawable.ic_el_coin_gold);
                dialog.addRow(
                        f.getString(R.string.renew_row_balance),
                        UiHelper.formatAmount(currentPrice[0]),
                        false,
                        0);
                dialog.addRow(
                        f.getString(R.string.renew_row_after),
                        StringDecryptor.fog.decrypt(new byte[0], new byte[0]),
                        false,
                        0);
                // The placeholder status, the note and the insufficient-balance error are added
                // before showPlans lists the plans against the current balance.
                dialog.addStatus(f.getString(R.string.fetching_price_placeholder));
                dialog.addDescription(f.getString(R.string.renew_confirm_note));
                dialog.addError(f.getString(R.string.renew_insufficient));
                f.showPlans(currentPrice[0], dialog, currentPanels[0], selectedPanel);
                // The confirm button is locked before the dialog is shown, and
                // updatePositiveButton applies that lock to the button.
                dialog.locked = true;
                dialog.updatePositiveButton();
                dialog.setConfirmAction(
                        f.getString(R.string.renew_confirm_ok),
                        R.drawable.ic_el_check,
                        new RenewalTask(f, currentPanels, selectedPanel));
                dialog.show();
                f.renewDialog = dialog;
                // PlanCheckTask gets the application context, the token, the dialog and all three
                // holders, and it runs on the fragment's executor.
                final Context worker = activity.getApplicationContext();
                PlanCheckTask refreshTask = new PlanCheckTask(f, worker, token, dialog, currentPanels, selectedPanel, currentPrice);
                f.executor.execute(refreshTask);
                break;
            }
            case 1: {
                StatsPanel p = (StatsPanel) target;
                // Convert anchor bottom center to screen coords
                int[] loc = new int[2];
                v.getLocationOnScreen(loc);
                int cx = loc[0] + v.getWidth() / 2;
                int cy = loc[1] + v.getHeight();
                // The filter is set to null and applied again before the panel is refreshed and
                // the hint is placed at the anchor.
                p.data.filter = null;
                p.dimens.applyFilter();

                p.refresh();
                p.showHint(new int[]{cx, cy});
                break;
            }
            case 2: {
                Activity activity = (Activity) target;
                // A click in any other activity is ignored.
                if (activity instanceof MainActivity) {
                    ((MainActivity) activity).showServicesHome();
                }
                break;
            }
            case 3: {
                CheckResultController c = (CheckResultController) target;
                // When uiState.failed is set, a report is written into the folder whose URI is
                // stored in exportState.error. Otherwise the user is asked to choose a folder.
                if (c.uiState.failed) {
                    ImeiCheckFragment checkFragment = (ImeiCheckFragment) c.lifecycle;
                    ExportController exportController = checkFragment.exportController;
                    CheckRunState validationState = exportController.exportState;
                    ImeiCheckFragment fragment = (ImeiCheckFragment) exportController.host;
                    // Nothing happens once the fragment is detached. A report that is already
                    // running gets a toast, and no second one starts.
                    if (!fragment.isAttached()) {
                        break;
                    }
                    if (exportController.reportBusy) {
                        Toast.makeText(exportController.activity, exportController.getString(R.string.dyn_toast_report_busy), Toast.LENGTH_SHORT).show();
                        break;
                    }

                    Uri treeUri;
                    // Each failure shows its own message and stops the click: a folder that can no
                    // longer be accessed, a SecurityException, or any other parse or access error.
                    try {
                        treeUri = Uri.parse(validationState.error);
                        if (!SafDocuments.canAccessTree(exportController.activity.getContentResolver(), treeUri)) {
                            exportController.showMessage(exportController.getString(R.string.dyn_error_save_folder_expired));
                            break;
                        }
                    } catch (SecurityException e) {
                        exportController.showMessage(exportController.getString(R.string.dyn_error_no_folder_access));
                        break;
                    } catch (Exception e) {
                        exportController.showMessage(exportController.getString(R.string.dyn_error_save_folder_invalid));
                        break;
                    }

                    // When summary is null or empty, the batch name is a fixed decrypted prefix
                    // followed by the current time in milliseconds.
                    String batchName = validationState.summary != null && !validationState.summary.isEmpty()
                            ? validationState.summary
                            : StringDecryptor.fog.decrypt(new byte[0], new byte[0]) + System.currentTimeMillis();
                    // The document name is the same stored string that was parsed as the tree URI.
                    String documentName = validationState.error;
                    ReportBlock reportData = exportController.buildReportData();
                    // The report data is built and checked for size on this thread, before the
                    // UiTask that writes it runs on the shared ExportController executor.
                    exportController.warnIfLarge(reportData);

                    UiTask task = new UiTask(exportController, reportData, treeUri, batchName, documentName);
                    ExportController.executor.execute(task);
                } else {
                    Fragment fragment = (ImeiCheckFragment) c.lifecycle;
                    if (fragment.getActivity() instanceof MainActivity) {
                        // The folder the user picks comes back to the activity under request code
                        // 4001.
                        Activity activity = (MainActivity) fragment.getActivity();
                        // Let the user pick a folder to save reports into
                        activity.startActivityForResult(new Intent("android.intent.action.OPEN_DOCUMENT_TREE"), 4001);
                    }
                }
                break;
            }
            case 4: {
                ((QrDecoder) target).hideViews();
                break;
            }
            case 5: {
                SearchBar bar = (SearchBar) target;
                // The text is cleared and the keyboard hidden. getSystemService may return null,
                // and then the hide is skipped.
                bar.input.setText("");
                InputMethodManager inputMethodManager =
                        (InputMethodManager) bar.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (inputMethodManager != null) {
                    inputMethodManager.hideSoftInputFromWindow(bar.input.getWindowToken(), 0);
                }
                break;
            }
            // This branch is taken for every mode other than 0 through 5.
            default: {
                ((Runnable) target).run();
                break;
            }
        }
    }
}
