package app.ui;

import java.util.List;

public final class LogRowUpdater implements IndexCallback {
    public final List items;
    public final String[] results;
    public final CardDialog output;
    public final int total;

    public LogRowUpdater(int total, CardDialog output, List items, String[] results) {
        this.items = items;
        this.results = results;
        this.output = output;
        this.total = total;
    }

    @Override
    public final void onSelected(int position) {
        ConfigEntry entry = (ConfigEntry) this.items.get(position);
        this.results[0] = entry.name;
        int priority = entry.priority;
        this.output.setValueText(0, UiHelper.formatNumber(priority));
        this.output.setValueText(2, priority <= this.total ? UiHelper.formatNumber(this.total - priority) : Decryptor.fogger.decrypt(new byte[]{}, new byte[]{}));
        this.output.setLoading(priority > this.total);
    }
}
