package com.garbevan.urbooster.models;

import java.io.Serializable;
import java.util.List;

/**
 * Result of a memory scan or clean. The services write it under one set of names and the app
 * reads it under another; each pair below is one value. The total is the free plus the used memory.
 */
public class MemoryResult implements Serializable {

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
    public String getLabel() { return freeMemoryText; }

    public void setUsedMemory(long bytes) { usedMemory = bytes; }
    public long getUsedBytes() { return usedMemory; }

    public void setUsedMemoryText(String text) { usedMemoryText = text; }
    public String getName() { return usedMemoryText; }

    public long getTotalBytes() { return freeMemory + usedMemory; }

    public void setProcessesSizeText(String text) { processesSizeText = text; }
    public void setProcessesSize(long bytes) { processesSize = bytes; }

    public void setProcessCount(int count) { processCount = count; }
    public int getCount() { return processCount; }

    public void setMemoryFreedText(String text) { memoryFreedText = text; }
    public String getOwner() { return memoryFreedText; }
    public void setOwner(String text) { memoryFreedText = text; }

    public void setMemoryFreed(long bytes) { memoryFreed = bytes; }
    public long getTimestamp() { return memoryFreed; }

    public void setProcesses(List<ProcessInfo> processes) { this.processes = processes; }
    public List<ProcessInfo> getProcesses() { return processes; }
}
