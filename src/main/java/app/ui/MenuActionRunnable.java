/*
 * Menu actions for the MainActivity held in owner.matrix, chosen by kind. Kinds 0 to 2 show a new
 * account, history or orders fragment under a matching tag. Kind 3 builds the support dialog from
 * UiUtils contact links and wires its buttons to ShareOptionClickListener kinds 0 to 3 and a close
 * listener. Any other kind opens a single-choice language dialog whose picks go to
 * LanguageChoiceListener kind 0 with the same owner and code array.
 */
package app.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.alnoren.checker.R;
import com.alnoren.checker.feature.home.MainActivity;

public final class MenuActionRunnable implements Runnable {

    public final int  kind;
    /**
     * Its matrix field must hold a MainActivity; every branch casts it.
     */
    public final MatrixReader owner;

    public MenuActionRunnable(MatrixReader owner, int kind) {
        this.kind  = kind;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                MainActivity activity = (MainActivity) owner.matrix;
                activity.showFragment(new AccountFragment(), "account");
                break;
            }
            case 1: {
                MainActivity activity = (MainActivity) owner.matrix;
                activity.showFragment(new HistoryFragment(), "history");
                break;
            }
            case 2: {
                MainActivity activity = (MainActivity) owner.matrix;
                activity.showFragment(new OrdersFragment(), "orders");
                break;
            }
            case 3: {
                MatrixReader holder = owner;
                MainActivity activity = (MainActivity) holder.matrix;

                View dv = activity.getLayoutInflater().inflate(R.layout.dialog_support, null);

                String dynamicNames = UiUtils.getWhatsappLink(activity);
                if (dynamicNames.startsWith("https://")) {
                    dynamicNames = dynamicNames.substring(8);
                } else if (dynamicNames.startsWith("http://")) {
                    dynamicNames = dynamicNames.substring(7);
                }
                TextView tvWa = (TextView) dv.findViewById(R.id.tvDialogWhatsappNumber);
                // A missing label view is skipped instead of failing, so the layout may omit it.
                if (tvWa != null) tvWa.setText(dynamicNames);

                String dynamicTelegram = UiUtils.getTelegramLink(activity);
                if (dynamicTelegram.startsWith("https://")) {
                    dynamicTelegram = dynamicTelegram.substring(8);
                } else if (dynamicTelegram.startsWith("http://")) {
                    dynamicTelegram = dynamicTelegram.substring(7);
                }
                TextView tvTg = (TextView) dv.findViewById(R.id.tvDialogTelegramNumber);
                if (tvTg != null) tvTg.setText(dynamicTelegram);

                Dialog dlg = new Dialog(activity);
                // Must come before setContentView, since Android rejects window features requested
                // after content is set.
                dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dlg.setContentView(dv);
                dlg.getWindow().setBackgroundDrawable(
                        new ColorDrawable(Color.TRANSPARENT));
                // 90% عرض الشاشة
                int w = (int)(activity.getResources()
                        .getDisplayMetrics().widthPixels * 0.9);
                // On a 1080-pixel-wide screen the width is (int)(1080 * 0.9) = 972 pixels; the
                // height follows the content.
                dlg.getWindow().setLayout(w, ViewGroup.LayoutParams.WRAP_CONTENT);
                dlg.show();

                // Each share listener gets the activity and this same dialog instance.
                dv.findViewById(R.id.btnDialogWhatsapp).setOnClickListener(
                        new ShareOptionClickListener(activity, dlg, 0));
                dv.findViewById(R.id.btnDialogTelegram).setOnClickListener(
                        new ShareOptionClickListener(activity, dlg, 1));
                dv.findViewById(R.id.btnCopyWhatsapp).setOnClickListener(
                new ShareOptionClickListener(activity, dlg, 2));
                dv.findViewById(R.id.btnCopyTelegram).setOnClickListener(
                new ShareOptionClickListener(activity, dlg, 3));
                // The close button gets DialogDismissListener kind 1 with this dialog.
                dv.findViewById(R.id.btnDialogClose).setOnClickListener(
                        new DialogDismissListener(dlg, 1));
                break;
            }
            default: {
                MatrixReader holder2 = owner;
                MainActivity act     = (MainActivity) holder2.matrix;
                String[] codes  = {
                    "",
                    ""
                };
                String[] names  = {
                    act.getString(R.string.lang_name_arabic),
                    act.getString(R.string.lang_name_english)
                };
                // تحديد الخيار الحالي
                int checked = 0;
                String curr = LocaleHelper.getSavedLanguage(act);
                // checked starts at 0, so when no code equals the saved language the first entry
                // is preselected; the loop stops at the first match.
                for (int ii = 0; ii < codes.length; ii++) {
                    if (codes[ii].equals(curr)) { checked = ii; break; }
                }
                new AlertDialog.Builder(act)
                        .setTitle(act.getString(R.string.dialog_choose_language_title))
                        .setSingleChoiceItems(names, checked, new LanguageChoiceListener(holder2, codes, 0))
                        .setNegativeButton(act.getString(R.string.btn_cancel), null)
                        .show();
                break;
            }
        }
    }
}
