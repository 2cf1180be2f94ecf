// Stand-in for the vendor's lock SDK: how a door is opened.
package com.assaabloy.mobilekeys.api.ble;

public enum OpeningType {
    APPLICATION_SPECIFIC,
    MOTION,
    PROXIMITY,
    SEAMLESS
}
