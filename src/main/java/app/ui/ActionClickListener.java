/*
 * Handles clicks on a result panel's action buttons: action code 0 copies the panel's text to the
 * clipboard, and any other code sends it to a share chooser. Both paths build the same text from
 * the panel state's title, cleaned and header-stripped by ResultFormatter and then ended with the
 * app name by ButtonFactory, so copied and shared text match.
 */
package app.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.github.megatronking.stringfog.xor.StringFogImpl;
import com.alnoren.checker.R;

/**
 * The holder's target is cast to ResultPanel without a check, so a holder pointing at any other
 * type makes onClick throw ClassCastException.
 */
public final class ActionClickListener implements View.OnClickListener {
    public final int action; public final Activity activity; public final ResultCallback holder;

    public ActionClickListener(Activity activity, ResultCallback holder, int action) { this.action = action; this.activity = activity; this.holder = holder; }

    @Override public final void onClick(View v) {
        Activity act = activity;
        ResultCallback callback = holder;
        // The early return keeps a copy click from also reaching the share path below.
        if (action == 0) {
            String clipText = ButtonFactory.appendAppName(act, ResultFormatter.stripHeader(ResultFormatter.cleanText(((ResultPanel) callback.target).state.title)));
            // The confirmation toast shows only when copyToClipboard reports success.
            if (UiHelper.copyToClipboard(act, ButtonFactory.clipLabel, clipText)) Toast.makeText(act, act.getString(R.string.toast_copied), Toast.LENGTH_SHORT).show();
            return;
        }
        String text = ButtonFactory.appendAppName(act, ResultFormatter.stripHeader(ResultFormatter.cleanText(((ResultPanel) callback.target).state.title)));
        // Text that UiHelper judges too large is never put in the intent; the user gets a long
        // toast instead. The share intent also carries the panel session's enabled flag as an
        // extra next to the text.
        if (!UiHelper.isTooLarge(text)) { StringFogImpl fog = Decryptor.fogger; Intent intent = new Intent(fog.decrypt(new byte[] {}, new byte[] {})); intent.setType(ButtonFactory.shareMimeType); intent.putExtra(fog.decrypt(new byte[] {}, new byte[] {}), ((ResultPanel) callback.target).session.enabled); intent.putExtra(fog.decrypt(new byte[] {}, new byte[] {}), text); act.startActivity(Intent.createChooser(intent, act.getString(R.string.dyn_share_chooser_title))); }
        else Toast.makeText(act, act.getString(R.string.toast_text_too_large_share), Toast.LENGTH_LONG).show();
    }
}
