package app.ui;

import android.content.Context;
import android.text.InputType;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.alnoren.checker.R;

public final class ViewFactory {

    public final Context context;

    public ViewFactory(Context context) {
        this.context = context;
    }

    public static void applyMultilineStyle(EditText editText) {
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        editText.setMinLines(4);
        editText.setMaxLines(6);
        editText.setVerticalScrollBarEnabled(true);
        editText.setMovementMethod(new ScrollingMovementMethod());
        editText.setGravity(Gravity.TOP | Gravity.START);
    }

    public final String resolveTitle(String rawTitle) {
        Context context = this.context;
        if (rawTitle == null || rawTitle.trim().isEmpty()) {
            return context == null ? "" : context.getString(R.string.classify_default_title);
        }
        if (context != null && "INVALID_LOCAL".equals(rawTitle)) {
            return context.getString(R.string.dyn_stat_invalid);
        }
        return rawTitle;
    }

    public final String resolveMessage(String rawTitle) {
        Context context = this.context;
        if (ResultExplanations.isCachedKey(rawTitle))
            return UiHelper.buildMessage(context, rawTitle);
        if (context == null || rawTitle == null || rawTitle.trim().isEmpty()) {
            return UiHelper.buildMessage(context, rawTitle);
        }
        if ("INVALID_LOCAL".equals(rawTitle)) {
            return UiHelper.buildMessage(context, rawTitle);
        }
        if ("ERR".equals(rawTitle)) {
            return UiHelper.buildMessage(context, rawTitle);
        }
        return context.getString(R.string.classify_other);
    }

    public final LinearLayout.LayoutParams createFieldParams() {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 0, 0, UiHelper.dp(context, 8));
        return params;
    }

    public final void styleInput(EditText editText, String hint) {
        editText.setHint(hint);
        editText.setHintTextColor(UiHelper.colorHint);
        editText.setTextColor(UiHelper.colorText);
        editText.setBackgroundResource(R.drawable.elegant_input);
        editText.setPadding(
                UiHelper.dp(context, 16),
                UiHelper.dp(context, 14),
                UiHelper.dp(context, 16),
                UiHelper.dp(context, 14));
        editText.setTextSize(15);
        editText.setLayoutParams(createFieldParams());
    }

    public final Button createButton(String text) {
        Button btn = new Button(context);
        btn.setText(text);
        btn.setTextColor(UiHelper.colorText);
        btn.setBackgroundResource(R.drawable.elegant_btn_soft);
        btn.setStateListAnimator(null);
        btn.setLayoutParams(new LinearLayout.LayoutParams(
                UiHelper.dp(context, 44), UiHelper.dp(context, 44)));
        return btn;
    }
}
