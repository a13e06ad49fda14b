/*
 * Builds and manages small dialog and popup views through four untyped Object fields whose meaning
 * depends on the constructor used. The (Activity, String) form builds a vertical layout with a
 * message and a hidden error label, for use with addInputField, showError and setButtonBusy. The
 * (Activity, LinearLayout) form keeps a context and a parent for showLoading, createContainer and
 * createMessageView. The int form keeps a main-thread Handler for dismissPopup. Each method casts
 * the fields to the types its own form stores, so it must only be called on an instance built by
 * that form.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.InputFilter;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alnoren.checker.R;

public final class DialogViewHelper {

    // Handler, host context or dialog layout, depending on the constructor used
    public Object root;
    // Popup window, error label or parent view group
    public Object target;
    // Popup anchor, current content view or colour palette
    public Object content;
    // Attach listener, view state or owning activity
    public Object owner;

    public DialogViewHelper(Activity activity, String message) {
        this.owner = activity;
        this.content = ColorContrastHelper.create();

        LinearLayout layout = new LinearLayout(activity);
        root = layout;
        layout.setOrientation(LinearLayout.VERTICAL);
        // dpToPx reads owner as the Activity, which is why owner is assigned on the constructor's
        // first line.
        int hPad = dpToPx(20);
        int topPad = dpToPx(8);
        ((LinearLayout) root).setPadding(hPad, topPad, hPad, 0);

        TextView msgView = new TextView(activity);
        msgView.setText(message);
        msgView.setTextColor(UiHelper.MUTED);
        msgView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        msgView.setLineSpacing(0, 1.2f);
        ((LinearLayout) root).addView(msgView);

        // The error label is created here but not attached; addInputField appends it after each
        // new field.
        TextView errorText = new TextView(activity);
        target = errorText;
        errorText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        ((TextView) target).setVisibility(View.GONE);
        ((TextView) target).setPadding(0, dpToPx(8), 0, 0);
    }

    public DialogViewHelper() {
    }

    /**
     * Mode 4 fills all four fields with 10-element int arrays. Any other value stores only a
     * main-looper Handler in root, the layout dismissPopup expects.
     */
    public DialogViewHelper(int mode) {
        if (mode != 4) {
            root = new Handler(Looper.getMainLooper());
            return;
        }
        root = new int[10];
        target = new int[10];
        content = new int[10];
        owner = new int[10];
    }

    public DialogViewHelper(Activity activity, LinearLayout container) {
        // Starts IDLE; showLoading moves it to LOADING.
        this.owner = ViewState.IDLE;
        this.root = activity;
        this.target = container;
    }

    /**
     * A null or empty message falls back to the network-error string, and isSuccess chooses
     * between the success and error colours.
     */
    public final void showError(String message, boolean isSuccess) {
        ((TextView) target).setText(message == null || message.isEmpty()
                ? ((Activity) owner).getString(R.string.email_network_error) : message);
        ((TextView) target).setTextColor(isSuccess ? UiHelper.successColor : UiHelper.errorColor);
        ((TextView) target).setVisibility(View.VISIBLE);
    }

    /**
     * Busy disables the button and hides any earlier error; not busy re-enables it and leaves the
     * error label as it was.
     */
    public final void setButtonBusy(Button button, boolean busy) {
        if (button != null) {
            button.setEnabled(!busy);
        }
        if (busy) {
            ((TextView) target).setVisibility(View.GONE);
        }
    }

    public final EditText addInputField(int inputType, int maxLength, String hint) {
        EditText input = new EditText((Activity) owner);
        input.setHint(hint);
        input.setInputType(inputType);
        input.setSingleLine(true);
        input.setTextColor(UiHelper.TEXT);
        input.setHintTextColor(UiHelper.MUTED);
        InputFilter[] filters = {new InputFilter.LengthFilter(maxLength)};
        input.setFilters(filters);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.topMargin = dpToPx(10);

        // Keep the error label below the newest input field
        ((LinearLayout) root).removeView((TextView) target);
        ((LinearLayout) root).addView(input, params);
        ((LinearLayout) root).addView((TextView) target);

        return input;
    }

    /**
     * Swaps whatever view content holds inside the parent in target for a centred indeterminate
     * spinner, plus a message line when message is non-empty. With a null parent, the layout is
     * still built and recorded but not attached.
     */
    public final void showLoading(String message) {
        LinearLayout loadingLayout = createContainer();
        ProgressBar spinner = new ProgressBar((Context) root);
        spinner.setIndeterminate(true);
        loadingLayout.addView(spinner);

        if (message != null && message.length() > 0) {
            TextView msgView = createMessageView(message, UiHelper.secondaryTextColor);
            loadingLayout.addView(msgView);
        }
        View previous = (View) content;
        if (previous != null) {
            ViewGroup oldParent = (ViewGroup) target;
            if (oldParent != null) {
                oldParent.removeView(previous);
            }
        }
        content = loadingLayout;
        owner = ViewState.LOADING;
        ViewGroup parent = (ViewGroup) target;
        if (parent != null) {
            parent.addView(loadingLayout);
        }
    }

    public final LinearLayout createContainer() {
        LinearLayout layout = new LinearLayout((Context) root);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        // 24 dp padding on all four sides.
        int padding = UiHelper.dp((Context) root, 24);
        layout.setPadding(padding, padding, padding, padding);
        return layout;
    }

    public final TextView createMessageView(String message, int color) {
        TextView textView = new TextView((Context) root);
        textView.setText(message != null ? message : "");
        textView.setTextColor(color);
        textView.setTextSize(13.5f);
        textView.setGravity(Gravity.CENTER);
        int vPad = UiHelper.dp((Context) root, 8);
        textView.setPadding(0, vPad, 0, vPad);
        return textView;
    }

    /**
     * Clears every pending callback and message on the handler and detaches the attach-state
     * listener from the anchor. It then dismisses the popup and drops all references except the
     * handler, so a second call returns early at the null popup.
     */
    public final void dismissPopup() {
        ((Handler) root).removeCallbacksAndMessages(null);
        Object anchor = content;
        if (anchor != null) {
            Object listener = owner;
            if (listener != null) {
                ((View) anchor).removeOnAttachStateChangeListener((View.OnAttachStateChangeListener) listener);
            }
        }
        content = null;
        owner = null;
        Object popup = target;
        if (popup == null) {
            return;
        }
        // Any RuntimeException from dismiss is swallowed so that target is still cleared below.
        try {
            ((PopupWindow) popup).dismiss();
        } catch (RuntimeException e) {
            // Ignore failures while dismissing
        }
        target = null;
    }

    /**
     * Uses the current display density; for example, 20 dp at density 2.0 gives 40 px, and the
     * cast drops any fraction.
     */
    public final int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, dp, ((Activity) owner).getResources().getDisplayMetrics());
    }
}
