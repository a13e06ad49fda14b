/*
 * Supplies spinner rows from a string array and restyles the views ArrayAdapter returns, using
 * UiHelper's colors for the closed view and the drop-down list.
 */
package app.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

public final class SpinnerAdapter extends ArrayAdapter {
    public final ViewFactory themeHost;

    public SpinnerAdapter(ViewFactory classifier, Context context, String[] items) {
        super(context, android.R.layout.simple_spinner_item, items);
        this.themeHost = classifier;
    }

    @Override
    public final View getDropDownView(int position, View convertView, ViewGroup parent) {
        // Styling is reapplied on every call, so recycled convertView rows stay consistent; views
        // that are not TextView are returned unchanged.
        View rawView = super.getDropDownView(position, convertView, parent);
        if (rawView instanceof TextView) {
            TextView textView = (TextView) rawView;
            ViewFactory themeHost = this.themeHost;
            textView.setTextColor(UiHelper.textColor);
            textView.setBackgroundColor(UiHelper.backgroundColor);
            // Padding values come from dpToPx on the context held by themeHost, 16 horizontally
            // and 12 vertically.
            textView.setPadding(UiHelper.dpToPx(themeHost.context, 16), UiHelper.dpToPx(themeHost.context, 12), UiHelper.dpToPx(themeHost.context, 16), UiHelper.dpToPx(themeHost.context, 12));
        }
        return rawView;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View rawView = super.getView(position, convertView, parent);
        // The closed spinner only gets the text color, not the background or padding.
        if (rawView instanceof TextView) {
            ((TextView) rawView).setTextColor(UiHelper.textColor);
        }
        return rawView;
    }
}
