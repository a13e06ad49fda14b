package app.ui;

import java.util.List;

/**
 * Fills the card's rows for the item at a selected index.
 */
public final class RowWriter
        implements IndexCallback {
    public final List items;
    public final String[] labels;
    public final CardDialog card;
    public final int total;

    public RowWriter(final int total, final CardDialog card,
                     final List items, final String[] labels) {
        this.items = items;
        this.labels = labels;
        this.card = card;
        this.total = total;
    }

    /**
     * Writes the item's title into the labels, its quantity into row 0 and
     * what is left of the total into row 2; the card is flagged when the
     * quantity exceeds the total.
     */
    @Override
    public void onSelected(final int index) {
        final Item item = (Item) items.get(index);

        labels[0] = item.title;
        card.updateValue(0, AccountFragment.formatNumber(item.quantity));

        card.updateValue(2, item.quantity <= total
                ? AccountFragment.formatNumber(total - item.quantity)
                : StringDecoder.fog.decrypt(new byte[]{}, new byte[]{}));

        card.setBusy(item.quantity > total);
    }
}
