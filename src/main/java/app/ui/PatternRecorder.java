/*
 * Collects patterns and labels in two parallel lists, so index i in patterns pairs with index i in
 * labels. Both variants start with the same two empty lists.
 */
package app.ui;

import java.util.ArrayList;

public final class PatternRecorder {

    public final ArrayList patterns;
    public final ArrayList labels;

    public PatternRecorder(int variant) {
        if (variant != 1) {
            patterns = new ArrayList();
            labels = new ArrayList();
        } else {
            patterns = new ArrayList();
            labels = new ArrayList();
        }
    }

    // Adds a new entry pairing the pattern values with its label.
    public final void addEntry(int[] pattern, String label) {
        // Both lists are appended together so that they keep the same length.
        patterns.add(pattern);
        labels.add(label);
    }
}
