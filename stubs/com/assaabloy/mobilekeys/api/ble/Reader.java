// Stand-in for the vendor's lock SDK: a door reader seen by the scan. The readers are devices:
// a run or a test makes one advertise through ReaderConnectionController.advertise.
package com.assaabloy.mobilekeys.api.ble;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

/**
 * Here a reader is built by hand with a fixed signal strength, where the SDK builds readers from
 * Bluetooth scan results.
 */
public final class Reader {

    private final String address;
    private final String name;
    final int rssi;
    private final boolean inProximityRange;
    private final boolean enhancedTapSupported;
    private final Set<OpeningType> openingTypes = EnumSet.noneOf(OpeningType.class);
    Date lastScanTimeStamp;

    public Reader(String address, String name, int rssi, boolean inProximityRange, boolean enhancedTapSupported, OpeningType... openingTypes) {
        this.address = address;
        this.name = name;
        this.rssi = rssi;
        this.inProximityRange = inProximityRange;
        this.enhancedTapSupported = enhancedTapSupported;
        this.openingTypes.addAll(Arrays.asList(openingTypes));
    }

    public String address() {
        return address;
    }

    public String getName() {
        return name;
    }

    /** The names of the supported opening types. */
    public Collection<String> readerSupportedOpeningTypes() {
        List<String> names = new ArrayList<>();
        for (OpeningType openingType : openingTypes) {
            names.add(openingType.name());
        }
        return names;
    }

    public Date lastScanTimeStamp() {
        return lastScanTimeStamp;
    }

    public boolean isEnhancedTapSupported() {
        return enhancedTapSupported;
    }

    public boolean supportsOpeningType(OpeningType openingType) {
        return openingTypes.contains(openingType);
    }

    public boolean isInProximityRange() {
        return inProximityRange;
    }
}
