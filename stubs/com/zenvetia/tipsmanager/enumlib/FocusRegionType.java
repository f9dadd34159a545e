/*
 * Stand-in for the tips tour library: the shape that highlights a tip's target.
 */
package com.zenvetia.tipsmanager.enumlib;

public enum FocusRegionType {
    RECT,
    CIRCLE
}
