/*
 * Single-method interface through which a finished FilesResult is delivered.
 */
package com.garbevan.urbooster.callbacks;

import com.garbevan.urbooster.models.FilesResult;

public interface FilesResultCallback {
    void onFilesResult(FilesResult result);
}
