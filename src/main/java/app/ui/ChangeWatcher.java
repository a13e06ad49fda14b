/*
 * One TextWatcher serves several screens. The value of kind decides how target is cast and which
 * reaction runs. Kinds 0 and 1 act after an edit: kind 0 re-applies the form rules and kind 1
 * starts a debounced IMEI refresh. Kinds 2 and 3 act during an edit: kind 2 filters services at
 * once and kind 3 starts a debounced history refresh. Kind 4 reformats pasted IMEI text in both
 * callbacks, kind 5 tracks login password edits, and any other kind toggles an orders clear
 * button. The target must be the class its kind casts to, or the first edit throws
 * ClassCastException.
 */
package app.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;

import com.github.megatronking.stringfog.xor.StringFogImpl;
import com.alnoren.checker.feature.home.ImeiPasteEditText;
import com.alnoren.checker.feature.login.LoginActivity;

public final class ChangeWatcher implements TextWatcher {

    /**
     * Chooses the branch in both callbacks; any value other than 0 to 5 falls to the default
     * branch of onTextChanged and does nothing in afterTextChanged.
     */
    public final int kind;
    public final Object target;

    public ChangeWatcher(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        switch (kind) {
            case 0:
            case 1:
                break;
            case 2: {
                ServiceListPanel p = (ServiceListPanel) target;
                // The trimmed query is stored before applyTierFilter, so the filter reads the new
                // text; it runs on every keystroke with no delay.
                p.query = s.toString().trim();
                p.applyTierFilter();
                break;
            }
            case 3: {
                HistoryFragment f = (HistoryFragment) target;
                f.filterKey = s.toString().trim();
                // Cancelling the pending refresh before posting it again debounces typing, so a
                // burst of keystrokes gives one refresh 350 ms after the last one.
                f.mainHandler.removeCallbacks(f.refreshTask);
                f.mainHandler.postDelayed(f.refreshTask, 350L);
                break;
            }
            case 4: {
                // Remember the inserted range so afterTextChanged can reformat a paste
                ImeiPasteEditText e = (ImeiPasteEditText) target;
                // This is skipped while pasting, so the replace done in afterTextChanged cannot
                // overwrite the recorded range with its own insertion.
                if (!e.pasting) {
                    e.pasteStart = start;
                    e.pasteCount = count;
                }
                break;
            }
            case 5:
                break;
            default: {
                // The clear button shows only while the field has text, and a null button is left
                // alone.
                ImageView clearButton = ((OrdersFragment) target).clearButton;
                if (clearButton != null) {
                    clearButton.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
                }
                break;
            }
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {
        int kind = this.kind;
        Object target = this.target;
        switch (kind) {
            case 0: {
                FormBuilder f = (FormBuilder) target;
                f.rules.apply();
                break;
            }
            case 1: {
                ImeiCheckFragment f = (ImeiCheckFragment) target;
                // This is the same debounce as the history search, but it fires 300 ms after the
                // last edit.
                f.mainHandler.removeCallbacks(f.refreshRunnable);
                f.mainHandler.postDelayed(f.refreshRunnable, 300L);
                break;
            }
            case 4: {
                ImeiPasteEditText e = (ImeiPasteEditText) target;
                int start = e.pasteStart;
                int count = e.pasteCount;
                // The range is reset before any check, so a later ordinary edit cannot reuse a
                // stale paste range.
                e.pasteStart = -1;
                e.pasteCount = 0;
                // Only insertions of 15 or more characters that still fit the current text are
                // handled. For example, 20 characters at start 3 in a 30-character text pass (3 +
                // 20 ≤ 30), while a 10-character insert is ignored.
                if (e.pasting || start < 0 || count < 15 || start + count > editable.length()) {
                    break;
                }

                CharSequence chunk = editable.subSequence(start, start + count);
                String pasted = chunk.toString();
                if (!ImeiPasteEditText.containsSymbols(pasted)) {
                    break;
                }

                try {
                    String formatted = ImeiPasteEditText.extractImeis(pasted);
                    if (formatted == null || formatted.equals(pasted)) {
                        break;
                    }

                    // The flag is raised before replace because replace fires this watcher again,
                    // so the nested calls skip. The finally block clears the flag even when break
                    // or a swallowed exception leaves the block.
                    e.pasting = true;
                    editable.replace(start, start + count,
                            ImeiPasteEditText.padWithNewlines(editable, start, start + count, formatted));
                } catch (Throwable ignored) {
                } finally {
                    e.pasting = false;
                }
                break;
            }
            case 5: {
                LoginActivity l = (LoginActivity) target;
                // This acts only while credentialsSaved is set. Once the text differs from the
                // decrypted constant, the flag is cleared, any occurrence of that constant is
                // removed from the password field, and the cursor moves to the end.
                if (l.credentialsSaved) {
                    StringFogImpl fog = StringDecryptor.fog;
                    if (!fog.decrypt(new byte[0], new byte[0]).contentEquals(editable)) {
                        l.credentialsSaved = false;
                        if (editable.length() > 0
                                && editable.toString().contains(fog.decrypt(new byte[0], new byte[0]))) {
                            l.passwordInput.setText(editable.toString().replace(fog.decrypt(new byte[0], new byte[0]), ""));
                            l.passwordInput.setSelection(l.passwordInput.getText().length());
                        }
                    }
                }
                break;
            }
        }
    }
}
