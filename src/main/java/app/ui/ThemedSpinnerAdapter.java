/*
 * Spinner adapter over a String array that restyles the rows ArrayAdapter builds, using the static
 * colors in UiHelper and, for padding, the Context held by the ViewFactory. The collapsed view
 * gets only the text color; dropdown rows also get background and padding, reapplied on every call
 * so recycled rows stay consistent.
 */
package app.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/**
 * ArrayAdapter for Spinner dropdowns.
 * Applies the theme's text color to both views and its background color and padding to dropdown rows.
 */
public final class ThemedSpinnerAdapter extends ArrayAdapter<String> {
    public final ViewFactory theme;

    public ThemedSpinnerAdapter(ViewFactory theme, Context context, String[] items) {
        super(context, android.R.layout.simple_spinner_item, items);
        this.theme = theme;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View v = super.getDropDownView(position, convertView, parent);
        // Only TextView rows are styled; any other view is returned as ArrayAdapter built it.
        if (v instanceof TextView) {
            TextView tv = (TextView) v;
            tv.setTextColor(UiHelper.textColor);
            tv.setBackgroundColor(UiHelper.backgroundColor);
            Context ctx = theme.context;
            // 16dp left and right, 12dp top and bottom, converted with the theme's context.
            tv.setPadding(UiHelper.dpToPx(ctx, 16), UiHelper.dpToPx(ctx, 12),
                    UiHelper.dpToPx(ctx, 16), UiHelper.dpToPx(ctx, 12));
        }
        return v;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = super.getView(position, convertView, parent);
        if (v instanceof TextView) {
            TextView tv = (TextView) v;
            tv.setTextColor(UiHelper.textColor);
        }
        return v;
    }
}
