/*
 * Single-method interface through which a finished MemoryResult is delivered.
 */
package com.garbevan.urbooster.callbacks;

import com.garbevan.urbooster.models.MemoryResult;

public interface MemoryResultCallback {
    void onMemoryResult(MemoryResult result);
}
