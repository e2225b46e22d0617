package com.garbevan.urbooster.models;

/**
 * Total and used memory in bytes; the free memory is what the total leaves.
 */
public class MemoryUsage {

    private final long total;
    private final long used;

    public MemoryUsage(long total, long used) {
        this.total = total;
        this.used = used;
    }

    public long getUsedMemory() { return used; }
    public long getFreeMemory() { return total - used; }
}
