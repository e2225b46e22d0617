/*
 * Receives one overall size value, reported as a boxed byte count.
 */
package com.garbevan.urbooster.callbacks;

public interface TotalSizeCallback {
    void onTotalSize(Long totalSize);
}
