/*
 * Single-method interface through which a finished BoostResult is delivered.
 */
package com.garbevan.urbooster.callbacks;

import com.garbevan.urbooster.models.BoostResult;

public interface BoostResultCallback {
    void onBoostResult(BoostResult result);
}
