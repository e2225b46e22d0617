package com.syrodex.sdk;

/**
 * Host of a SmartTag bridge
 *
 */
public interface SmartTagHost {
}
