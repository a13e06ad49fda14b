/*
 * Runs the confirm button of an ImeiCheckFragment dialog, choosing its action from kind.
 */
package app.ui;

import java.util.Map;

/** Confirm button of an ImeiCheckFragment dialog. Kind 0: stop the running batch; kind 2: start the check. */
public final class ConfirmAction implements SimpleAction {
    public final ImeiCheckFragment owner;
    public final String input;
    public final Map<String, String> values;
    public final int kind;

    public ConfirmAction(ImeiCheckFragment owner, String input, Map<String, String> values, int kind) {
        this.owner = owner;
        this.input = input;
        this.values = values;
        this.kind = kind;
    }

    @Override
    public final void run() {
        // Kind 0 does nothing when the fragment has no controller.
        if (kind == 0) {
            if (owner.controller != null) new CallbackAdapter(owner.controller).run();
            return;
        }
        // Every kind other than 0 clears the dialog reference before starting the check, not only
        // kind 2.
        owner.cardDialog = null;
        owner.startCheck(input, values);
    }
}
