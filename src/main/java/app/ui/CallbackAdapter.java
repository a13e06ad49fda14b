package app.ui;

import com.alnoren.checker.R;
import com.alnoren.checker.feature.dynamicservice.ClassificationResultsActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each interface method casts value to its own expected type, so an instance supports only the
 * callback matching the object it was built with.
 */
public final class CallbackAdapter implements SimpleAction, QueryListener, IndexCallback, InfoFetcher {
    public final Object value;

    public CallbackAdapter(Object value) {
        this.value = value;
    }

    @Override
    public final void accept(String query) {
        ClassificationResultsActivity self = (ClassificationResultsActivity) value;
        // The query is normalized before it is stored, so applyFilter works on the cleaned form.
        self.searchQuery = UiHelper.normalizeQuery(query);
        self.applyFilter();
    }

    @Override
    public final void run() {
        BatchController controller = (BatchController) value;
        // Stopping is requested only while the fragment is attached and a batch is running;
        // otherwise the call does nothing.
        if (((ImeiCheckFragment) controller.gate).isAttached() && controller.batch.running) {
            // This only sets a flag on the batch; if the action button exists, it is disabled and
            // relabelled.
            controller.batch.stopped = true;
            if (controller.ui.actionButtonA != null) {
                controller.ui.actionButtonA.setEnabled(false);
                controller.ui.actionButtonA.setText(controller.getStringOrEmpty(R.string.dyn_btn_stopping));
            }
        }
    }

    @Override
    public final ParsedResult fetch() throws JSONException {
        String code = (String) value;
        return UiUtils.buildResult(18, new JSONObject().put(StringDecryptor.fog.decrypt(new byte[]{}, new byte[]{}), code));
    }

    @Override
    public final void onSelected(int which) {
        int[] selected = (int[]) value;
        // The chosen index goes into slot 0 of the shared array, so the caller can read the
        // selection after the callback returns.
        selected[0] = which;
    }
}
