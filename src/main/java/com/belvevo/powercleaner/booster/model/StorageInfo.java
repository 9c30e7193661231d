package com.belvevo.powercleaner.booster.model;

/**
 * Size of one storage volume in bytes, as filled by StorageStats. Used space is total minus available.
 */
public class StorageInfo {
    public long totalBytes;
    /**
     * For example, 64 GB total with 16 GB available means 48 GB used.
     */
    public long availableBytes;
}
