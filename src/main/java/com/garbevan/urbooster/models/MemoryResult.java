/*
 * Carries a memory scan or clean outcome back to the caller as a serializable broadcast extra.
 * Free and used memory are stored; the total is not stored but derived on each call, so it always
 * follows the latest values set.
 */
package com.garbevan.urbooster.models;

import java.io.Serializable;
import java.util.List;

/**
 * Result of a memory scan or clean. The total is the free plus the used memory.
 */
public class MemoryResult implements Serializable {

    /**
     * If free and used come from one MemoryUsage, whose free value is total minus used,
     * getTotalMemory returns that total again. For example, a total of 4000 and used of 2500 store
     * a free value of 1500, and getTotalMemory returns 4000.
     */
    private long freeMemory;
    private String freeMemoryText;
    private long usedMemory;
    private String usedMemoryText;
    private String processesSizeText;
    private long processesSize;
    private int processCount;
    private String memoryFreedText;
    private long memoryFreed;
    private List<ProcessInfo> processes;

    public void setFreeMemory(long bytes) { freeMemory = bytes; }

    public void setFreeMemoryText(String text) { freeMemoryText = text; }
    public String getFreeMemoryText() { return freeMemoryText; }

    public void setUsedMemory(long bytes) { usedMemory = bytes; }
    public long getUsedMemory() { return usedMemory; }

    public void setUsedMemoryText(String text) { usedMemoryText = text; }
    public String getUsedMemoryText() { return usedMemoryText; }

    /**
     * For example, free 1,500,000,000 plus used 2,500,000,000 gives 4,000,000,000. An int would
     * overflow above about 2.1 billion, but the long sum holds it.
     */
    public long getTotalMemory() { return freeMemory + usedMemory; }

    public void setProcessesSizeText(String text) { processesSizeText = text; }
    public void setProcessesSize(long bytes) { processesSize = bytes; }

    public void setProcessCount(int count) { processCount = count; }
    public int getProcessCount() { return processCount; }

    public void setMemoryFreedText(String text) { memoryFreedText = text; }
    public String getMemoryFreedText() { return memoryFreedText; }

    public void setMemoryFreed(long bytes) { memoryFreed = bytes; }
    public long getMemoryFreed() { return memoryFreed; }

    public void setProcesses(List<ProcessInfo> processes) { this.processes = processes; }
    public List<ProcessInfo> getProcesses() { return processes; }
}
