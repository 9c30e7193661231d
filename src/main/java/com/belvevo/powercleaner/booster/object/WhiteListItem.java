package com.belvevo.powercleaner.booster.object;

/**
 * One row of the WhiteList table: an app whose cache the junk scan is told to keep.
 */
public class WhiteListItem {
    private int id;
    private String packageName;

    /**
     * Both fields stay at their defaults, with a null packageName and id 0, until they are set.
     */
    public WhiteListItem() {
    }

    /**
     * The id stays 0 until setId gives the item its row id.
     */
    public WhiteListItem(String packageName) {
        this.packageName = packageName;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }
}
