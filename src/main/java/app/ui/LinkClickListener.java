/*
 * Click handler for an ImeiCheckFragment's contact views. Action 0 opens the service config's
 * endpointPath through UiHelper.openLink. Any other action starts an Intent whose action string
 * and URI prefix come from Decryptor, with the configured phone appended to the prefix. Each path
 * shows a short localized toast when it fails.
 */
package app.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.github.megatronking.stringfog.xor.StringFogImpl;
import com.alnoren.checker.R;

public final class LinkClickListener implements View.OnClickListener {
    public final int action;
    public final ImeiCheckFragment owner;
    public final Activity activity;

    public LinkClickListener(ImeiCheckFragment owner, Activity activity, int action) {
        this.action = action;
        this.owner = owner;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0: {
                // openLink signals failure by returning false, which triggers the toast.
                if (!UiHelper.openLink(activity, owner.serviceConfig.endpointPath)) {
                    Toast.makeText(activity, owner.getStringSafe(R.string.dyn_error_open_link), Toast.LENGTH_SHORT).show();
                }
                break;
            }
            default: {
                // Any exception while building or starting the intent, such as an
                // ActivityNotFoundException from startActivity, becomes a toast instead of a
                // crash.
                try {
                    StringFogImpl fog = Decryptor.fogger;
                    byte[] data = new byte[]{};
                    byte[] key = new byte[]{};
                    String intentAction = fog.decrypt(data, key);
                    data = new byte[]{};
                    key = new byte[]{};
                    String prefix = fog.decrypt(data, key);
                    Uri uri = Uri.parse(prefix + owner.serviceConfig.phone);
                    Intent intent = new Intent(intentAction, uri);
                    owner.startActivity(intent);
                } catch (Exception e) {
                    Toast.makeText(activity, owner.getStringSafe(R.string.dyn_error_open_call), Toast.LENGTH_SHORT).show();
                }
                break;
            }
        }
    }
}
