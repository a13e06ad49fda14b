/*
 * Reacts to a checkbox toggle inside a VisibilityRules group. When a box is checked, it unchecks
 * the other checked boxes that share its non-blank choice group, then reapplies the group's rules.
 * It then adds up the scores of every checked FieldSpec that has one and stores the sum as the
 * fragment's price multiplier. It reschedules the fragment's refresh and rewrites the first action
 * button's label and icon from the scaled limit or request code.
 */
package app.ui;

import android.os.Build;
import android.view.Gravity;
import android.widget.Button;
import android.widget.CompoundButton;

import com.alnoren.checker.R;

import java.util.List;
import java.util.Map;

public final class CheckBoxChangeListener implements CompoundButton.OnCheckedChangeListener {

    public final VisibilityRules group;
    public final String key;

    public CheckBoxChangeListener(VisibilityRules group, String key) {
        this.group = group;
        this.key = key;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        VisibilityRules sg = group;
        Map cb = sg.labels;
        // Unchecking siblings below calls this listener again with isChecked false, so those
        // nested calls skip this block and only run apply and the scoring; enabled stays true for
        // the length of the sibling pass.
        if (isChecked && !sg.enabled) {
            String currentGroup = "";
            // Takes the choice group of the first FieldSpec whose name equals key; if none
            // matches, currentGroup stays empty and no sibling is unchecked.
            for (FieldSpec e : (List<FieldSpec>) sg.rules) {
                if (key.equals(e.name)) {
                    currentGroup = e.choiceGroup;
                    break;
                }
            }
            // Uncheck the other options that share this option's group
            if (currentGroup != null && !currentGroup.trim().isEmpty()) {
                sg.enabled = true;
                for (FieldSpec e : (List<FieldSpec>) sg.rules) {
                    if (!key.equals(e.name) && currentGroup.equals(e.choiceGroup)) {
                        CompoundButton other = (CompoundButton) cb.get(e.name);
                        if (other != null && other.isChecked()) {
                            other.setChecked(false);
                        }
                    }
                }
                // Reset only after every sibling is handled, so a later check can start its own
                // exclusion pass.
                sg.enabled = false;
            }
        }
        sg.apply();
        // Scoring needs state to reach the fragment and rules to read scores; without either, only
        // apply has run.
        if (sg.state == null || sg.rules == null) return;
        // Example: checked boxes scored 0.5 and 0.25 plus an unchecked box scored 1.0 give a
        // multiplier of 0.75; unchecked or unscored entries add nothing.
        double multiplier = 0;
        boolean anyScore = false;
        for (FieldSpec e : (List<FieldSpec>) sg.rules) {
            if (e.score == null) continue;
            anyScore = true;
            CompoundButton box = (CompoundButton) cb.get(e.name);
            if (box != null && box.isChecked()) {
                multiplier += e.score.doubleValue();
            }
        }
        // With no scored FieldSpec at all, the fragment's multiplier and button are left untouched
        // rather than set to 0.
        if (!anyScore) return;
        ImeiCheckFragment frag = sg.state.fragment;
        frag.priceMultiplier = multiplier;
        // Removing before posting means rapid toggles produce a single refresh, 300 ms after the
        // last toggle.
        frag.mainHandler.removeCallbacks(frag.refreshRunnable);
        frag.mainHandler.postDelayed(frag.refreshRunnable, 300);
        // In view-only batch mode the label shows the unscaled value, while priceMultiplier still
        // holds the sum.
        double displayMultiplier = frag.viewOnlyBatch ? 1.0 : multiplier;
        ResultViews cc = frag.cardPanel;
        if (cc == null || cc.actionButtonA == null) return;
        String btnText;
        // limit takes precedence over requestCode; for example, limit 40 with multiplier 0.75
        // shows Math.round(30.0), which is 30.
        if (frag.serviceConfig.limit > 0) {
            btnText = frag.serviceConfig.actionLabel + StringDecryptor.fog.decrypt(new byte[]{}, new byte[]{}) + Math.round(frag.serviceConfig.limit * displayMultiplier) + StringDecryptor.fog.decrypt(new byte[]{}, new byte[]{});
            cc.actionButtonA.setText(btnText);
        } else if (frag.serviceConfig.requestCode > 0) {
            btnText = frag.serviceConfig.actionLabel + StringDecryptor.fog.decrypt(new byte[]{}, new byte[]{}) + Math.round(frag.serviceConfig.requestCode * displayMultiplier) + StringDecryptor.fog.decrypt(new byte[]{}, new byte[]{});
            cc.actionButtonA.setText(btnText);
        }
        if (frag.serviceConfig.limit > 0 || frag.serviceConfig.requestCode > 0) {
            String rawText = cc.actionButtonA.getText().toString();
            rawText = rawText.replace(StringDecryptor.fog.decrypt(new byte[]{}, new byte[]{}), "").replace(StringDecryptor.fog.decrypt(new byte[]{}, new byte[]{}), "");
            cc.actionButtonA.setText(rawText);
            // Gold coin when the value came from limit, silver when it came from requestCode.
            UiHelper.setCompoundDrawable(frag.cardPanel.actionButtonA, frag.serviceConfig.limit > 0 ? R.drawable.ic_el_coin_gold : R.drawable.ic_el_coin_silver, 0, 14, 6);
            int dp10 = UiHelper.dp(frag.cardPanel.actionButtonA.getContext(), 10);
            frag.cardPanel.actionButtonA.setPadding(dp10, 0, dp10, 0);
        }
        Button actionBtn = frag.cardPanel.actionButtonA;
        actionBtn.setMaxLines(1);
        actionBtn.setSingleLine(true);
        actionBtn.setEllipsize(null);
        actionBtn.setGravity(Gravity.CENTER);
        // API 26 and later get uniform text sizing; older versions get a fixed 12 sp size.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationHelper.setUniformTextSize(actionBtn);
        } else {
            actionBtn.setTextSize(12);
        }
    }
}
