package app.ui;

import android.app.Activity;
import android.app.AlertDialog;

import com.alnoren.checker.R;

import org.json.JSONException;
import org.json.JSONObject;

public final class EmailVerifier implements InfoFetcher, ResultCallback {
    public final int mode;

    public final Activity activity;

    public final String email;

    public EmailVerifier(Activity activity, String email, int mode) {
        this.mode = mode;

        this.activity = activity;
        this.email = email;
    }

    @Override
    public final void onResult(ParsedResult result) {
        if (result.success && !result.verified) {
            String detail = result.detail;
            new AlertDialog.Builder(activity)
                    .setTitle(R.string.email_reminder_title)
                    .setMessage(detail.isEmpty()
                            ? activity.getString(R.string.email_reminder_message)
                            : activity.getString(R.string.email_reminder_unverified, detail))
                    .setCancelable(true)
                    .setPositiveButton(R.string.email_reminder_add_now,
                            new DialogClickListener(activity, detail, 0))
                    .setNegativeButton(R.string.email_reminder_later,
                            new DialogClickListener(activity, email, 1))
                    .show();
        }
    }

    @Override
    public final ParsedResult fetch() throws JSONException, LicenseException {
        switch (mode) {
            case 0:
                return UiUtils.fetchEmailStatus(activity, email);
            case 1:
                return UiUtils.callService(activity, 17,
                        new JSONObject().put(StringDecryptor.fog.decrypt(new byte[]{}, new byte[]{}), email));
            default:
                return UiUtils.fetchEmailStatus(activity, email);
        }
    }
}
