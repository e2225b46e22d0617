package com.syrodex.icons;

/**
 * Lock for creating the shared cache.
 */
public final class CacheGuard {
	private CacheGuard() {
	}
}
