/*
 * Parent row for an expandable RecyclerView list that groups AppScanItem children under a total
 * size, icon, clean state and display strings. The list library reads the children through
 * getChildItemList, which returns the same list object held in appScans. Changes made through
 * getAppScans therefore show up in the list.
 */
package com.belvevo.powercleaner.booster.object;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

public class CleanFileGroup implements com.bignerdranch.expandablerecyclerview.Model.ParentListItem {
    /**
     * These are mutable statics, not constants; a new group's cleanState is 0, the same value as
     * CLEAN_ALL.
     */
    public static int NOT_CLEAN_ALL = 1;
    public static int CLEAN_ALL = 0;
    public static int CLEAN_TEMP = 2;

    private int position;
    private String positionGroup;
    private Drawable icon;
    private int cleanState;
    /**
     * The library takes the starting state from isInitiallyExpanded, which always returns true
     * whatever this flag holds.
     */
    private boolean isExpand = true;
    private String numFileDelete;
    private long filesSize;
    private ArrayList<AppScanItem> appScans;

    public CleanFileGroup() {
    }

    public CleanFileGroup(ArrayList<AppScanItem> appScans, long filesSize) {
        this.appScans = appScans;
        this.filesSize = filesSize;
    }

    public int getCleanState() {
        return cleanState;
    }

    public void setCleanState(int cleanState) {
        this.cleanState = cleanState;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getPositionGroup() {
        return positionGroup;
    }

    public void setPositionGroup(String positionGroup) {
        this.positionGroup = positionGroup;
    }

    public String getNumFileDelete() {
        return numFileDelete;
    }

    public void setNumFileDelete(String numFileDelete) {
        this.numFileDelete = numFileDelete;
    }

    @Override
    public List<?> getChildItemList() {
        // Returns null for a group built with the no-argument constructor until setAppScans is
        // called.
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

    public long getFilesSize() {
        return filesSize;
    }

    public void setFilesSize(long filesSize) {
        this.filesSize = filesSize;
    }

    public boolean isExpand() {
        return isExpand;
    }

    public void setExpand(boolean expand) {
        isExpand = expand;
    }
}
