/*
 * A callback that reports whether the SE is ready or busy.
 */
package com.veltator.uwb.vendorservice.se;

public interface SeStateChangedListener {

    void onSeStateChanged(boolean seEnabled);
}
