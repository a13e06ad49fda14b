/*
 * Shows the account screen (name, email, silver and gold credit, license expiry, renewal prices
 * and a status line), reading every value from stored preferences. onCreateView binds the views
 * and wires the renew button, then calls refreshInfo to fill them and startLoader to fetch the
 * email state in the background. Renewals go through startRenewal on this fragment's own
 * single-thread executor, which onDestroy shuts down along with any open renew card. showPlans
 * fills a renew card with the stored plans and picks a default row. setStatus colours the status
 * line by whether its message counts as an error, as progress or as success.
 */
package app.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.alnoren.checker.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class AccountFragment extends Fragment {

    public TextView usernameView;
    public TextView emailView;
    public TextView silverCreditView;
    public TextView goldCreditView;
    public TextView expireView;
    public TextView statusView;
    public Button renewButton;

    /**
     * The renew card currently open, if any; onDestroy dismisses it and clears the field so no
     * dialog window outlives the fragment.
     */
    public CardDialog renewDialog;
    /**
     * Runs LoadTask renewals one at a time, so a second renewal waits behind the first instead of
     * running beside it; after onDestroy's shutdownNow it accepts no more tasks.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Handler bound to the main looper, so work posted through it runs on the UI thread.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Plan id of the most recent renewal, stored before its LoadTask is queued.
     */
    public int selectedPlanId;

    public TextView renewalPriceView;

    public TextView emailStateView;
    public Button emailButton;
    public int destroyCount;
    public static final int DEFAULT_INDEX = 0;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActivity();
        // attachToRoot is false because the fragment framework itself adds the returned view to
        // the container.
        View view = inflater.inflate(R.layout.fragment_account, container, false);

        usernameView = view.findViewById(R.id.tvAccUsername);
        emailView = view.findViewById(R.id.tvAccEmail);
        silverCreditView = view.findViewById(R.id.tvAccSilver);
        goldCreditView = view.findViewById(R.id.tvAccGold);
        expireView = view.findViewById(R.id.tvAccExpire);
        statusView = view.findViewById(R.id.tvAccStatus);
        renewalPriceView = view.findViewById(R.id.tvRenewalPrice);
        renewButton = view.findViewById(R.id.btnRenew);
        // Any lookup may give null when the layout lacks that id, so the listener is only attached
        // when the button exists; refreshInfo and setStatus guard every view the same way.
        if (renewButton != null) {
            renewButton.setOnClickListener(new RenewClickListener(this, 0));
        }

        emailStateView = view.findViewById(R.id.tvAccEmailState);
        emailButton = view.findViewById(R.id.btnAccEmail);

        UiHelper.applyFonts(view);
        // Both calls come after every field is bound, because refreshInfo writes into those fields
        // and startLoader returns at once while emailStateView is still null.
        refreshInfo();
        startLoader();

        return view;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        destroyCount++;
        if (renewDialog != null) {
            renewDialog.dismiss();
            renewDialog = null;
        }
        // shutdownNow interrupts a renewal that is running and drops queued ones; a later
        // startRenewal on this instance would be rejected by the executor with
        // RejectedExecutionException.
        executor.shutdownNow();
    }

    /**
     * Rebuilds every view from stored values and can be called again at any time to redraw; it
     * does nothing while the fragment has no activity, since every read needs a context.
     */
    public final void refreshInfo() {
        Activity activity = getActivity();
        if (activity == null) return;

        String username = CheckPrefs.readFallbackValue(activity);
        // A missing email comes back as the empty default, which the email view replaces with the
        // not-added text.
        String email = CheckPrefs.readString(activity, Decryptor.fogger.decrypt(new byte[]{}, new byte[]{}), "");
        int silver = CheckPrefs.readIntValue(activity);
        int gold = CheckPrefs.readIntCounter(activity);
        LicenseState license = LicenseState.load(activity);

        // A username with no characters is replaced by a fixed label rather than shown blank.
        if (usernameView != null) {
            usernameView.setText(username.isEmpty()
                    ? Decryptor.fogger.decrypt(new byte[]{}, new byte[]{}) : username);
        }
        if (emailView != null) {
            emailView.setText(email.isEmpty() ? getString(R.string.value_not_added) : email);
        }
        if (silverCreditView != null) {
            silverCreditView.setText(
                    getString(R.string.silver_credit_template, UiHelper.formatAmount(silver)));
        }
        if (goldCreditView != null) {
            goldCreditView.setText(
                    getString(R.string.gold_credit_template, UiHelper.formatAmount(gold)));
        }
        if (expireView != null) {
            int days = license.remainingDays;
            // The position of the status from ExpiryUtils.statusFor picks the text: 0 expired, 1
            // grace period, 2 expires today, 3 warning, anything higher the normal days-left text.
            // For example, ordinal 3 with 5 days gives the warning template filled with 5.
            // Reordering that enum would change which text appears.
            int ordinal = ExpiryUtils.statusFor(license.mode, days).ordinal();
            String text;
            switch (ordinal) {
                case 0:
                    text = getString(R.string.status_expired);
                    break;
                case 1:
                    text = getString(R.string.status_grace_period, days);
                    break;
                case 2:
                    text = getString(R.string.status_expires_today);
                    break;
                case 3:
                    text = getString(R.string.status_days_left_warning, days);
                    break;
                default:
                    text = getString(R.string.status_days_left_ok, days);
                    break;
            }
            expireView.setText(text);
        }

        // 动态样式
        if (silverCreditView != null) {
            // Styling runs on texts that have already been set, reading each one back; styling
            // first and setting the text afterwards would lose the styling.
            silverCreditView.setText(UiHelper.styleText(silverCreditView.getText()));
        }
        if (goldCreditView != null) {
            goldCreditView.setText(UiHelper.styleText(goldCreditView.getText()));
        }
        if (renewButton != null) {
            renewButton.setText(UiHelper.styleText(renewButton.getText()));
        }
        if (expireView != null && getActivity() != null) {
            getActivity();
            int days = license.remainingDays;
            // The same ordinal sets the colour: 0 and 1 give red with an alert icon, 2 and 3 amber
            // with an alert icon, anything higher green with a check icon.
            int ordinal = ExpiryUtils.statusFor(license.mode, days).ordinal();
            int accent;
            int iconRes;
            switch (ordinal) {
                case 0:
                case 1:
                    accent = 0xFFF87171;
                    iconRes = R.drawable.ic_el_alert;
                    break;
                case 2:
                case 3:
                    accent = 0xFFFFC84A;
                    iconRes = R.drawable.ic_el_alert;
                    break;
                default:
                    accent = 0xFF3CDA8B;
                    iconRes = R.drawable.ic_el_check;
                    break;
            }
            expireView.setText(UiHelper.styleText(expireView.getText()));
            expireView.setTextColor(accent);
            UiHelper.setStatusIcon(expireView, iconRes, accent, 14, 6);
        }

        // 续费说明
        if (renewalPriceView != null) {
            // The price list appears only when gold is above zero; zero or negative gold shows the
            // no-balance message in red instead.
            if (gold > 0) {
                StringBuilder sb = new StringBuilder(
                        getString(R.string.renewal_balance_template,
                                UiHelper.formatAmount(gold)));
                sb.append(Decryptor.fogger.decrypt(new byte[]{}, new byte[]{}));
                String planJson = CheckPrefs.readActivityValue(activity);
                // Plans come from stored JSON; when parsing yields no entries, an unavailable note
                // replaces the list.
                ArrayList<ConfigEntry> plans = ConfigEntry.parseList(planJson);
                if (plans.isEmpty()) {
                    sb.append(Decryptor.fogger.decrypt(new byte[]{}, new byte[]{}));
                    sb.append(getString(R.string.renew_plans_unavailable_short));
                } else {
                    // Each plan is written as its display name, '=', and its price, where the
                    // price is the plan's priority field formatted as an amount.
                    for (ConfigEntry p : plans) {
                        sb.append(Decryptor.fogger.decrypt(new byte[]{}, new byte[]{}))
                                .append(p.displayName)
                                .append('=')
                                .append(UiHelper.formatAmount(p.priority))
                                .append(Decryptor.fogger.decrypt(new byte[]{}, new byte[]{}));
                    }
                }
                renewalPriceView.setText(UiHelper.styleText(sb.toString()));
                getActivity();
                renewalPriceView.setTextColor(0xFFFFC84A);
            } else {
                renewalPriceView.setText(UiHelper.styleText(
                        getString(R.string.no_gold_balance_message)));
                getActivity();
                renewalPriceView.setTextColor(0xFFF87171);
            }
        }

        // The renew button is made visible whatever the balance is.
        if (renewButton != null) {
            renewButton.setVisibility(View.VISIBLE);
        }

        // The status line is only touched while it is hidden, so a message already on screen, such
        // as one from a running renewal, is kept; if a cached result exists for the stored
        // username, the unresolved-renewal notice is shown.
        if (statusView != null && statusView.getVisibility() != View.VISIBLE) {
            if (ResultCache.loadCachedResult(
                    activity, CheckPrefs.readFallbackValue(activity)) != null) {
                setStatus(getString(R.string.status_renew_unresolved));
            }
        }
    }

    // A gold/silver amount as the account screen and the renew card show it.
    public static String formatNumber(int value) {
        return UiHelper.formatNumber(value);
    }

    /**
     * Chains a CheckRequestTask, an EmailStateCallback that reports back to this fragment, and a
     * StateRefreshTask wrapped in a PendingRequest into one DispatchTask, which runs on
     * EmailDialogs.executor rather than on this fragment's executor field.
     */
    public final void startLoader() {
        Activity activity = getActivity();
        if (activity == null || emailStateView == null) return;

        CheckRequestTask task = new CheckRequestTask(activity, 0);
        EmailStateCallback callback = new EmailStateCallback(this, activity);
        StateRefreshTask first = new StateRefreshTask(this, 0);
        PendingRequest pending = new PendingRequest(first);
        DispatchTask worker = new DispatchTask(task, activity, callback, pending, 1);
        EmailDialogs.executor.execute(worker);
    }

    /**
     * preferredPlanId is a one-element holder read at index 0; LogRowUpdater receives the same
     * array object, so a change made through it is seen by both.
     */
    public final void showPlans(
            int gold, CardDialog dialog,
            List<ConfigEntry> plans, String[] preferredPlanId) {
        int count = plans.size();
        // With no plans the button row is removed and its field cleared, value slots 0 and 2 are
        // overwritten, and the unavailable message is shown.
        if (count == 0) {
            if (dialog.buttonRow != null) {
                dialog.container.removeView(dialog.buttonRow);
                dialog.buttonRow = null;
            }
            dialog.setValueText(0x00, Decryptor.fogger.decrypt(new byte[]{}, new byte[]{}));
            dialog.setValueText(2, Decryptor.fogger.decrypt(new byte[]{}, new byte[]{}));
            String message = getString(R.string.renew_plans_unavailable);
            if (dialog.messageView != null) {
                dialog.messageView.setText(message);
            }
            dialog.setLoading(true);
            return;
        }

        String[] names = new String[count];
        String[] descriptions = new String[count];
        String[] details = new String[count];
        String[] trailings = new String[count];
        int before = -1;
        int after = -1;
        // Fills four parallel arrays, so that slot i of each describes plan i in the card.
        for (int i = 0; i < count; i++) {
            ConfigEntry plan = plans.get(i);
            names[i] = plan.displayName;

            StringBuilder sb = new StringBuilder();
            // The description joins the days and included-checks parts, adding the separator only
            // when both are present; a plan with neither gets an empty description.
            if (plan.digits > 0) {
                sb.append(getString(R.string.plan_days_template, UiHelper.formatAmount(plan.digits)));
            }
            if (plan.maxLength > 0) {
                if (sb.length() > 0) {
                    sb.append(Decryptor.fogger.decrypt(new byte[]{}, new byte[]{}));
                }
                sb.append(getString(R.string.plan_includes_checks_template,
                        UiHelper.formatAmount(plan.maxLength)));
            }
            descriptions[i] = sb.toString();
            details[i] = plan.description;
            trailings[i] = UiHelper.formatAmount(plan.priority);
            // before ends up as the first plan whose price fits within gold, and after as the
            // first plan whose name equals the preferred id.
            if (before < 0 && plan.priority <= gold) before = i;
            if (after < 0 && plan.name.equals(preferredPlanId[0x00])) after = i;
        }
        // The preferred plan wins, then the first affordable one, then row 0. For example, prices
        // 500, 200, 100 with gold 250 and no preferred match give before = 1 and select row 1;
        // with gold 50 before stays -1 and Math.max picks 0.
        int index = after >= 0 ? after : Math.max(0x00, before);

        String warning = getString(R.string.renew_insufficient);
        if (dialog.messageView != null) {
            dialog.messageView.setText(warning);
        }
        dialog.showOptions(
                names, descriptions, details, trailings,
                R.drawable.ic_el_coin_gold, index, new LogRowUpdater(gold, dialog, plans, preferredPlanId)
        );
    }

    public final void startRenewal(int planId, String account, String captchaKey) {
        Activity activity = getActivity();
        if (activity == null) return;

        selectedPlanId = planId;
        // The button is disabled first, so a second tap cannot queue another renewal; nothing in
        // this method enables it again.
        if (renewButton != null) renewButton.setEnabled(false);

        Context ctx = activity.getApplicationContext();
        // The task is given the application context, which stays valid after the activity is gone,
        // because the task may finish after the fragment is destroyed.
        executor.execute(new LoadTask(this, ctx, account, planId, captchaKey));
    }

    public final void setStatus(String message) {
        if (statusView == null) return;
        // An empty message hides the line and any other message shows it; the text is set before
        // the activity check, so a detached fragment still updates the text but skips the
        // colouring.
        statusView.setVisibility(message.isEmpty() ? View.GONE : View.VISIBLE);
        statusView.setText(message);
        if (getActivity() == null) return;
        getActivity();

        // A message counts as an error when it starts with a fixed prefix or equals the
        // connection-error text, and as progress when it equals one of three in-progress texts;
        // error is tested first, so it wins over progress.
        boolean error = message.startsWith(Decryptor.fogger.decrypt(new byte[]{}, new byte[]{}))
                || message.equals(getString(R.string.error_connection_status));
        boolean progress = message.equals(getString(R.string.status_renewing))
                || message.equals(getString(R.string.status_renew_checking_previous))
                || message.equals(getString(R.string.status_renew_unresolved));
        int accent;
        if (error) accent = 0xFFF87171;
        else if (progress) accent = 0xFFFFC84A;
        else accent = 0xFF3CDA8B;

        int iconRes;
        if (error) iconRes = R.drawable.ic_el_alert;
        else if (progress) iconRes = R.drawable.ic_el_hourglass;
        else iconRes = R.drawable.ic_el_check;

        statusView.setText(UiHelper.styleText(message));
        statusView.setTextColor(accent);
        // The background uses the accent colour at 12% alpha, with 14 passed as the corner radius.
        statusView.setBackground(UiHelper.roundedBackground(getActivity(),
                UiHelper.withAlpha(accent, 0.12f), 14));
        UiHelper.setStatusIcon(statusView, iconRes, accent, 16, 8);
    }
}
