// Stand-in for the vendor's lock SDK: decides, for each reader the scan sees, whether to open it.
package com.assaabloy.mobilekeys.api.ble;

import com.assaabloy.mobilekeys.api.MobileKeysApi;

public abstract class OpeningTrigger {

    public ReaderConnectionController getBleScanner() {
        return MobileKeysApi.getInstance().getReaderConnectionController();
    }

    public OpeningTriggerAction onScanReceived(Reader reader) {
        return OpeningTriggerAction.noOpening();
    }
}
