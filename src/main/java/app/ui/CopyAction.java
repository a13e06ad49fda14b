/*
 * Holds fields for three unrelated uses, chosen by the constructor. The status constructor keeps a
 * code, data and message and leaves all view fields null. The fragment constructor takes the
 * fragment's current activity. The activity constructor also builds a history formatter and row
 * factory. createButton needs activityRef, so it works only with the fragment or activity
 * constructors.
 */
package app.ui;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.alnoren.checker.R;

/**
 * Roles: the result of a status request (status/code, data, message); the history dialog helper
 * bound to an activity (formatter, row factory, copy buttons); the copy target of a check screen (fragment).
 */
public final class CopyAction {
    public final Object status;
    public final ErrorCode code;
    public final Object data;
    public final Object message;
    public final Object activity;
    public final Object activityRef;
    public final Object formatter;
    public final Object viewFactory;
    public final android.app.Fragment fragment;

    public CopyAction(ErrorCode status, Object data, String message) {
        this.status = status;
        this.code = status;
        this.data = data;
        // A null message is stored as an empty string, so readers never see null here.
        this.message = message != null ? message : "";
        this.activity = null;
        this.activityRef = null;
        this.formatter = null;
        this.viewFactory = null;
        this.fragment = null;
    }

    public CopyAction(android.app.Fragment fragment) {
        this.status = ErrorCode.NONE;
        this.code = ErrorCode.NONE;
        this.data = null;
        this.message = "";
        // Fragment.getActivity is null while the fragment is detached, and createButton would then
        // fail.
        this.activity = fragment.getActivity();
        this.activityRef = this.activity;
        this.formatter = null;
        this.viewFactory = null;
        this.fragment = fragment;
    }

    public CopyAction(Activity activity) {
        this.status = ErrorCode.NONE;
        this.code = ErrorCode.NONE;
        this.data = null;
        this.message = "";
        this.activity = activity;
        this.activityRef = activity;
        this.formatter = new OrderHistoryFormatter(activity);
        this.viewFactory = new ResultViewFactory(activity);
        this.fragment = null;
    }

    public final View createButton(int marginStartDp, int marginEndDp, String text) {
        Activity act = (Activity) activityRef;
        // Density turns dp into pixels; at density 2.0 the 44 dp height becomes 88 px.
        float density = act.getResources().getDisplayMetrics().density;
        Button button = new Button(act);
        button.setText(text);
        button.setAllCaps(false);
        button.setTextSize(14.0F);
        button.setBackgroundResource(R.drawable.elegant_btn_soft);
        // Removes the press elevation animation of the default button style.
        button.setStateListAnimator(null);
        // Zero width with weight 1 makes buttons in one horizontal row share its width equally.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, Math.round(44 * density), 1.0F);
        params.setMarginStart(Math.round(marginStartDp * density));
        params.setMarginEnd(Math.round(marginEndDp * density));
        button.setLayoutParams(params);
        return button;
    }
}
