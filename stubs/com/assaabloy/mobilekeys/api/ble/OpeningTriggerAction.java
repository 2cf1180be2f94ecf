// Stand-in for the vendor's lock SDK: what a trigger decided for a reader.
package com.assaabloy.mobilekeys.api.ble;

public final class OpeningTriggerAction {

    private static final OpeningTriggerAction NO_OPENING = new OpeningTriggerAction(null, null);

    final Reader reader;
    final OpeningType openingType;

    private OpeningTriggerAction(Reader reader, OpeningType openingType) {
        this.reader = reader;
        this.openingType = openingType;
    }

    public static OpeningTriggerAction noOpening() {
        return NO_OPENING;
    }

    public static OpeningTriggerAction openReader(Reader reader, OpeningType openingType) {
        return new OpeningTriggerAction(reader, openingType);
    }
}
