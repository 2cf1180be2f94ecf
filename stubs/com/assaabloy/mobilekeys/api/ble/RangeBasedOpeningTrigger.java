// Stand-in for the vendor's lock SDK: opens a reader that comes within range.
package com.assaabloy.mobilekeys.api.ble;

import java.util.HashMap;
import java.util.Map;

public class RangeBasedOpeningTrigger extends OpeningTrigger {

    static final int RANGE_RSSI = -60;

    private final long minimumOpeningInterval;
    private final OpeningType openingType;
    private final boolean supportedTypeOnly;
    private final Map<String, Long> lastOpenings = new HashMap<>();

    /**
     * Opens a reader in range with openingType, at most once in minimumOpeningInterval
     * milliseconds, and with supportedTypeOnly only a reader that supports that type.
     */
    public RangeBasedOpeningTrigger(long minimumOpeningInterval, OpeningType openingType, boolean supportedTypeOnly) {
        this.minimumOpeningInterval = minimumOpeningInterval;
        this.openingType = openingType;
        this.supportedTypeOnly = supportedTypeOnly;
    }

    @Override
    public OpeningTriggerAction onScanReceived(Reader reader) {
        if ((supportedTypeOnly && !reader.supportsOpeningType(openingType)) || !isInRange(reader)) {
            return OpeningTriggerAction.noOpening();
        }
        long now = System.currentTimeMillis();
        Long last = lastOpenings.get(reader.address());
        if (last != null && now - last < minimumOpeningInterval) {
            return OpeningTriggerAction.noOpening();
        }
        lastOpenings.put(reader.address(), now);
        return OpeningTriggerAction.openReader(reader, openingType);
    }

    /** In range when the reader's signal is at least RANGE_RSSI. */
    protected boolean isInRange(Reader reader) {
        return reader.rssi >= RANGE_RSSI;
    }
}
