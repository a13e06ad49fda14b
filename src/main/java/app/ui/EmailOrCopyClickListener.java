/*
 * One click handler with two behaviours, chosen by which constructor built it. Kind 0 opens the
 * add-email dialog for an account screen. Kind 1 copies a result text to the clipboard and
 * confirms with a toast. source, target and label hold different types for each kind and are cast
 * back in onClick.
 */
package app.ui;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.view.View;
import android.widget.Toast;

import com.alnoren.checker.R;

public final class EmailOrCopyClickListener implements View.OnClickListener {
    public final String label;
    public final Object source;
    public final Object target;
    public final int kind;

    public EmailOrCopyClickListener( AccountFragment source, Activity target, String mEmail) {
        this.kind = 0;
        this.source = source;
        this.target = target;
        this.label = mEmail;
    }

    /**
     * For kind 1, the second argument becomes the clip label and the third becomes the copied
     * text.
     */
    public EmailOrCopyClickListener( ResultViewFactory s, String r, String l) {
        this.kind = 1;
        this.source = s;
        this.label = r;
      this.target = l;
    }

    @Override
    public final void onClick( View v) {
        switch (kind) {
        case 0: {
            String content = label;
            AccountFragment frag = (AccountFragment) source;
            Activity host = (Activity) target;

            // StateRefreshTask kind 1 is handed to the dialog as its follow-up.
            EmailDialogs.showAddEmailDialog(host, content, new StateRefreshTask(frag, 1));
            break;
        }
        default: {
      ResultViewFactory s = (ResultViewFactory) source;
      String text = (String) target;
      String str = label;
      // Nothing is copied for null or empty text. The toast appears only when the service lookup,
      // which uses a hidden name, returned a clipboard.
      if (text != null && !text.isEmpty()) {
        String serviceName = Decryptor.fogger.decrypt(new byte[]{}, new byte[]{});
        Activity activity = s.activity;
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(serviceName);
        if (clipboard != null) {
          clipboard.setPrimaryClip(ClipData.newPlainText(str, text));
          Toast.makeText(activity, activity.getString(R.string.toast_copied), Toast.LENGTH_SHORT).show();
        }
      }
    }
        }
    }
}
