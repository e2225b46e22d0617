/*
 * Carries a files scan or delete outcome back to the caller as a serializable broadcast extra.
 * Every amount is a bytes-and-text pair that the service sets independently. Nothing here computes
 * or checks the total, so the total is only as consistent as the values stored.
 */
package com.garbevan.urbooster.models;

import java.io.Serializable;

/**
 * Result of a files scan or delete: the app caches, the empty files, their sum, the storage used
 * and free, and what was freed, each in bytes and as text.
 */
public class FilesResult implements Serializable {

    private String cacheSizeText;
    private long cacheSize;
    private String emptyFilesSizeText;
    private long emptyFilesSize;
    private String totalSizeText;
    private long totalSize;
    /**
     * Used and free space are byte counts, like the values StorageUsage returns from getUsedSpace
     * and getFreeSpace.
     */
    private String usedSpaceText;
    private long usedSpace;
    private String freeSpaceText;
    private long freeSpace;
    /**
     * Any amount the service leaves unset reads as 0 for the long and null for the text, because
     * fields start with Java's default values.
     */
    private String sizeFreedText;
    private long sizeFreed;

    public String getCacheSizeText() { return cacheSizeText; }
    public void setCacheSizeText(String cacheSizeText) { this.cacheSizeText = cacheSizeText; }
    public long getCacheSize() { return cacheSize; }
    public void setCacheSize(long cacheSize) { this.cacheSize = cacheSize; }
    public String getEmptyFilesSizeText() { return emptyFilesSizeText; }
    public void setEmptyFilesSizeText(String emptyFilesSizeText) { this.emptyFilesSizeText = emptyFilesSizeText; }
    public long getEmptyFilesSize() { return emptyFilesSize; }
    public void setEmptyFilesSize(long emptyFilesSize) { this.emptyFilesSize = emptyFilesSize; }
    public String getTotalSizeText() { return totalSizeText; }
    public void setTotalSizeText(String totalSizeText) { this.totalSizeText = totalSizeText; }
    public void setTotalSize(long totalSize) { this.totalSize = totalSize; }
    public String getUsedSpaceText() { return usedSpaceText; }
    public void setUsedSpaceText(String usedSpaceText) { this.usedSpaceText = usedSpaceText; }
    public long getUsedSpace() { return usedSpace; }
    public void setUsedSpace(long usedSpace) { this.usedSpace = usedSpace; }
    public String getFreeSpaceText() { return freeSpaceText; }
    public void setFreeSpaceText(String freeSpaceText) { this.freeSpaceText = freeSpaceText; }
    public long getFreeSpace() { return freeSpace; }
    public void setFreeSpace(long freeSpace) { this.freeSpace = freeSpace; }
    public String getSizeFreedText() { return sizeFreedText; }
    public void setSizeFreedText(String sizeFreedText) { this.sizeFreedText = sizeFreedText; }
    public long getSizeFreed() { return sizeFreed; }
    public void setSizeFreed(long sizeFreed) { this.sizeFreed = sizeFreed; }
}
