/*
 * Counts integer votes in a map and reports every key that is tied for the highest count.
 */
package app.ui;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class VoteCounter {

    public final HashMap counts = new HashMap();

    public final int[] getWinningValues() {
        ArrayList best = new ArrayList();
        int bestVotes = -1;
        for (Map.Entry entry : (Set<Map.Entry>) counts.entrySet()) {
            // A higher count clears the list, an equal count joins it, and a lower count is
            // skipped. Example: votes {3:2, 7:2, 9:1} give 3 and 7, in HashMap iteration order.
            // With no votes the result is an empty array.
            if (((Integer) entry.getValue()) > bestVotes) {
                bestVotes = (Integer) entry.getValue();
                best.clear();
            } else if (((Integer) entry.getValue()) != bestVotes) {
                continue;
            }
            best.add(entry.getKey());
        }
        return Api.toIntArray(best);
    }

    public final void vote(int key) {
        Integer votes = (Integer) counts.get(key);
        if (votes == null) votes = 0;
        counts.put(key, votes + 1);
    }
}
