/*
 * Holds its own copy of a list plus an int key.
 */
package app.ui;

import java.util.ArrayList;

public final class KeyedList {
    public final ArrayList items;
    public final int key;

    public KeyedList(int key, ArrayList items) {
        this.items = new ArrayList<>(items);
        this.key = key;
    }

    /**
     * Equality and hashCode use only items, so two instances with different keys but equal
     * contents compare equal.
     */
    @Override
    public final boolean equals(Object o) {
        if (!(o instanceof KeyedList)) return false;
        KeyedList keyedList = (KeyedList) o;
        return this.items.equals(keyedList.items);
    }

    @Override
    public final int hashCode() {
        return this.items.hashCode();
    }

    @Override
    public final String toString() {
        return "{ " + items + " }";
    }
}
