/*
 * A click handler bound to one dialog button, chosen by action. It opens or copies either a
 * WhatsApp link or a Telegram link through UiUtils and UiHelper, shows feedback, and always
 * dismisses the dialog.
 */
package app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.view.View;
import android.widget.Toast;

import com.alnoren.checker.R;
import com.alnoren.checker.feature.home.MainActivity;

// Opens or copies the WhatsApp and Telegram contact links, then closes the dialog.
public final class ShareClickListener implements View.OnClickListener {
    /**
     * 0 opens WhatsApp, 1 opens Telegram, 2 copies the WhatsApp link, and any other value copies
     * the Telegram link.
     */
    public final int action;

    public final Activity activity;

    public final Dialog dialog;

    public ShareClickListener(MainActivity activity, Dialog dialog, int action) {
        this.action = action;
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        String link;
        ClipboardManager clipboard;
        switch (action) {
            case 0:
                link = UiUtils.getWhatsAppNumber(activity);
                UiHelper.openUrlOrToast(activity,
                        !link.startsWith("https://") && !link.startsWith("http://") ? "https://wa.me/".concat(link) : link,
                        activity.getString(R.string.toast_whatsapp_open_failed));
                dialog.dismiss();
                break;
            case 1:
                UiHelper.openUrlOrToast(activity, UiUtils.getTelegramLink(activity), activity.getString(R.string.toast_telegram_open_failed));
                dialog.dismiss();
                break;
            case 2:
                link = UiUtils.getWhatsAppNumber(activity);
                if (!link.startsWith("https://") && !link.startsWith("http://")) {
                    link = "https://wa.me/".concat(link);
                }
                // "clipboard" is the clipboard service name. If no manager is returned, nothing is
                // copied, but the toast still reports success.
                clipboard = (ClipboardManager) activity.getSystemService("clipboard");
                if (clipboard != null) {
                    clipboard.setPrimaryClip(ClipData.newPlainText("whatsapp", link));
                }
                Toast.makeText(activity, activity.getString(R.string.toast_whatsapp_copied), Toast.LENGTH_SHORT).show();
                dialog.dismiss();
                break;
            default:
                // Unlike the WhatsApp value, the Telegram link is copied unchanged, with no prefix
                // added.
                link = UiUtils.getTelegramLink(activity);
                clipboard = (ClipboardManager) activity.getSystemService("clipboard");
                if (clipboard != null) {
                    clipboard.setPrimaryClip(ClipData.newPlainText("telegram", link));
                }
                Toast.makeText(activity, activity.getString(R.string.toast_telegram_copied), Toast.LENGTH_SHORT).show();
                dialog.dismiss();
        }
    }
}
