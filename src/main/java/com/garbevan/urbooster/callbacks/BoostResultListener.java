/*
 * Single-method interface that receives a BoostResult once it is available.
 */
package com.garbevan.urbooster.callbacks;

import com.garbevan.urbooster.models.BoostResult;

public interface BoostResultListener {
    void onBoostResult(BoostResult result);
}
