/*
 * Tests AppListFilter under Robolectric: each case builds a new filter from a fresh app list, a
 * sort order and a filter text, then flattens getFilteredList() into one string of names so order
 * and content are checked together.
 */
package com.belvevo.powercleaner.booster.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.belvevo.powercleaner.booster.object.AppScanItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Sort by name (ignoring case) or by size (largest first), then keep names containing the text. */
@RunWith(RobolectricTestRunner.class)
public class AppListFilterTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Each call returns a new mutable list, so one case can change a size without touching
     * another. The second numbers (300, 900, 100) set the order that SIZE gives.
     */
    private static List<AppScanItem> apps() {
        return new ArrayList<>(Arrays.asList(
                new AppScanItem("p.maps", 300, "maps", 0),
                new AppScanItem("p.camera", 900, "Camera", 0),
                new AppScanItem("p.notes", 100, "Notes", 0)));
    }

    /**
     * Every name is followed by a comma, so an empty result gives the empty string.
     */
    private static String names(List<AppScanItem> list) {
        StringBuilder names = new StringBuilder();
        for (AppScanItem item : list) {
            names.append(item.getAppName()).append(',');
        }
        return names.toString();
    }

    @Test
    public void sortsByNameIgnoringCaseOrBySizeLargestFirst() {
        assertEquals("Camera,maps,Notes,", names(new AppListFilter(context, apps(),
                AppListFilter.SortOrder.APP_NAME, null).getFilteredList()));
        List<AppScanItem> bySize = apps();
        // Raising Notes from 100 to 5000 moves it from last to first. The empty filter text keeps
        // all three names.
        bySize.get(2).setCleanSize(5000);
        assertEquals("Notes,Camera,maps,", names(new AppListFilter(context, bySize,
                AppListFilter.SortOrder.SIZE, "").getFilteredList()));
    }

    @Test
    public void filterKeepsNamesContainingTheTextInAnyCase() {
        // "A" matches Camera and maps but not Notes, and the two kept names stay largest first
        // (900 before 300).
        assertEquals("Camera,maps,", names(new AppListFilter(context, apps(),
                AppListFilter.SortOrder.SIZE, "A").getFilteredList()));
        assertEquals("", names(new AppListFilter(context, apps(),
                AppListFilter.SortOrder.APP_NAME, "xyz").getFilteredList()));
        // An empty input list gives an empty result, not an error.
        assertEquals("", names(new AppListFilter(context, new ArrayList<AppScanItem>(),
                AppListFilter.SortOrder.APP_NAME, "x").getFilteredList()));
    }
}
