// Stand-in for the vendor's lock SDK: the result of a closed reader connection.
package com.assaabloy.mobilekeys.api.ble;

public final class OpeningResult {

    private final OpeningType openingType;
    private final OpeningStatus openingStatus;

    OpeningResult(OpeningType openingType, OpeningStatus openingStatus) {
        this.openingType = openingType;
        this.openingStatus = openingStatus;
    }

    public OpeningType getOpeningType() {
        return openingType;
    }

    public OpeningStatus getOpeningStatus() {
        return openingStatus;
    }
}
