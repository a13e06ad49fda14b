/*
 * One click listener serves several screens: the kind given at construction picks a branch in
 * onClick, and the payload is cast to the object that branch works on. Kind 0 opens a retry card
 * or a renewal card on an AccountFragment, and kind 1 resets a StatsPanel filter. Kind 2 opens the
 * services home, and kind 3 exports a report or asks for a save folder. Kind 4 hides reader views,
 * kind 5 clears a search bar, and any other kind runs the payload as a Runnable.
 */
package app.ui;

import android.app.Activity;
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

public final class RenewClickListener implements View.OnClickListener {
    /**
     * Selects the onClick branch; the payload must have the type that branch casts to, or the
     * click throws ClassCastException.
     */
    public final int kind;
    public final Object payload;

    public RenewClickListener(Object payload, int kind) {
        this.kind = kind;
        this.payload = payload;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int action = this.kind;
        Object target = this.payload;
        switch (action) {
            case 0:
                AccountFragment renewFragment = (AccountFragment) target;
                Activity activity = renewFragment.getActivity();
                if (activity != null) {
                    // When a cached ServerInfo exists, the click shows a retry card for it. A null
                    // result falls through to the renewal card and background price check below.
                    ServerInfo serverInfo = ResultCache.loadCachedResult(activity, CheckPrefs.readFallbackValue(activity));
                    if (serverInfo != null) {
                        CardDialog cardDialog = renewFragment.renewDialog;
                        if (cardDialog != null) {
                            cardDialog.dismiss();
                        }
                        // Both branches bump this counter each time they open a card.
                        renewFragment.destroyCount++;
                        ArrayList planList = ConfigEntry.parseList(CheckPrefs.readActivityValue(activity));
                        String planName = (String) serverInfo.planId;
                        ConfigEntry match = null;
                        // The shown plan name defaults to the raw planId. The first ConfigEntry
                        // whose name equals it supplies a display name, which is used only when it
                        // is non-empty.
                        if (planName != null) {
                            Iterator it = planList.iterator();
                            while (it.hasNext()) {
                                ConfigEntry planItem = (ConfigEntry) it.next();
                                if (planName.equals(planItem.name)) {
                                    match = planItem;
                                    break;
                                }
                            }
                        }
                        if (match != null) {
                            String displayName = match.displayName;
                            if (displayName != null && !displayName.isEmpty()) {
                                planName = displayName;
                            }
                        }
                        CardDialog retryCard = CardDialog.createCard(R.drawable.ic_el_coin_gold, 0, activity, renewFragment.getString(R.string.renew_retry_title));
                        retryCard.addDescription(renewFragment.getString(R.string.renew_retry_message_template, planName, UiHelper.formatAmount(serverInfo.amount)));
                        retryCard.addHint(renewFragment.getString(R.string.renew_retry_discard_note));
                        String string = renewFragment.getString(R.string.renew_retry_discard);
                        EmailStateCallback emailStateCallback = new EmailStateCallback(renewFragment, activity);
                        // Discarding goes through EmailStateCallback, and confirming goes through
                        // CardConfirmCallback with the cached ServerInfo.
                        retryCard.cancelLabel = string;
                        retryCard.cancelCallback = emailStateCallback;
                        retryCard.setConfirmAction(renewFragment.getString(R.string.renew_retry_ok), R.drawable.ic_el_check, new CardConfirmCallback(renewFragment, serverInfo, 0));
                        retryCard.show();
                        // Kept so the next click can dismiss it before opening another card.
                        renewFragment.renewDialog = retryCard;
                        return;
                    }
                    CardDialog previousCard = renewFragment.renewDialog;
                    if (previousCard != null) {
                        previousCard.dismiss();
                    }
                    // The incremented count becomes this click's attempt number and is handed to
                    // PlanCheckTask.
                    int attempt = renewFragment.destroyCount + 1;
                    renewFragment.destroyCount = attempt;
                    ArrayList plans = ConfigEntry.parseList(CheckPrefs.readActivityValue(activity));
                    // These single-element arrays are shared by reference between showPlans,
                    // RenewalTask and PlanCheckTask, so a value one of them writes into a slot is
                    // seen by the others.
                    int[] balance = {CheckPrefs.readIntCounter(activity)};
                    List[] planLists = {plans};
                    String[] selection = {""};
                    CardDialog renewCard = CardDialog.createCard(R.drawable.ic_el_coin_gold, 0, activity, renewFragment.getString(R.string.renew_dialog_title));
                    // The price row and the after-balance row start with text from Decryptor; only
                    // the balance row is filled from stored data here.
                    renewCard.addValueRow(renewFragment.getString(R.string.renew_row_price), Decryptor.fogger.decrypt(new byte[]{}, new byte[]{}), true, R.drawable.ic_el_coin_gold);
                    renewCard.addValueRow(renewFragment.getString(R.string.renew_row_balance), UiHelper.formatAmount(balance[0]), false, 0);
                    renewCard.addValueRow(renewFragment.getString(R.string.renew_row_after), Decryptor.fogger.decrypt(new byte[]{}, new byte[]{}), false, 0);
                    renewCard.addStatusMessage(renewFragment.getString(R.string.fetching_price_placeholder));
                    renewCard.addHint(renewFragment.getString(R.string.renew_confirm_note));
                    renewCard.addWarning(renewFragment.getString(R.string.renew_insufficient));
                    renewFragment.showPlans(balance[0], renewCard, planLists[0], selection);
                    // The busy flag is set and the confirm state refreshed before show(), so the
                    // card is first displayed with busy already true.
                    renewCard.busy = true;
                    renewCard.refreshConfirmState();
                    renewCard.setConfirmAction(renewFragment.getString(R.string.renew_confirm_ok), R.drawable.ic_el_check, new RenewalTask(renewFragment, planLists, selection));
                    renewCard.show();
                    renewFragment.renewDialog = renewCard;
                    // The background task gets the application context rather than the activity,
                    // together with the card and the shared arrays.
                    Context applicationContext = activity.getApplicationContext();
                    PlanCheckTask planCheckTask = new PlanCheckTask(renewFragment, applicationContext, attempt, renewCard, planLists, selection, balance);
                    renewFragment.executor.execute(planCheckTask);
                    return;
                }
                return;
            case 1:
                StatsPanel statBar = (StatsPanel) target;
                // The anchor is the bottom centre of the clicked view in screen coordinates; a
                // view at (100, 200) that is 40 wide and 30 high gives (120, 230).
                int[] anchor = new int[2];
                int[] location = new int[2];
                view.getLocationOnScreen(location);
                anchor[0] = view.getWidth() / 2 + location[0];
                anchor[1] = view.getHeight() + location[1];
                statBar.data.filter = null;
                statBar.dimens.applyFilter();
                statBar.refresh();
                statBar.showHint(anchor);
                return;
            case 2:
                Activity currentActivity = (Activity) target;
                // For any other activity type the click does nothing.
                if (currentActivity instanceof MainActivity) {
                    ((MainActivity) currentActivity).showServicesHome();
                    return;
                }
                return;
            case 3:
                CheckResultController resultPanel = (CheckResultController) target;
                // A true failed flag takes the export path; otherwise the click asks the user to
                // choose a save folder.
                boolean finished = resultPanel.uiState.failed;
                Object host = resultPanel.lifecycle;
                if (finished) {
                    ExportController exportController = ((ImeiCheckFragment) host).exportController;
                    CheckRunState checkLog = exportController.exportState;
                    // Nothing happens if the host fragment is no longer attached.
                    if (((ImeiCheckFragment) exportController.host).isAttached()) {
                        boolean reportBusy = exportController.reportBusy;
                        Context context = exportController.activity;
                        // Only one report runs at a time: while reportBusy is set, a short toast
                        // (duration 0 is Toast.LENGTH_SHORT) is shown and the click returns.
                        if (reportBusy) {
                            Toast.makeText(context, exportController.getString(R.string.dyn_toast_report_busy), 0).show();
                            return;
                        }
                        Uri uri;
                        try {
                            // The saved folder is the string in exportState.error, parsed as a
                            // tree URI. A lost tree permission, a SecurityException and any other
                            // failure each show their own message and stop the export.
                            uri = Uri.parse(checkLog.error);
                            if (!SafDocuments.canAccessTree(context.getContentResolver(), uri)) {
                                exportController.showMessage(exportController.getString(R.string.dyn_error_save_folder_expired));
                                return;
                            }
                        } catch (SecurityException e) {
                            exportController.showMessage(exportController.getString(R.string.dyn_error_no_folder_access));
                            return;
                        } catch (Exception e) {
                            exportController.showMessage(exportController.getString(R.string.dyn_error_save_folder_invalid));
                            return;
                        }
                        String detail = checkLog.summary;
                        // A null or empty summary falls back to a prefix from Decryptor followed
                        // by the current time in milliseconds.
                        String reportName = detail != null && !detail.isEmpty() ? checkLog.summary : Decryptor.fogger.decrypt(new byte[]{}, new byte[]{}) + System.currentTimeMillis();
                        String folder = checkLog.error;
                        ReportBlock request = exportController.buildReportData();
                        // The report data is built and size-checked on this thread before UiTask
                        // runs it on the static executor.
                        exportController.warnIfLarge(request);
                        UiTask exportTask = new UiTask(exportController, request, uri, reportName, folder);
                        ExportController.executor.execute(exportTask);
                        return;
                    }
                    return;
                }
                ImeiCheckFragment resultFragment = (ImeiCheckFragment) host;
                if (resultFragment.getActivity() instanceof MainActivity) {
                    // Let the user pick the folder that reports are saved to.
                    Activity mainActivity = (MainActivity) resultFragment.getActivity();
                    // The chosen tree comes back to MainActivity's onActivityResult under request
                    // code 4001.
                    mainActivity.startActivityForResult(new Intent("android.intent.action.OPEN_DOCUMENT_TREE"), 4001);
                    return;
                }
                return;
            case 4:
                ((MatrixReader) target).hideViews();
                return;
            case 5:
                SearchBar searchBar = (SearchBar) target;
                searchBar.input.setText("");
                // getSystemService may return null, so the keyboard is hidden only when the
                // manager exists; the text is cleared in either case.
                InputMethodManager inputMethodManager = (InputMethodManager) searchBar.getContext().getSystemService("input_method");
                if (inputMethodManager != null) {
                    inputMethodManager.hideSoftInputFromWindow(searchBar.input.getWindowToken(), 0);
                    return;
                }
                return;
            // Any kind outside 0 to 5 treats the payload as a Runnable and runs it directly inside
            // the click handler.
            default:
                ((Runnable) target).run();
                return;
        }
    }
}
