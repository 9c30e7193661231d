/*
 * Checks two rules behind phone boost: AppUtils.findPackageMatch over a list of AppItem rows, and
 * BoostActivity.getCheckedSize, which adds up the sizes of the rows whose indices sit in
 * checkedIndices, reading them from the static LoadBoostActivity.processes list.
 */
package com.belvevo.powercleaner.booster.activity;

import static org.junit.Assert.assertEquals;

import com.belvevo.powercleaner.booster.util.AppItem;
import com.belvevo.powercleaner.booster.util.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

/** The rules under phone boost: finding a listed app and the checked total. */
@RunWith(RobolectricTestRunner.class)
public class BoostRulesTest {

    /**
     * Builds a row whose process name holds the package name, since the lookup below finds "com.b"
     * by that name, in any letter case.
     */
    private static AppItem item(String packageName, float size) {
        AppItem item = new AppItem();
        item.setProcessName(packageName);
        item.setAppSize(size);
        return item;
    }

    @Test
    public void findPackageMatchIgnoresCaseAndResetsOnEmptyList() {
        ArrayList<AppItem> list = new ArrayList<>(Arrays.asList(item("com.a", 1), item("com.b", 1)));
        assertEquals(2, AppUtils.findPackageMatch(list, "COM.B"));
        assertEquals(1, AppUtils.findPackageMatch(list, "com.c"));
        assertEquals(2, AppUtils.findPackageMatch(list, "com.a"));
        assertEquals(1, AppUtils.findPackageMatch(new ArrayList<AppItem>(), "com.a"));
    }

    @Test
    public void checkedTotalSumsCheckedAppsAndSkipsMissingIndices() {
        // processes is static and outlives a single test, so it is emptied before the three rows
        // go in.
        LoadBoostActivity.processes.clear();
        LoadBoostActivity.processes.addAll(Arrays.asList(item("com.a", 1000), item("com.b", 2000), item("com.c", 500)));
        BoostActivity boost = new BoostActivity();
        // Index 7 has no row and adds nothing: 1000 at index 0 plus 500 at index 2 gives 1500, and
        // the 2000 at index 1 stays out.
        boost.checkedIndices.addAll(Arrays.asList(0, 2, 7));
        assertEquals(1500f, boost.getCheckedSize(), 0f);
        boost.checkedIndices.clear();
        assertEquals(0f, boost.getCheckedSize(), 0f);
    }
}
