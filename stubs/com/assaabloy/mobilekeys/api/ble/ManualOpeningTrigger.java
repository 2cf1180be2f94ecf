// Stand-in for the vendor's lock SDK: opens a reader that the app chooses.
package com.assaabloy.mobilekeys.api.ble;

public abstract class ManualOpeningTrigger extends OpeningTrigger {

    public void openReader(Reader reader, OpeningType openingType) {
        getBleScanner().open(reader, openingType);
    }

    /** The seen reader with the strongest signal that supports the opening type, or null. */
    public Reader getClosestReaderBySupportedOpeningType(OpeningType openingType) {
        Reader closest = null;
        for (Reader reader : getBleScanner().listReaders()) {
            if (reader.supportsOpeningType(openingType) && (closest == null || reader.rssi > closest.rssi)) {
                closest = reader;
            }
        }
        return closest;
    }
}
