/*
 * Handles a click on one option of a CardDialog. It asks the dialog to highlight the entry at its
 * index among the given views, then passes that index to an optional callback.
 */
package app.ui;

import android.view.View;

public final class SelectionClickListener implements View.OnClickListener {

    public final View[] otherViews;

    public final IndexCallback callback;

    public final CardDialog selector;

    public final int index;

    public final View[] views;

    public SelectionClickListener(CardDialog selector, View[] views, View[] otherViews, int index, IndexCallback callback) {

        this.selector = selector;

        this.views = views;

        this.otherViews = otherViews;

        this.index = index;

        this.callback = callback;
    }

    @Override
    public final void onClick(View view) {

        selector.highlightSelection(views, otherViews, index);

        // With a null callback, the click only changes the highlight.
        if (callback != null) {

            callback.onSelected(index);
        }
    }
}
