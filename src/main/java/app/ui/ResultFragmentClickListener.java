/*
 * Dispatches the result screen's buttons by action code. Code 0 submits a check, or asks how to
 * stop one that is running. Code 1 clears the IMEI input, and code 2 offers a save-as choice
 * between text and spreadsheet. Code 3 runs the report export on the session executor, and any
 * other code submits. Where a dialog offers options, a one-element int array is shared: IntSink
 * writes the chosen index into it and CardConfirmCallback reads it on confirm.
 */
package app.ui;

import android.app.Activity;
import android.view.View;
import android.widget.Toast;

import com.alnoren.checker.R;
import com.alnoren.checker.feature.home.MainActivity;

public final class ResultFragmentClickListener implements View.OnClickListener {
    public final int action;
    public final ResultFragment owner;

    public ResultFragmentClickListener(ResultFragment owner, int action) {
        this.action = action;
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0: {
                // While a batch runs, the button acts as stop; otherwise it submits.
                if (owner.uiState.running) {
                    ScanController control = owner.batchController;
                    Activity activity = control.activity;
                    // No dialog is shown when the activity is missing or finishing, or after the
                    // controller has been cancelled.
                    if (activity == null || activity.isFinishing() || control.cancelled) {
                        break;
                    }
                    // If a stop was already requested and the batch has items, the user picks
                    // between following and cancelling. Otherwise a plain confirm dialog stops
                    // through ControlTask mode 0.
                    if (control.stopRequested && !control.batch.items.isEmpty()) {
                        // Index 0, the follow option, is preselected; CardConfirmCallback mode 1
                        // acts on whatever index the sink has written by confirm time.
                        int[] selection = new int[]{0};
                        CardDialog dialog = CardDialog.createCard(R.drawable.ic_el_alert, 0, activity, control.getStringSafe(R.string.dyn_stop_or_cancel_title));
                        IntSink sink = new IntSink(0, selection);
                        dialog.showOptions(new String[]{
                                control.getStringSafe(R.string.dyn_stop_choice_follow),
                                control.getStringSafe(R.string.dyn_stop_choice_cancel)
                        }, null, new String[]{
                                control.getStringSafe(R.string.dyn_stop_choice_follow_desc),
                                control.getStringSafe(R.string.dyn_stop_choice_cancel_desc)
                        }, null, 0, 0, sink);
                        dialog.cancelLabel = control.getStringSafe(R.string.dyn_cancel_dialog_back);
                        dialog.cancelCallback = null;
                        dialog.setConfirmAction(control.getStringSafe(R.string.dyn_stop_choice_ok), R.drawable.ic_el_check,
                                new CardConfirmCallback(control, selection, 1));
                        dialog.show();
                    } else {
                        CardDialog dialog = CardDialog.createCard(R.drawable.ic_el_alert, 0, activity, control.getStringSafe(R.string.dyn_stop_dialog_title));
                        dialog.addDescription(control.getStringSafe(R.string.dyn_stop_dialog_message));
                        dialog.setConfirmAction(control.getStringSafe(R.string.dyn_stop_dialog_ok), R.drawable.ic_el_check,
                                new ControlTask(control, 0));
                        dialog.show();
                    }
                } else {
                    owner.submit();
                }
                break;
            }
            case 1: {
                if (owner.getActivity() instanceof MainActivity) {
                    ((MainActivity) owner.getActivity()).imeiInput.setText("");
                }
                break;
            }
            case 2: {
                SessionManager controller = owner.chargeController;
                // The attach check is made on the controller's session fragment, not on owner; a
                // detached session makes the button do nothing.
                ResultFragment o = (ResultFragment) controller.session;
                if (o.isAttached()) {
                    // Without stored results only a short toast appears and no dialog opens.
                    if (!controller.resultStore.hasResults) {
                        Toast.makeText(controller.activity, controller.getStringRes(R.string.dyn_toast_no_results_to_save), Toast.LENGTH_SHORT).show();
                    } else {
                        // The text option, index 0, is preselected; CardConfirmCallback mode 3
                        // receives the final selection.
                        int[] selection = new int[]{0};
                        CardDialog dialog = CardDialog.createCard(R.drawable.ic_el_file_accent, 0, controller.activity, controller.getStringRes(R.string.dyn_save_as_dialog_title));
                        IntSink sink = new IntSink(1, selection);
                        dialog.showOptions(new String[]{
                                controller.getStringRes(R.string.dyn_save_as_option_txt),
                                controller.getStringRes(R.string.dyn_save_as_option_xlsx)
                        }, new String[]{
                                controller.getStringRes(R.string.dyn_save_as_option_txt_sub),
                                controller.getStringRes(R.string.dyn_save_as_option_xlsx_sub)
                        }, null, null, 0, 0, sink);
                        dialog.setConfirmAction(controller.getStringRes(R.string.dyn_save_as_confirm), R.drawable.ic_el_check,
                                new CardConfirmCallback(controller, selection, 3));
                        dialog.show();
                    }
                }
                break;
            }
            case 3: {
                // A missing activity ends the click before the controller is touched.
                if (owner.getActivity() == null) {
                    break;
                }
                SessionManager controller = owner.chargeController;
                QueryCallback callback = new QueryCallback(owner);
                if (!((ResultFragment) controller.session).isAttached()) {
                    break;
                }
                // While a report is already being built a second request only toasts. Otherwise
                // the export request is built, passed to warnIfLarge, and handed to TaskRunnable
                // mode 2 on the shared executor with a QueryCallback for the owner.
                if (controller.reportBusy) {
                    Toast.makeText(controller.activity, controller.getStringRes(R.string.dyn_toast_report_busy), Toast.LENGTH_SHORT).show();
                } else {
                    ImeiReport request = controller.buildExportRequest();
                    controller.warnIfLarge(request);
                    TaskRunnable task = new TaskRunnable(controller, request, callback, 2);
                    SessionManager.executor.execute(task);
                }
                break;
            }
            // Codes outside 0 to 3 behave exactly like submitting.
            default: {
                owner.submit();
                break;
            }
        }
    }
}
