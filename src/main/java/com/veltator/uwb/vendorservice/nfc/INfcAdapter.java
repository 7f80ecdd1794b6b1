/*
 * Abstracts the NFC controller: toggling and reading its enabled and always-on states, and
 * registering listeners for changes to either state.
 */
package com.veltator.uwb.vendorservice.nfc;

import java.util.concurrent.Executor;
import java.util.function.Consumer;

public interface INfcAdapter {

    boolean enable();

    boolean disable();

    boolean isEnabled();

    boolean isControllerAlwaysOn();

    boolean setControllerAlwaysOn(boolean on);

    void registerControllerAlwaysOnListener(Consumer<Boolean> listener, Executor executor);

    void registerNfcEnabledListener(Consumer<Boolean> listener);

}
