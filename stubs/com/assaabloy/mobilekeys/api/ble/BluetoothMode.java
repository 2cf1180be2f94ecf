// Stand-in for the vendor's lock SDK: whether the phone scans only, or also advertises.
package com.assaabloy.mobilekeys.api.ble;

public enum BluetoothMode {
    CENTRAL(false),
    DUAL(true);

    public final boolean peripheral;

    BluetoothMode(boolean peripheral) {
        this.peripheral = peripheral;
    }
}
