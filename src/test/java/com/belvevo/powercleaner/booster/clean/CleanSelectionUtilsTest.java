/*
 * Checks CleanSelectionUtils, which keeps a CleanKindGroup's row flags, clean-all flag and clean
 * size in step as rows of its AppScanItem list are checked and unchecked, and sums sizes across
 * groups. The fourth constructor argument sets the kind: the kind 0 group here warns with a toast
 * when a row is unchecked, the kind 3 group does not.
 */
package com.belvevo.powercleaner.booster.clean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.belvevo.powercleaner.booster.R;
import com.belvevo.powercleaner.booster.object.AppScanItem;
import com.belvevo.powercleaner.booster.object.CleanKindGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

/** The selection arithmetic behind the junk choose screen. */
@RunWith(RobolectricTestRunner.class)
public class CleanSelectionUtilsTest {

    /**
     * Rows are named pkg0, pkg1 and so on, since the list's size before each add is the new row's
     * index; they start checked, which is why the second test unchecks some.
     */
    private static ArrayList<AppScanItem> items(long... sizes) {
        ArrayList<AppScanItem> items = new ArrayList<>();
        for (long size : sizes) items.add(new AppScanItem("pkg" + items.size(), size));
        return items;
    }

    @Test
    public void checkingAndUncheckingKeepsCleanAllAndGroupSizeInStep() {
        Context context = RuntimeEnvironment.getApplication();
        ArrayList<AppScanItem> cache = items(100, 200, 300);
        // 600 is 100 + 200 + 300, so the stored size starts as if every row were checked.
        CleanKindGroup group = new CleanKindGroup(600, true, cache, 0);

        // Unchecking a row of a fully checked cache group clears clean-all and warns once.
        CleanSelectionUtils.unmarkItemClean(cache, 1, group, context);
        assertFalse(group.isCleanAll());
        // 600 minus the 200 of row 1.
        assertEquals(400, group.getCleanKindSize());
        assertEquals(context.getString(R.string.toast_should_clean_all_cache), ShadowToast.getTextOfLatestToast());

        // Checking a different row back leaves clean-all off; only the last missing row turns it on.
        CleanSelectionUtils.unmarkItemClean(cache, 0, group, context);
        // Row 0 going out and back gives 300 and then 400 again, while row 1 is still out.
        CleanSelectionUtils.markItemClean(cache, 0, group);
        assertFalse(group.isCleanAll());
        assertEquals(400, group.getCleanKindSize());
        CleanSelectionUtils.markItemClean(cache, 1, group);
        assertTrue(group.isCleanAll());
        assertEquals(600, group.getCleanKindSize());

        // Other kinds give no warning; clear all and select all reset everything.
        ShadowToast.reset();
        ArrayList<AppScanItem> apks = items(10, 20);
        CleanKindGroup apkGroup = new CleanKindGroup(30, true, apks, 3);
        // The earlier toast was reset, so a null here means this kind-3 group raised none.
        CleanSelectionUtils.unmarkItemClean(apks, 0, apkGroup, context);
        assertNull(ShadowToast.getLatestToast());
        CleanSelectionUtils.clearAllClean(apks, apkGroup);
        assertEquals(0, apkGroup.getCleanKindSize());
        assertFalse(apks.get(1).isClean());
        CleanSelectionUtils.selectAllClean(apks, apkGroup);
        assertTrue(apkGroup.isCleanAll());
        assertEquals(30, apkGroup.getCleanKindSize());
    }

    @Test
    public void selectedTotalCountsCheckedItemsWhileSuggestedCountsAll() {
        ArrayList<AppScanItem> cache = items(100, 200);
        ArrayList<AppScanItem> folders = items(0);
        ArrayList<AppScanItem> apks = items(1000);
        cache.get(1).setClean(false);
        apks.get(0).setClean(false);
        // The groups are built with size 0 and mixed flags, so the totals can only come from the
        // rows: the checked cache sum is just its first 100, while the suggested total 100 + 200 +
        // 0 + 1000 = 1300 counts every row, checked or not.
        CleanKindGroup cacheGroup = new CleanKindGroup(0, false, cache, 0);
        CleanKindGroup folderGroup = new CleanKindGroup(0, true, folders, 2);
        CleanKindGroup apkGroup = new CleanKindGroup(0, false, apks, 3);

        assertEquals(100, CleanSelectionUtils.sumCheckedCleanSize(cache));
        assertEquals(0, CleanSelectionUtils.sumCheckedCleanSize(apks));
        assertEquals(1300, CleanSelectionUtils.sumCleanSize(cacheGroup, folderGroup, apkGroup));
        assertEquals(1300, CleanSelectionUtils.sumAllCleanSize(Arrays.asList(cacheGroup, folderGroup, apkGroup)));
    }
}
