package app.ui;

import android.content.Intent;
import android.widget.Toast;

import com.github.megatronking.stringfog.xor.StringFogImpl;
import com.alnoren.checker.R;

import java.util.List;
import java.util.Locale;

public final class CardConfirmCallback implements Callback {
    public final Object first;
    public final Object second;
    public final int kind;

    public CardConfirmCallback(Object first, Object second, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                AccountFragment fragment = (AccountFragment) this.first;
                ServerInfo stats = (ServerInfo) this.second;
                if (fragment.isAdded()) {
                    fragment.setStatus(fragment.getString(R.string.status_renew_checking_previous));
                    fragment.startRenewal(stats.amount, (String) stats.planId, (String) stats.token);
                    break;
                }
                break;
            case 1:
                BatchController session = (BatchController) this.first;
                int[] batch = (int[]) this.second;
                if (batch[0] == 1) {
                    if (((ImeiCheckFragment) session.gate).isAttached() && session.batch.running && !session.batch.stopped
                            && !session.activity.isFinishing()) {
                        CardDialog warning = CardDialog.createCard(R.drawable.ic_el_alert, 0, session.activity,
                                session.getStringOrEmpty(R.string.dyn_cancel_dialog_title));
                        warning.addWarning(session.getStringOrEmpty(R.string.dyn_cancel_dialog_message));
                        warning.cancelLabel = session.getStringOrEmpty(R.string.dyn_cancel_dialog_back);
                        warning.cancelCallback = null;
                        warning.setConfirmAction(session.getStringOrEmpty(R.string.dyn_cancel_dialog_ok), R.drawable.ic_el_alert,
                                new CardConfirmCallback(session, new int[]{0}, 1));
                        warning.accentButton = true;
                        warning.show();
                    }
                } else {
                    new CallbackAdapter(session).run();
                }
                break;
            case 2:
                ImeiCheckFragment frag = (ImeiCheckFragment) this.first;
                Runnable unlockTask = (Runnable) this.second;
                int modeNone = ImeiCheckFragment.NONE;
                if (frag.isAttached()) {
                    unlockTask.run();
                    break;
                }
                break;
            default:
                ExportController exporter = (ExportController) this.first;
                int[] params = (int[]) this.second;
                ImeiCheckFragment hostFragment = (ImeiCheckFragment) exporter.host;
                if (hostFragment.isAttached()) {
                    if (params[0] == 1) {
                        ScanHistory stateHolder = exporter.exportState.sink;
                        List visible = stateHolder.filter == null ? stateHolder.entries : stateHolder.entriesFor(stateHolder.filter);
                        if (visible == null || visible.isEmpty()) {
                            String message = exporter.getString(R.string.dyn_toast_xlsx_needs_records);
                            Toast.makeText(exporter.activity, message, Toast.LENGTH_LONG).show();
                            break;
                        } else {
                            StringFogImpl fogger = Decryptor.fogger;
                            Intent intent = new Intent(fogger.decrypt(new byte[]{}, new byte[]{}));
                            intent.addCategory(fogger.decrypt(new byte[]{}, new byte[]{}));
                            intent.setType(fogger.decrypt(new byte[]{}, new byte[]{}));
                            String extraName = fogger.decrypt(new byte[]{}, new byte[]{});
                            CheckRunState log = exporter.exportState;
                            String title;
                            if (log.label != null && !log.label.isEmpty()) {
                                title = log.label;
                            } else {
                                title = ExportController.FIRST_DECODED;
                            }
                            String fileName = title == null ? "" : title.trim();
                            String lowerName = fileName.toLowerCase(Locale.ROOT);
                            String extension = XlsxExporter.localizedHeader;
                            if (!lowerName.endsWith(extension)) {
                                // Drop a known four-character suffix before appending the expected one
                                if (lowerName.endsWith(fogger.decrypt(new byte[]{}, new byte[]{}))
                                        || lowerName.endsWith(fogger.decrypt(new byte[]{}, new byte[]{}))) {
                                    fileName = fileName.substring(0, fileName.length() - 4);
                                }
                                fileName = fileName + extension;
                            }
                            intent.putExtra(extraName, fileName);
                            hostFragment.startActivityForResult(intent, 4104);
                            break;
                        }
                    } else {
                        CheckRunState log = exporter.exportState;
                        String title;
                        if (log.label != null && !log.label.isEmpty()) {
                            title = log.label;
                        } else {
                            title = ExportController.FIRST_DECODED;
                        }
                        StringFogImpl fogger = Decryptor.fogger;
                        Intent intent = new Intent(fogger.decrypt(new byte[]{}, new byte[]{}));
                        intent.addCategory(fogger.decrypt(new byte[]{}, new byte[]{}));
                        intent.setType(fogger.decrypt(new byte[]{}, new byte[]{}));
                        String extraName = fogger.decrypt(new byte[]{}, new byte[]{});
                        String suffix = ExportController.SECOND_DECODED;
                        intent.putExtra(extraName, !title.endsWith(suffix) ? title + suffix : title);
                        hostFragment.startActivityForResult(intent, 4103);
                        break;
                    }
                }
                break;
        }
    }
}
