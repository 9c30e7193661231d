/*
 * Parent row for an expandable list that groups AppScanItem children by a clean-kind code, with
 * their total size and an all-selected flag. It is Serializable, so its item list must serialize
 * too. AppScanItem does, dropping its transient icon.
 */
package com.belvevo.powercleaner.booster.object;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CleanKindGroup implements com.bignerdranch.expandablerecyclerview.Model.ParentListItem, Serializable {
    /**
     * A group built with the no-argument constructor has cleanKind 0, the same value as
     * CACHE_APP_CLEAN.
     */
    public static final int CACHE_APP_CLEAN = 0;
    public static final int MEMORY_APP_CLEAN = 1;
    public static final int EMPTY_FOLDER_CLEAN = 2;
    public static final int APK_APP_CLEAN = 3;
    public static final int MEMORY_ADVANCE_APP_CLEAN = 4;
    public static final int ADS_APP = 5;

    private long cleanKindSize;
    private boolean isCleanAll;
    private int cleanKind;
    private ArrayList<AppScanItem> appScans;

    public CleanKindGroup() {
    }

    /**
     * The argument order is size, flag, items, kind, which differs from the field order.
     */
    public CleanKindGroup(long cleanKindSize, boolean isCleanAll, ArrayList<AppScanItem> appScans, int cleanKind) {
        this.cleanKindSize = cleanKindSize;
        this.isCleanAll = isCleanAll;
        this.appScans = appScans;
        this.cleanKind = cleanKind;
    }

    public long getCleanKindSize() {
        return cleanKindSize;
    }

    public void setCleanKindSize(long cleanKindSize) {
        this.cleanKindSize = cleanKindSize;
    }

    public boolean isCleanAll() {
        return isCleanAll;
    }

    public void setCleanAll(boolean isCleanAll) {
        this.isCleanAll = isCleanAll;
    }

    @Override
    public List<?> getChildItemList() {
        // Returns the same list as getAppScans, or null until one is set.
        return appScans;
    }

    @Override
    public boolean isInitiallyExpanded() {
        return true;
    }

    public ArrayList<AppScanItem> getAppScans() {
        return appScans;
    }

    public void setAppScans(ArrayList<AppScanItem> appScans) {
        this.appScans = appScans;
    }

    public int getCleanKind() {
        return cleanKind;
    }

    public void setCleanKind(int cleanKind) {
        this.cleanKind = cleanKind;
    }
}
