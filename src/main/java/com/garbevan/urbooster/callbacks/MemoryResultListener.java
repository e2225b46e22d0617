/*
 * Single-method interface that receives a MemoryResult once it is available.
 */
package com.garbevan.urbooster.callbacks;

import com.garbevan.urbooster.models.MemoryResult;

public interface MemoryResultListener {
    void onMemoryResult(MemoryResult result);
}
