/*
 * Single-method interface that receives a FilesResult once it is available.
 */
package com.garbevan.urbooster.callbacks;

import com.garbevan.urbooster.models.FilesResult;

public interface FilesResultListener {
    void onFilesResult(FilesResult filesResult);
}
