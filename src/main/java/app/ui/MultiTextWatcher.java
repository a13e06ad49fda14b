/*
 * One TextWatcher class serves several screens, and kind picks the behaviour. Kind 0 applies the
 * form rules after each change, 1 filters the service list, 2 filters history after a delay, 3
 * rewrites pasted IMEI text, and any other kind toggles the orders clear button. target must be
 * the type its kind casts to, or the cast throws ClassCastException.
 */
package app.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.alnoren.checker.feature.home.ImeiPasteEditText;

/**
 * Text change listener shared by several screens; {@code kind} selects the target.
 */
public final class MultiTextWatcher implements TextWatcher {

    public final int kind;
    public final Object target;

    public MultiTextWatcher(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        switch (kind) {
            case 0:
                break;
            case 1: {
                ServiceListPanel panel = (ServiceListPanel) target;
                panel.query = s.toString().trim();
                panel.applyTierFilter();
                break;
            }
            case 2: {
                HistoryFragment fragment = (HistoryFragment) target;
                fragment.filterKey = s.toString().trim();
                fragment.mainHandler.removeCallbacks(fragment.refreshTask);
                // Cancelling and re-posting with a delay of 0x15e (350 ms) means rapid typing
                // causes a single refresh, 350 ms after the last keystroke.
                fragment.mainHandler.postDelayed(fragment.refreshTask, 0x15e);
                break;
            }
            case 3: {
                ImeiPasteEditText et = (ImeiPasteEditText) target;
                // The changed span is recorded only while no rewrite is running, because the
                // replace in afterTextChanged fires this method again and must not overwrite the
                // span.
                if (!et.pasting) {
                    et.pasteStart = start;
                    et.pasteCount = count;
                }
                break;
            }
            default: {
                OrdersFragment fragment = (OrdersFragment) target;
                if (fragment.clearButton != null)
                    fragment.clearButton.setVisibility(s.length() > 0x00 ? View.VISIBLE : View.GONE);
                break;
            }
        }
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        switch (kind) {
            case 0x0:
                ((FormBuilder) target).rules.apply();
                break;
            case 0x3: {
                // Rewrite a pasted block of at least 15 characters
                ImeiPasteEditText et = (ImeiPasteEditText) target;
                int start = et.pasteStart;
                int count = et.pasteCount;
                // The span is cleared before it is used, so a later ordinary edit never reuses a
                // stale span.
                et.pasteStart = -0x01;
                et.pasteCount = 0x00;
                if (!et.pasting && start >= 0x00 && count >= 15) {
                    int end = start + count;
                    // The bounds check skips the rewrite when the recorded span no longer fits
                    // inside the text.
                    if (end <= editable.length()) {
                        CharSequence pasted = editable.subSequence(start, end);
                        String pastedText = pasted.toString();
                        if (ImeiPasteEditText.containsSymbols(pastedText)) {
                            try {
                                String replacement = ImeiPasteEditText.extractImeis(pastedText);
                                if (replacement != null && !replacement.equals(pastedText)) {
                                    // pasting stays true only around the replace, to block
                                    // re-entrant recording; it is reset afterwards even when
                                    // extraction throws, since the catch swallows the error.
                                    et.pasting = true;
                                    String processed = ImeiPasteEditText.padWithNewlines(editable, start, end, replacement);
                                    editable.replace(start, end, processed);
                                }
                            } catch (Throwable ignored) {
                            }
                            et.pasting = false;
                        }
                    }
                }
                break;
            }
            default:
                break;
        }
    }
}
