package com.garbevan.urbooster.models;

import java.io.Serializable;
import java.util.List;

/**
 * Result of a boost scan or run. The services write it under one set of names and the app reads
 * it under another; each pair below is one value.
 */
public class BoostResult implements Serializable {

    private String cacheFreedText;
    private long cacheFreed;
    private String processesSizeText;
    private long processesSize;
    private int processCount;
    private List<ProcessInfo> processes;
    private String memoryFreedText;
    private long memoryFreed;

    public void setCacheFreedText(String text) { cacheFreedText = text; }
    public String getPath() { return cacheFreedText; }
    public void setPath(String text) { cacheFreedText = text; }

    public void setCacheFreed(long bytes) { cacheFreed = bytes; }
    public long getTotalBytes() { return cacheFreed; }

    public void setProcessesSizeText(String text) { processesSizeText = text; }

    public void setProcessesSize(long bytes) { processesSize = bytes; }
    public long getSizeBytes() { return processesSize; }

    public void setProcessCount(int count) { processCount = count; }
    public int getCount() { return processCount; }

    public void setProcesses(List<ProcessInfo> processes) { this.processes = processes; }

    public void setMemoryFreedText(String text) { memoryFreedText = text; }
    public String getName() { return memoryFreedText; }
    public void setName(String text) { memoryFreedText = text; }

    public void setMemoryFreed(long bytes) { memoryFreed = bytes; }
    public long getFreedBytes() { return memoryFreed; }
}
