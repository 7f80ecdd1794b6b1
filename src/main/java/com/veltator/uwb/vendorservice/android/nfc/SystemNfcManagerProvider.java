/*
 * Lazily creates one NfcManager, backed by a SystemNfcAdapter and a single-thread executor, on the
 * first getNfcManager call and returns that instance afterwards.
 */
package com.veltator.uwb.vendorservice.android.nfc;

import android.content.Context;

import com.veltator.uwb.vendorservice.nfc.NfcManager;
import com.veltator.uwb.vendorservice.nfc.NfcManagerProvider;
import com.veltator.uwb.vendorservice.nfc.NfcUnavailableException;

import java.util.concurrent.Executors;

public class SystemNfcManagerProvider implements NfcManagerProvider {

    private final Context mContext;
    private NfcManager mNfcManager;

    public SystemNfcManagerProvider(Context context) {
        mContext = context;
    }

    @Override
    public NfcManager getNfcManager() throws NfcUnavailableException {
        // The first call can block for about a minute while SystemNfcAdapter retries. If it
        // throws, the field stays null and the next call tries again.
        if (mNfcManager == null) {
            mNfcManager = new NfcManager(new SystemNfcAdapter(mContext),
                Executors.newSingleThreadExecutor());
        }

        return mNfcManager;
    }
}
