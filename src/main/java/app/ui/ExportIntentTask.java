/*
 * Mode 0 starts the renewal again in an AccountFragment, using the amount, plan id and token
 * carried by a ServerInfo. Any other mode builds an intent whose action, category, MIME type and
 * extra key all come from StringDecryptor. It sets a file name on that intent and starts it for a
 * result from the ImeiCheckFragment. results[0] == 1 chooses the spreadsheet branch with request
 * code 4104; any other value chooses the branch with code 4103 and a different extension.
 */
package app.ui;

import android.content.Intent;
import android.widget.Toast;

import com.github.megatronking.stringfog.xor.StringFogImpl;
import com.alnoren.checker.R;

import java.util.List;
import java.util.Locale;

/** Deferred action: resumes a renewal check (mode 0) or starts an export request. */
public final class ExportIntentTask implements SimpleAction {

    public final int mode;
    /**
     * The casts of target and payload depend on mode: an AccountFragment and a ServerInfo for mode
     * 0, otherwise an ExportController and an int[].
     */
    public final Object target;
    public final Object payload;

    public ExportIntentTask(Object target, Object payload, int mode) {
        this.mode = mode;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                AccountFragment accountFragment = (AccountFragment) target;
                ServerInfo buffer = (ServerInfo) payload;
                // The task can run after the fragment has been detached. The isAdded check skips
                // getString and the renewal in that case.
                if (accountFragment.isAdded()) {
                    accountFragment.setStatus(
                            accountFragment.getString(R.string.status_renew_checking_previous));
                    accountFragment.startRenewal(
                            buffer.amount, (String) buffer.planId, (String) buffer.token);
                }
                break;
            default:
                ExportController controller = (ExportController) target;
                int[] results = (int[]) payload;
                ImeiCheckFragment imei = (ImeiCheckFragment) controller.host;
                // Nothing is started if the host fragment is no longer attached when the task
                // runs.
                if (imei.isAttached()) {
                    if (results[0] == 1) {
                        ScanHistory history = controller.exportState.sink;
                        // Uses the entries for the active filter when one is set, otherwise all
                        // entries. A null or empty list shows a toast and returns without building
                        // an intent.
                        List data = history.filter == null
                                ? history.entries : history.entriesFor(history.filter);
                        if (data == null || data.isEmpty()) {
                            String toast = controller.getString(
                                    R.string.dyn_toast_xlsx_needs_records);
                            Toast.makeText(controller.activity, toast, Toast.LENGTH_LONG).show();
                            return;
                        }
                        StringFogImpl sf = StringDecryptor.fog;
                        byte[] actionBytes = {}, actionKey = {}, categoryBytes = {}, categoryKey = {}, typeBytes = {};
                        Intent intent = new Intent(sf.decrypt(actionBytes, actionKey));
                        intent.addCategory(sf.decrypt(categoryBytes, categoryKey));
                        intent.setType(sf.decrypt(typeBytes, new byte[]{}));
                        String key = sf.decrypt(new byte[]{}, new byte[]{});
                        // When summary is null or empty, the base file name falls back to
                        // ExportController.FIRST_DECODED.
                        String base = controller.exportState.summary == null
                                || controller.exportState.summary.isEmpty()
                                        ? ExportController.FIRST_DECODED
                                        : controller.exportState.summary;
                        String ext = XlsxExporter.localizedHeader;
                        String trimmed = base == null ? "" : base.trim();
                        String lower = trimmed.toLowerCase(Locale.ROOT);
                        // The extension check ignores case. A name that ends in either of the two
                        // other suffixes loses exactly its last four characters before ext is
                        // appended. A name that already ends in ext is left as it is.
                        if (!lower.endsWith(ext)) {
                            if (lower.endsWith(sf.decrypt(new byte[]{}, new byte[]{}))
                                    || lower.endsWith(sf.decrypt(new byte[]{}, new byte[]{}))) {
                                trimmed = trimmed.substring(0, trimmed.length() - 4);
                            }
                            trimmed = trimmed + ext;
                        }
                        intent.putExtra(key, trimmed);
                        // The request codes 4104 and 4103 let the fragment tell the two exports
                        // apart when the result comes back.
                        imei.startActivityForResult(intent, 4104);
                    } else {
                        String base = controller.exportState.summary == null
                                || controller.exportState.summary.isEmpty()
                                        ? ExportController.FIRST_DECODED
                                        : controller.exportState.summary;
                        StringFogImpl sf = StringDecryptor.fog;
                        byte[] actionBytes = {}, actionKey = {}, categoryBytes = {}, categoryKey = {}, typeBytes = {};
                        Intent intent = new Intent(sf.decrypt(actionBytes, actionKey));
                        intent.addCategory(sf.decrypt(categoryBytes, categoryKey));
                        intent.setType(sf.decrypt(typeBytes, new byte[]{}));
                        String key = sf.decrypt(new byte[]{}, new byte[]{});
                        String ext = ExportController.SECOND_DECODED;
                        // Unlike the other branch, this check is case-sensitive and uses the
                        // untrimmed base.
                        String name = base.endsWith(ext) ? base : base + ext;
                        intent.putExtra(key, name);
                        imei.startActivityForResult(intent, 4103);
                    }
                }
                break;
        }
    }
}
