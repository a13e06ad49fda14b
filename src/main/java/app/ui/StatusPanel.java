/*
 * Builds and swaps small Android views for status and input panels, and each constructor prepares
 * a different subset of fields. The (Activity, LinearLayout) form supports showLoading and
 * showErrorWithAction, which build a centered column and pass it to showState to replace the
 * previous view. The (Activity, String) form builds its own vertical container holding a message
 * and a hidden status line. createInputField adds fields to that container, and setMessage or
 * showErrorCode write the status text. The int form only prepares the handler that clear uses, or
 * the four value tables.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alnoren.checker.R;

public final class StatusPanel {
    /**
     * Created only by the int constructor with a mode other than 4, and clear uses it without a
     * null check, so clear needs a panel built that way.
     */
    public Handler handler;
    public int[] firstValues;
    public int[] secondValues;
    public int[] thirdValues;
    public int[] fourthValues;
    public PopupWindow messagePopup;
    public Activity activity;
    public LoadState state;
    public LinearLayout container;
    /**
     * The view that showState added last; it is removed before the next one is added, so the
     * container holds at most one state view.
     */
    public View currentView;
    public View.OnAttachStateChangeListener attachListener;
    public Context context;
    /**
     * Status line that stays hidden until setMessage shows it; createInputField keeps it as the
     * last child of the container.
     */
    public TextView messageViewRef;
    public ColorContrastHelper theme;

    public StatusPanel() {
    }

    // Mode 4 only allocates the four value tables; any other mode creates the main-thread handler.
    public StatusPanel(int mode) {
        if (mode != 4) {
            handler = new Handler(Looper.getMainLooper());
            return;
        }
        firstValues = new int[10];
        secondValues = new int[10];
        thirdValues = new int[10];
        fourthValues = new int[10];
    }

    /**
     * The activity is stored only as context, which createContainer, createLabel and the action
     * button use; activity stays null, so dpToPx, setMessage and showErrorCode need the (Activity,
     * String) constructor.
     */
    public StatusPanel(Activity activity, LinearLayout container) {
        this.state = LoadState.IDLE;
        this.context = activity;
        this.container = container;
    }

    public StatusPanel(Activity context, String message) {
        this.activity = context;
        this.theme = ColorContrastHelper.create();

        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        int pad = dpToPx(20);
        container.setPadding(pad, dpToPx(8), pad, 0);

        TextView msg = new TextView(context);
        msg.setText(message);
        msg.setTextColor(UiHelper.MUTED);
        msg.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        msg.setLineSpacing(0, 1.2f);
        container.addView(msg);

        // The status line is created here but not added; createInputField appends it after each
        // field, so it appears only once a field exists.
        messageViewRef = new TextView(context);
        messageViewRef.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        messageViewRef.setVisibility(View.GONE);
        messageViewRef.setPadding(0, dpToPx(8), 0, 0);
    }

    public void showErrorWithAction(String message, String actionText, Runnable action) {
        LinearLayout c = createContainer();
        c.addView(createLabel(message, UiHelper.errorColor));

        Button btn = UiHelper.createButton(context, actionText, 13.0f);
        btn.setTextColor(UiHelper.buttonColor);
        btn.setOnClickListener(new RenewClickListener(action, 6));
        c.addView(btn);

        showState(LoadState.ERROR, c);
    }

    private void showState(LoadState newState, View newView) {
        // Remove previous view from the container if present
        if (currentView != null && container != null) {
            container.removeView(currentView);
        }

        currentView = newView;
        state = newState;

        // With no container, state and currentView still update but nothing is displayed.
        if (container != null) {
            container.addView(newView);
        }
    }

    public void showLoading(String message) {
        LinearLayout c = createContainer();

        ProgressBar spinner = new ProgressBar(context);
        spinner.setIndeterminate(true);
        c.addView(spinner);

        // A null or empty message gives a spinner with no label.
        if (message != null && message.length() > 0) {
            TextView label = createLabel(message, UiHelper.loadingColor);
            c.addView(label);
        }

        showState(LoadState.LOADING, c);
    }

    /**
     * The button's enabled state is the inverse of the flag: true disables the button and hides
     * the status line, and false enables it and leaves the line as it was.
     */
    public void updateButtonState(Button button, boolean enabled) {
        if (button != null) {
            button.setEnabled(!enabled);
        }

        if (enabled) {
            messageViewRef.setVisibility(View.GONE);
        }
    }

    public int dpToPx(int dp) {
        // Example: at a display density of 2.0, dpToPx(20) gives 40, and the int cast truncates
        // any fraction.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, activity.getResources().getDisplayMetrics());
    }

    public void showErrorCode(ClickEvent errorCode) {
        if (errorCode == null) {
            errorCode = ClickEvent.NETWORK_ERROR;
        }

        int messageResId;
        // The choice is made by ordinal, so reordering the ClickEvent constants changes which
        // message each shows; ordinals above 2 fall through to the network-error text.
        switch (errorCode.ordinal()) {
            case 0:
                messageResId = R.string.error_relogin_required;
                break;
            case 1:
                messageResId = R.string.error_app_incompatible;
                break;
            case 2:
                messageResId = R.string.error_server_unexpected;
                break;
            default:
                messageResId = R.string.email_network_error;
                break;
        }

        String message = activity.getString(messageResId);
        setMessage(message, false);
    }

    public void clear() {
        handler.removeCallbacksAndMessages(null);

        // The listener is detached before both references are dropped, so the old view keeps no
        // link back to this panel.
        if (currentView != null && attachListener != null) {
            currentView.removeOnAttachStateChangeListener(attachListener);
        }

        currentView = null;
        attachListener = null;

        if (messagePopup != null) {
            // Any RuntimeException from dismiss is ignored so that the popup reference is still
            // cleared.
            try {
                messagePopup.dismiss();
            } catch (RuntimeException ignored) {
            }
            messagePopup = null;
        }
    }

    public void setMessage(String message, boolean success) {
        // A null or empty message falls back to the network error string, so the status line is
        // never shown blank.
        if (message == null || message.isEmpty()) {
            message = activity.getString(R.string.email_network_error);
        }

        messageViewRef.setText(message);
        messageViewRef.setTextColor(success ? UiHelper.successColor : -495247);
        messageViewRef.setVisibility(View.VISIBLE);
    }

    public LinearLayout createContainer() {
        LinearLayout container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setGravity(Gravity.CENTER);
        int pad = UiHelper.bitPatterns(context, 24);
        container.setPadding(pad, pad, pad, pad);
        return container;
    }

    public TextView createLabel(String text, int color) {
        TextView label = new TextView(context);
        // Null text becomes an empty label.
        label.setText(text != null ? text : "");
        label.setTextColor(color);
        label.setTextSize(13.5f);
        label.setGravity(Gravity.CENTER);
        int vPad = UiHelper.bitPatterns(context, 8);
        label.setPadding(0, vPad, 0, vPad);
        return label;
    }

    public EditText createInputField(int flags, int maxLength, String hint) {
        EditText input = new EditText(activity);
        input.setHint(hint);
        input.setSingleLine(true);
        input.setInputType(flags);
        // Splits the flags into class and variation. Example: TYPE_CLASS_TEXT |
        // TYPE_TEXT_VARIATION_EMAIL_ADDRESS gives the text class with the email variation, which
        // is not a password variation, so the text stays visible.
        int inputClass = flags & InputType.TYPE_MASK_CLASS;
        int variation = flags & InputType.TYPE_MASK_VARIATION;
        boolean isPassword;
        if (inputClass == InputType.TYPE_CLASS_TEXT) {
            isPassword = (variation == InputType.TYPE_TEXT_VARIATION_PASSWORD
                    || variation == InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD);
        } else {
            isPassword = (inputClass == InputType.TYPE_CLASS_NUMBER
                    && variation == InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        }
        if (isPassword) {
            input.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        input.setTextColor(UiHelper.TEXT);
        input.setHintTextColor(UiHelper.MUTED);
        // Input longer than maxLength characters is cut off, and this replaces any filters set
        // earlier.
        input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT
        );
        params.topMargin = dpToPx(10);
        // Removing and re-adding the status line keeps it below the newest field; on the first
        // call it is not yet a child, so the removal does nothing.
        container.removeView(messageViewRef);
        container.addView(input, params);
        container.addView(messageViewRef);
        return input;
    }
}
