// Stand-in for the vendor's lock SDK: hands the SDK's reader connection events to a listener.
package com.assaabloy.mobilekeys.api.ble;

import android.content.Context;

import com.assaabloy.mobilekeys.api.MobileKeysApi;

public final class ReaderConnectionCallback {

    public ReaderConnectionCallback(Context context) {
    }

    public void registerReceiver(ReaderConnectionListener listener) {
        MobileKeysApi.getInstance().getReaderConnectionController().listeners.add(listener);
    }
}
