// Stand-in for the vendor's lock SDK: how an opening ended.
package com.assaabloy.mobilekeys.api.ble;

public enum OpeningStatus {
    SUCCESS,
    NO_ACTIVATED_KEY,
    OPENING_TYPE_NOT_SUPPORTED
}
