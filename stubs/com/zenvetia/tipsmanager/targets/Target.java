/*
 * Stand-in for the tips tour library: what a tip points at.
 */
package com.zenvetia.tipsmanager.targets;

import android.view.View;

public interface Target {

    /** The target view, or null when it is not on the screen. */
    View getView();
}
