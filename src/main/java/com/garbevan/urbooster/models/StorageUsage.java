package com.garbevan.urbooster.models;

/**
 * Total, free and used bytes of a partition; free and used are also read as free and used space.
 */
public class StorageUsage {

    private long totalBytes;
    private long freeBytes;
    private long usedBytes;

    public long getTotalBytes() { return totalBytes; }
    public void setTotalBytes(long totalBytes) { this.totalBytes = totalBytes; }
    public long getFreeBytes() { return freeBytes; }
    public void setFreeBytes(long freeBytes) { this.freeBytes = freeBytes; }
    public void setUsedBytes(long usedBytes) { this.usedBytes = usedBytes; }
    public long getFreeSpace() { return freeBytes; }
    public long getUsedSpace() { return usedBytes; }
}
