/*
 * Sorts a list of scanned apps by name or by clean size, then keeps those whose name contains a
 * search string, ignoring case. The constructor runs sortAndFilter once on a non-empty list. Each
 * later call sorts appList again and rebuilds filteredList, which getFilteredList returns as the
 * same object.
 */
package com.belvevo.powercleaner.booster.util;

import android.content.Context;

import com.belvevo.powercleaner.booster.object.AppScanItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class AppListFilter {

    public enum SortOrder {
        APP_NAME, SIZE
    }
    private List<AppScanItem> appList = new ArrayList<>();
    private List<AppScanItem> filteredList = new ArrayList<>();

    /**
     * An empty list skips sorting and leaves filteredList as an empty copy.
     */
    public AppListFilter(Context context, List<AppScanItem> list, final SortOrder order, String constraint) {
        this.appList = list;
        if(appList.size() > 0) {
            sortAndFilter(context, order, constraint);
        } else {
            filteredList = new ArrayList<>(appList);
        }
    }

    public List<AppScanItem> getFilteredList() {
        return filteredList;
    }

    public void sortAndFilter(Context context, final SortOrder order, String constraint) {
        // The sort works on a copy, so the caller's list keeps its order; appList then points at
        // the sorted copy.
        List<AppScanItem> sortedList = new ArrayList<>(appList);
        Collections.sort(sortedList, new Comparator<AppScanItem>() {
            @Override
            public int compare(AppScanItem lhs, AppScanItem rhs) {
                switch (order) {
                    case APP_NAME:
                        // Name order ignores case, so "alpha" sorts before "Beta".
                        return lhs.getAppName().compareToIgnoreCase(rhs.getAppName());
                    case SIZE:
                        // Sorts by size, largest first.
                        return Long.compare(rhs.getCleanSize(), lhs.getCleanSize());
                    // Only reached by a SortOrder constant that has no case here; such items keep
                    // their relative order.
                    default:
                        return 0;
                }
            }
        });
        appList = sortedList;
        if (constraint == null || constraint.equals("")) {
            // No filter implemented we return all the list
            filteredList = new ArrayList<>(appList);
        } else {
            List<AppScanItem> filterList = new ArrayList<>();
            Locale currentLocale;
            try {
                // Lowercasing uses the resources' configured locale; if any step of this chain
                // yields null, it falls back to the JVM default.
                currentLocale = context.getResources().getConfiguration().locale;
            } catch (NullPointerException e) {
                currentLocale = Locale.getDefault();
            }
            for (AppScanItem item : appList) {
                // Example: the constraint "MAP" matches "Google Maps", since both sides are
                // lowercased before contains.
                if (item.getAppName().toLowerCase(currentLocale).contains(constraint.toLowerCase(currentLocale))) {
                    filterList.add(item);
                }
            }
            filteredList = filterList;
        }
    }
}
