/*
 * Holds one entry of a clean-up scan, either an app or a file: package name, display name, size to
 * clean, modify time, position in a grouped list, advice text and whether it is marked for
 * cleaning. Each constructor fills a different subset of fields, and the rest keep their defaults:
 * advice "Clean", marked for cleaning, numbers zero. Equality and hashing use only the package
 * name, so two items for the same package count as one in sets and in list contains or remove.
 */
package com.belvevo.powercleaner.booster.object;

import android.graphics.drawable.Drawable;

import java.io.Serializable;

public class AppScanItem implements Serializable {
    public static final String ADVICE_CLEAN = "Clean";
    public static final String ADVICE_KEEP = "Keep";
    public static final String ADVICE_OPTION = "Optional";

    private int appScanKind;
    private long cleanSize;
    private long lastModify;
    private String appName;
    private String packageName;
    /**
     * Drawable is not Serializable, so the field is transient to let the item serialize; after
     * deserialization the icon is null until set again.
     */
    private transient Drawable icon;
    private int parentPosition;
    private int position;
    private String fileType;
    /**
     * New items start advised "Clean" and marked for cleaning until a setter changes them.
     */
    private String advice = ADVICE_CLEAN;
    private boolean isClean = true;

    /**
     * pid and uid are set only by the constructors that take them and stay 0 otherwise.
     */
    public int pid;
    public int uid;

    public AppScanItem() {
    }

    public AppScanItem(String packageName) {
        this.packageName = packageName;
    }

    public AppScanItem(String packageName, int pid) {
        this.packageName = packageName;
        this.pid = pid;
    }

    public AppScanItem(String packageName, int pid, int uid, int appScanKind) {
        this.packageName = packageName;
        this.pid = pid;
        this.uid = uid;
        this.appScanKind = appScanKind;
    }

    public AppScanItem(String packageName, int pid, long cleanSize) {
        this.packageName = packageName;
        this.pid = pid;
        this.cleanSize = cleanSize;
    }

    public AppScanItem(String packageName, long cleanSize) {
        this.packageName = packageName;
        this.cleanSize = cleanSize;
    }

    public AppScanItem(String packageName, long cleanSize, String appName, int appScanKind) {
        this.packageName = packageName;
        this.cleanSize = cleanSize;
        this.appName = appName;
        this.appScanKind = appScanKind;
    }

    /**
     * This is the only constructor that takes the app name before the package name.
     */
    public AppScanItem(String appName, String packageName, long lastModify) {
        this.appName = appName;
        this.packageName = packageName;
        this.lastModify = lastModify;
    }

    @Override
    public boolean equals(Object obj) {
        // Only the package name is compared, so items for "com.x" with different pids or sizes are
        // equal; this item's package name must be non-null when equals is called.
        return obj instanceof AppScanItem && packageName.equals(((AppScanItem) obj).getPackageName());
    }

    @Override
    public int hashCode() {
        // A null package name hashes to 0, and equal package names give equal hashes, as equals
        // requires.
        return packageName == null ? 0 : packageName.hashCode();
    }

    public long getCleanSize() {
        return cleanSize;
    }

    public void setCleanSize(long cleanSize) {
        this.cleanSize = cleanSize;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public long getLastModify() {
        return lastModify;
    }

    public void setLastModify(long lastModify) {
        this.lastModify = lastModify;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public int getAppScanKind() {
        return appScanKind;
    }

    public void setAppScanKind(int appScanKind) {
        this.appScanKind = appScanKind;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public int getParentPosition() {
        return parentPosition;
    }

    public void setParentPosition(int parentPosition) {
        this.parentPosition = parentPosition;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public String getAdvice() {
        return advice;
    }

    public void setAdvice(String advice) {
        this.advice = advice;
    }

    public boolean isClean() {
        return isClean;
    }

    public void setClean(boolean isClean) {
        this.isClean = isClean;
    }
}
