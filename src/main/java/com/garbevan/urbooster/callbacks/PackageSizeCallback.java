/*
 * Receives one package's cache size, reported as a boxed byte count.
 */
package com.garbevan.urbooster.callbacks;

public interface PackageSizeCallback {
    void onPackageSize(Long cacheSize);
}
