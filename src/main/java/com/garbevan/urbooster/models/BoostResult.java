/*
 * Carries a boost's outcome from the booster service back to the caller as a serializable
 * broadcast extra. Each amount is a pair of a byte count and display text, each set on its own.
 * Neither value in a pair is derived from the other here.
 */
package com.garbevan.urbooster.models;

import java.io.Serializable;
import java.util.List;

/**
 * Result of a boost scan or run.
 */
public class BoostResult implements Serializable {

    private String cacheFreedText;
    /**
     * Holds bytes, while the text field beside it shows the same amount only if whoever fills the
     * result sets both.
     */
    private long cacheFreed;
    private String processesSizeText;
    private long processesSize;
    private int processCount;
    private List<ProcessInfo> processes;
    private String memoryFreedText;
    private long memoryFreed;

    public void setCacheFreedText(String text) { cacheFreedText = text; }
    public String getCacheFreedText() { return cacheFreedText; }

    public void setCacheFreed(long bytes) { cacheFreed = bytes; }
    public long getCacheFreed() { return cacheFreed; }

    public void setProcessesSizeText(String text) { processesSizeText = text; }

    public void setProcessesSize(long bytes) { processesSize = bytes; }
    public long getProcessesSize() { return processesSize; }

    public void setProcessCount(int count) { processCount = count; }
    public int getProcessCount() { return processCount; }

    public void setProcesses(List<ProcessInfo> processes) { this.processes = processes; }

    public void setMemoryFreedText(String text) { memoryFreedText = text; }
    public String getMemoryFreedText() { return memoryFreedText; }

    public void setMemoryFreed(long bytes) { memoryFreed = bytes; }
    public long getMemoryFreed() { return memoryFreed; }
}
