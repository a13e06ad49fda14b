/*
 * Runnable whose taskId picks one of several jobs on a ResultFragment. Task 0 rebuilds the cost
 * hint for the IMEI input: in the fragment's own form field when it has a mainField, otherwise in
 * MainActivity's cost text. Task 1 expires the shared status after a minute and posts a task 3 to
 * every registered host's mainHandler. Task 2 runs a pending submit, task 3 only refreshes the
 * status, and any other id clears skipConfirm. All jobs read and write the owner's fields
 * directly.
 */
package app.ui;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.alnoren.checker.R;
import com.alnoren.checker.feature.home.MainActivity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class CostUpdateTask implements Runnable {
    public final int taskId;
    public final ResultFragment owner;

    public CostUpdateTask(ResultFragment owner, int taskId) {
        this.taskId = taskId;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (taskId) {
            case 0: {
                ResultFragment owner;
                owner = this.owner;
                if (owner.mainField != null) {
                    // Without the hint view, the form builder or an attached fragment there is
                    // nothing to update, so the task ends without changing anything.
                    if (owner.hintText == null || owner.formBuilder == null || !owner.isAttached()) {
                        break;
                    }
                    String trim = "";
                    EditText field = null;
                    // The input text is looked up in the form builder by the main field's name. A
                    // null name or a missing field leaves the text empty.
                    String name = owner.mainField.name;
                    if (name != null) {
                        field = (EditText) owner.formBuilder.fieldsByName.get(name);
                    }
                    if (field != null) {
                        trim = field.getText().toString();
                    }
                    int coins = owner.computeTotalCoins();
                    // The text is split into valid and blocking lists, and cost is charged per
                    // valid entry.
                    ServerInfo result = UiHelper.splitImeis(trim, owner.mainField.color);
                    int validCount = ((List) result.valid).size();
                    // A hint appears only with a positive per-item price and at least one valid or
                    // blocking entry. For example, 3 valid entries at 5 coins fill the template
                    // with 3, 5 and a total of 15, plus the currency name.
                    if (coins > 0 && (validCount != 0 || !((List) result.blocking).isEmpty())) {
                        String hint = owner.getString(R.string.imei_cost_line_template,
                                UiHelper.formatNumber(validCount),
                                UiHelper.formatNumber(coins),
                                UiHelper.formatNumber(validCount * coins),
                                owner.getCurrencyName());
                        // Blocking entries append a second sentence carrying their count.
                        if (!((List) result.blocking).isEmpty()) {
                            hint = hint + owner.getString(R.string.imei_cost_invalid_blocking_template,
                                    UiHelper.formatNumber(((List) result.blocking).size()));
                        }
                        owner.hintText.setText(hint);
                        owner.hintText.setVisibility(View.VISIBLE);
                        // Returning here skips the clearing below.
                        return;
                    }
                    // Otherwise the hint is emptied and set to GONE, so it takes no space in the
                    // layout.
                    owner.hintText.setText("");
                    owner.hintText.setVisibility(View.GONE);
                } else {
                    Activity activity = owner.getActivity();
                    // Without a mainField the hint lives on MainActivity, and it is updated only
                    // when the fragment has a mainFieldKey.
                    if (activity instanceof MainActivity && owner.mainFieldKey != null) {
                        MainActivity main = (MainActivity) activity;
                        String input = TextUtil.textOf(main.imeiInput);
                        int coins = owner.computeTotalCoins();
                        // An empty input or a non-positive price clears the activity's cost text
                        // by passing null.
                        if (input.isEmpty() || coins <= 0) {
                            Decryptor.fogger.decrypt(new byte[]{}, new byte[]{});
                            main.setImeiCostText(null);
                        } else {
                            // The input is split using the two lookup keys. Invalid entries here
                            // use a different suffix template from the blocking entries of the
                            // form path.
                            CheckPlan plan = InputParser.parseEntries(input, owner.mainLookupKeyA, owner.mainLookupKeyB);
                            int validCount = plan.valid.size();
                            String hint = owner.getString(R.string.imei_cost_line_template,
                                    UiHelper.formatNumber(validCount),
                                    UiHelper.formatNumber(coins),
                                    UiHelper.formatNumber(validCount * coins),
                                    owner.getCurrencyName());
                            if (!plan.invalid.isEmpty()) {
                                hint = hint + owner.getString(R.string.imei_cost_invalid_template,
                                        UiHelper.formatNumber(plan.invalid.size()));
                            }
                            main.setImeiCostText(hint);
                        }
                    } else {
                        Decryptor.fogger.decrypt(new byte[]{}, new byte[]{});
                    }
                }
                break;
            }
            case 1: {
                boolean cleared = false;
                // A status that has stayed active for a minute is cleared and every listener refreshes.
                synchronized (SharedStatus.class) {
                    // The check and the reset both run under the class lock, so only one run sees
                    // the status as active and clears it. 60000 ms is the one-minute limit,
                    // measured against the shared clock.
                    if (SharedStatus.active && SharedStatus.clock.getAsLong() - SharedStatus.activeSince >= 60000L) {
                        // Hosts are notified only if the text was non-empty before clearing.
                        cleared = !SharedStatus.statusText.isEmpty();
                        SharedStatus.statusText = "";
                        SharedStatus.active = false;
                    }
                }
                if (cleared) {
                    // Iterating the CopyOnWriteArrayList works on a snapshot, so hosts can
                    // register or leave during the loop without breaking it.
                    for (HostHolder holder : (CopyOnWriteArrayList<HostHolder>) SharedStatus.listeners) {
                        ResultFragment o = holder.host;
                        o.mainHandler.post(new CostUpdateTask(o, 3));
                    }
                }
                // The owner refreshes directly whether or not the status was cleared.
                owner.refreshStatus();
                break;
            }
            case 2: {
                // checkPending is cleared on both paths: here when the fragment is detached, and
                // after submit when it is attached.
                if (!owner.isAttached()) {
                    owner.checkPending = false;
                    break;
                }
                owner.submit();
                owner.checkPending = false;
                break;
            }
            case 3: {
                owner.refreshStatus();
                break;
            }
            default: {
                // Every id outside 0 to 3 resets skipConfirm.
                owner.skipConfirm = false;
                break;
            }
        }
    }
}
