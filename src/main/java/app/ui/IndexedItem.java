package app.ui;

public final class IndexedItem {

    public final int index;
    public final ErrorKind item;

    public IndexedItem(int index, ErrorKind item) {
        this.index = index;
        this.item = item;
    }
}
