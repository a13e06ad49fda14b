/*
 * Handles the buttons of a share dialog by action code: 0 opens the WhatsApp link, 1 opens the
 * Telegram link, 2 copies the WhatsApp link, and any other value copies the Telegram link. Links
 * come from UiUtils, opening goes through UiHelper.openLink, and a toast reports a failed open or
 * a finished copy. Every branch dismisses the dialog, whether or not its action succeeded.
 */
package app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.alnoren.checker.R;
import com.alnoren.checker.feature.home.MainActivity;

public final class ShareOptionClickListener implements View.OnClickListener {
    /**
     * Values outside 0–2 fall to the Telegram-copy branch.
     */
    public final int action;
    public final Activity activity;
    public final Dialog dialog;

    /**
     * Takes a MainActivity but stores it as a plain Activity, which is all the branches use.
     */
    public ShareOptionClickListener(MainActivity activity, Dialog dialog, int action) {
        this.action = action;
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        int action = this.action;
        Dialog dialog = this.dialog;
        Activity activity = this.activity;
        switch (action) {
            case 0: {
                String whatsappUrl = UiUtils.getWhatsappLink(activity);
                String whatsAppFailToast = activity.getString(R.string.toast_whatsapp_open_failed);
                // openLink reports success as a boolean, and only a false result shows the failure
                // toast.
                if (!UiHelper.openLink(activity, whatsappUrl))
                    Toast.makeText(activity, whatsAppFailToast, Toast.LENGTH_SHORT).show();
                dialog.dismiss();
                break;
            }
            case 1: {
                String telegramUrl = UiUtils.getTelegramLink(activity);
                String telegramFailToast = activity.getString(R.string.toast_telegram_open_failed);
                if (!UiHelper.openLink(activity, telegramUrl))
                    Toast.makeText(activity, telegramFailToast, Toast.LENGTH_SHORT).show();
                dialog.dismiss();
                break;
            }
            case 2: {
                String whatsappUrl = UiUtils.getWhatsappLink(activity);
                ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                // The copy is skipped when no clipboard service is returned; the copied toast
                // below is shown in either case.
                if (cm != null) cm.setPrimaryClip(ClipData.newPlainText("whatsapp", whatsappUrl));
                String copyWaToast = activity.getString(R.string.toast_whatsapp_copied);
                Toast.makeText(activity, copyWaToast, Toast.LENGTH_SHORT).show();
                dialog.dismiss();
                break;
            }
            default: {
                String tgUrl = UiUtils.getTelegramLink(activity);
                ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                if (cm != null) cm.setPrimaryClip(ClipData.newPlainText("telegram", tgUrl));
                String copyTgToast = activity.getString(R.string.toast_telegram_copied);
                Toast.makeText(activity, copyTgToast, Toast.LENGTH_SHORT).show();
                dialog.dismiss();
                break;
            }
        }
    }
}
