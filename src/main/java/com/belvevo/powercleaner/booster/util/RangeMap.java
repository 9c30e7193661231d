/*
 * Maps an int to the label of the first added range that contains it, with both bounds inclusive.
 */
package com.belvevo.powercleaner.booster.util;

import java.util.ArrayList;
import java.util.List;

public class RangeMap {
    private final List<Entry> entries = new ArrayList<>();

    /**
     * Scans in insertion order, so overlapping ranges resolve to the earlier one; returns null
     * when none match. Example: 0–50 "low" and 40–100 "high" give "low" for 45.
     */
    public String getLabel(int value) {
        for (Entry entry : entries) {
            if (entry.contains(value)) {
                return entry.getLabel();
            }
        }
        return null;
    }

    public void addRange(int start, int end, String label) {
        entries.add(new Entry(start, end, label));
    }

    static class Entry {
        private final int start;
        private final int end;
        private final String label;

        Entry(int start, int end, String label) {
            this.start = start;
            this.end = end;
            this.label = label;
        }

        String getLabel() {
            return label;
        }

        boolean contains(int value) {
            // Both ends count, so the range 0–10 holds 10; a range whose start is above its end
            // holds nothing.
            return value >= start && value <= end;
        }
    }
}
