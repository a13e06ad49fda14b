package app.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.alnoren.checker.R;
import com.alnoren.checker.feature.home.MainActivity;

public final class MenuActionTask implements Runnable {

    public final QrDecoder host;

    public MenuActionTask(QrDecoder host, int actionId) {
        this.actionId = actionId;
        this.host = host;
    }

    public final int actionId;

    @Override
    public void run() {
        MainActivity activity;
        switch (actionId) {
            case 0:
                activity = (MainActivity) host.matrix;
                activity.showFragment(new AccountFragment(), "account");
                break;
            case 1:
                activity = (MainActivity) host.matrix;
                activity.showFragment(new HistoryFragment(), "history");
                break;
            case 2:
                activity = (MainActivity) host.matrix;
                activity.showFragment(new OrdersFragment(), "orders");
                break;
            case 3:
                activity = (MainActivity) host.matrix;
                LayoutInflater inflater = activity.getLayoutInflater();
                View dialogView = inflater.inflate(R.layout.dialog_support, null);

                // Show the contact links without their URL scheme
                String waLogoText = UiUtils.whatsappLink(activity);
                if (waLogoText.startsWith("https://")) waLogoText = waLogoText.substring(8);
                else if (waLogoText.startsWith("http://")) waLogoText = waLogoText.substring(7);
                TextView tvWhatsappNumber = dialogView.findViewById(R.id.tvDialogWhatsappNumber);
                if (tvWhatsappNumber != null) tvWhatsappNumber.setText(waLogoText);

                String tgLogoText = UiUtils.telegramLink(activity);
                if (tgLogoText.startsWith("https://")) tgLogoText = tgLogoText.substring(8);
                else if (tgLogoText.startsWith("http://")) tgLogoText = tgLogoText.substring(7);
                TextView tvTelegramNumber = dialogView.findViewById(R.id.tvDialogTelegramNumber);
                if (tvTelegramNumber != null) tvTelegramNumber.setText(tgLogoText);

                Dialog dialog = new Dialog(activity);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(dialogView);
                Window window = dialog.getWindow();
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                window.setLayout((int) (activity.getResources().getDisplayMetrics().widthPixels * 0.9), ViewGroup.LayoutParams.WRAP_CONTENT);
                dialog.show();

                dialogView.findViewById(R.id.btnDialogWhatsapp).setOnClickListener(new ShareClickListener(activity, dialog, 0));
                dialogView.findViewById(R.id.btnDialogTelegram).setOnClickListener(new ShareClickListener(activity, dialog, 1));
                dialogView.findViewById(R.id.btnCopyWhatsapp).setOnClickListener(new ShareClickListener(activity, dialog, 2));
                dialogView.findViewById(R.id.btnCopyTelegram).setOnClickListener(new ShareClickListener(activity, dialog, 3));
                dialogView.findViewById(R.id.btnDialogClose).setOnClickListener(new DialogDismissListener(dialog, 1));
                break;

            default:
                final String[] langCodes = {LocaleHelper.DEFAULT_LANGUAGE, LocaleHelper.OTHER_LANGUAGE};
                String currentLang = LocaleHelper.getSavedLanguage((MainActivity) host.matrix);
                int currentIndex = 0;
                for (int i = 0; i < langCodes.length; i++) {
                    if (langCodes[i].equals(currentLang)) {
                        currentIndex = i;
                        break;
                    }
                }
                new AlertDialog.Builder((MainActivity) host.matrix)
                        .setTitle(((MainActivity) host.matrix).getString(R.string.dialog_choose_language_title))
                        .setSingleChoiceItems(new String[]{
                                ((MainActivity) host.matrix).getString(R.string.lang_name_arabic),
                                ((MainActivity) host.matrix).getString(R.string.lang_name_english)
                        }, currentIndex, new ChoiceClickHandler(host, langCodes, 0))
                        .setNegativeButton(((MainActivity) host.matrix).getString(R.string.btn_cancel), null)
                        .show();
                break;
        }
    }
}
