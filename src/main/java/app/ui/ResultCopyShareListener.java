/*
 * Handles the copy and share buttons of a check result. Both paths build the same text from the
 * controller's label: lines are cleaned, a section is stripped, and the app name is added. Copy
 * puts that text on the clipboard and shows a toast. Share sends the result item's name and the
 * text to a system chooser.
 */
package app.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.github.megatronking.stringfog.xor.StringFogImpl;
import com.alnoren.checker.R;

public final class ResultCopyShareListener implements View.OnClickListener {
    /**
     * Fixed at construction. Only 0 copies, so every other value shares, not just 1.
     */
    public final int action; // 0 = copy, anything else = share
    public final Activity activity;
    public final ActionHandler holder;

    public ResultCopyShareListener(Activity activity, ActionHandler holder, int action) {
        this.action = action;
        this.activity = activity;
        this.holder = holder;
    }

    @Override
    public final void onClick(View v) {
        int action = this.action;
        Activity activity = this.activity;
        ActionHandler holder = this.holder;

        if (action == 0) {
            CheckResultController vm = (CheckResultController) holder.result;
            String text = ShareText.cleanLines(vm.uiState.label);
            text = ShareButtons.withAppName(activity, ShareText.stripSection(text));
            // The toast appears only when the clipboard helper reports success, so a failed copy
            // gives no feedback.
            if (UiHelper.copyToClipboard(activity, ShareButtons.clipLabel, text)) {
                Toast.makeText(activity, activity.getString(R.string.toast_copied), Toast.LENGTH_SHORT).show();
            }
        } else {
            CheckResultController vm = (CheckResultController) holder.result;
            String text = ShareText.stripSection(ShareText.cleanLines(vm.uiState.label));
            text = ShareButtons.withAppName(activity, text);
            // Text the helper judges too large is refused with a long toast before any intent is
            // built, so the chooser never opens for it.
            if (UiHelper.isTooLarge(text)) {
                Toast.makeText(activity, activity.getString(R.string.toast_text_too_large_share), Toast.LENGTH_LONG).show();
                return;
            }
            StringFogImpl fog = LoadImeiFromPreferences.fog;

            Intent intent = new Intent(fog.decrypt(new byte[]{}, new byte[]{}));
            intent.setType(ShareButtons.mimeType);

            // The result item's name and the prepared text go in as two extras, under keys that
            // fog yields at run time.
            intent.putExtra(fog.decrypt(new byte[]{}, new byte[]{}), vm.item.name);
            intent.putExtra(fog.decrypt(new byte[]{}, new byte[]{}), text);

            activity.startActivity(Intent.createChooser(intent,
                    activity.getString(R.string.dyn_share_chooser_title)));
        }
    }
}
