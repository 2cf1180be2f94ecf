// Stand-in for the vendor's lock SDK: decides, for each reader the scan sees, whether to open it.
package com.assaabloy.mobilekeys.api.ble;

public abstract class OpeningTrigger {

    // Set when the SDK starts with a scan configuration that holds this trigger; null otherwise.
    ReaderConnectionController bleScanner;

    public ReaderConnectionController getBleScanner() {
        return bleScanner;
    }

    public OpeningTriggerAction onScanReceived(Reader reader) {
        return OpeningTriggerAction.noOpening();
    }
}
