/*
 * Holds a list that the constructor stores as given, without copying.
 */
package app.ui;

import java.util.ArrayList;
import java.util.List;

public final class ImeiBatch {
    public final List items;

    public ImeiBatch(ArrayList items) {
        this.items = items;
    }
}
