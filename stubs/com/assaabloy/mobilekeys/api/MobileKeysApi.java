// Stand-in for the vendor's lock SDK (no registry serves it): the entry point, one per process.
package com.assaabloy.mobilekeys.api;

import android.content.Context;

import com.assaabloy.mobilekeys.api.ble.ReaderConnectionController;
import com.assaabloy.mobilekeys.api.ble.ScanConfiguration;

public final class MobileKeysApi {

    private static MobileKeysApi instance = new MobileKeysApi();

    private final MobileKeys mobileKeys = new MobileKeys();
    private ReaderConnectionController readerConnectionController;

    public static MobileKeysApi getInstance() {
        return instance;
    }

    /** Starts the SDK anew, with a fresh credential server, as a new process would. */
    public static void reset() {
        instance = new MobileKeysApi();
        CredentialServer.reset();
    }

    /** The first valid configuration stays; one without an application id leaves the SDK uninitialized. */
    public synchronized void initialize(Context context, ApiConfiguration apiConfiguration, ScanConfiguration scanConfiguration) {
        if (isInitialized() || apiConfiguration.applicationId.isEmpty()) {
            return;
        }
        readerConnectionController = new ReaderConnectionController(context, scanConfiguration, mobileKeys);
    }

    public boolean isInitialized() {
        return readerConnectionController != null;
    }

    public MobileKeys getMobileKeys() {
        return mobileKeys;
    }

    public ReaderConnectionController getReaderConnectionController() {
        return readerConnectionController;
    }
}
