package com.belvevo.powercleaner.booster.util;

import android.graphics.drawable.Drawable;

/**
 * One app in the boost and junk lists: its label, process name, pid, icon, size, memory use and
 * whether it is checked for cleaning.
 */
public class AppItem {

    /**
     * Public and set directly; no method here reads or writes pid.
     */
    public int pid;
    public Drawable icon;

    private String name;
    private String processName;
    private float size;
    private int memoryUsage;
    private boolean checked;

    /**
     * getTitle, getAppName, setName and setAppName all read or write the one name field, so either
     * pair may be used.
     */
    public String getTitle() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAppName() {
        return name;
    }

    public void setAppName(String appName) {
        this.name = appName;
    }

    public void setProcessName(String processName) {
        this.processName = processName;
    }

    /**
     * The lists key each app by its process name, which for an app's main process is its package
     * name (LoadBoostActivity looks apps up in the package manager by it), so that is what this
     * returns.
     */
    public String getPackageName() {
        return processName;
    }

    public Drawable getIcon() {
        return icon;
    }

    /**
     * setIcon, setAppIcon and the public field all write the same icon, which getIcon and
     * getAppIcon both return.
     */
    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public Drawable getAppIcon() {
        return icon;
    }

    public void setAppIcon(Drawable appIcon) {
        this.icon = appIcon;
    }

    /** Size in the unit LoadBoostActivity stores (bytes * 1000 / 1048576, shown as KB). */
    public float getSize() {
        return size;
    }

    public void setAppSize(float size) {
        this.size = size;
    }

    /** Memory use (PSS) in KB. */
    public void setMemoryUsage(int memoryUsage) {
        this.memoryUsage = memoryUsage;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    /**
     * Writes the same flag as setChecked, so isChecked reflects whichever was called last.
     */
    public void setSelected(boolean selected) {
        this.checked = selected;
    }
}
