/*
 * Runs a delayed job for ImeiCheckFragment, chosen by mode. Mode 0 reads the IMEI text from
 * MainActivity, parses it into valid and invalid entries, and writes a cost line of count times
 * unit cost. Any other mode only clears the fragment's checking flag.
 */
package app.ui;

import android.app.Activity;

import com.alnoren.checker.R;
import com.alnoren.checker.feature.home.MainActivity;

// ImeiCheckFragment's delayed jobs: mode 0 refreshes the IMEI cost line (valid IMEIs x unit cost), other modes
// allow opening the results screen again (ResultLauncher).
public final class CostRefreshTask implements Runnable {
    public final int mode;
    public final ImeiCheckFragment owner;

    public CostRefreshTask(ImeiCheckFragment fragment, int mode) {
        this.mode = mode;
        this.owner = fragment;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                Activity activity = owner.getActivity();
                // Without a MainActivity host or a mainImei, the cost line is left unchanged.
                if (!(activity instanceof MainActivity) || owner.mainImei == null) {
                    StringDecryptor.fog.decrypt(new byte[]{}, new byte[]{});
                    return;
                }

                MainActivity host = (MainActivity) activity;
                String imeiText = CharsetMode.readText(host.imeiInput);
                int unitCost = owner.computeCost();
                // Empty input or a unit cost of zero or less clears the cost line instead of
                // showing zero.
                if (imeiText.isEmpty() || unitCost <= 0) {
                    StringDecryptor.fog.decrypt(new byte[]{}, new byte[]{});
                    host.setImeiCostText(null);
                    return;
                }

                // Only the valid entries are charged; the errors list only adds the invalid-count
                // suffix.
                ParseResult snapshot = DigitScanner.parse(
                    imeiText, owner.imeiFormat, owner.sourceLabel);
                int validCount = snapshot.valid.size();
                // For example, 3 valid IMEIs at 25 each give 75.
                int totalCost = validCount * unitCost;
                // The gold currency label is used when serviceConfig.limit is above zero,
                // otherwise the silver label.
                String currency = owner.getStringSafe(
                    owner.serviceConfig.limit > 0
                        ? R.string.currency_gold
                        : R.string.currency_silver);
                String costText = owner.getString(
                    R.string.imei_cost_line_template,
                    ImeiCheckFragment.formatNumber(validCount),
                    ImeiCheckFragment.formatNumber(unitCost),
                    ImeiCheckFragment.formatNumber(totalCost),
                    currency);

                int invalidCount = snapshot.errors.size();
                // The invalid suffix appears only when at least one entry failed to parse.
                if (invalidCount > 0) {
                    costText += owner.getString(
                        R.string.imei_cost_invalid_template,
                        ImeiCheckFragment.formatNumber(invalidCount));
                }
                host.setImeiCostText(costText);
                break;
            default:
                // Clearing checking allows the results screen to be opened again.
                owner.checking = false;
                break;
        }
    }
}
