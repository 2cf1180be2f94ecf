// Stand-in for the vendor's lock SDK: the opening triggers and Bluetooth mode of the scan.
package com.assaabloy.mobilekeys.api.ble;

import android.bluetooth.BluetoothAdapter;

public final class ScanConfiguration {

    final OpeningTrigger[] openingTriggers;
    private final BluetoothMode bluetoothMode;

    private ScanConfiguration(OpeningTrigger[] openingTriggers, BluetoothMode bluetoothMode) {
        this.openingTriggers = openingTriggers;
        this.bluetoothMode = bluetoothMode;
    }

    public BluetoothMode bluetoothMode() {
        return bluetoothMode;
    }

    public static final class Builder {
        private final OpeningTrigger[] openingTriggers;
        private BluetoothMode bluetoothMode = BluetoothMode.CENTRAL;

        // This stand-in's readers all answer to any lock service code.
        public Builder(OpeningTrigger[] openingTriggers, int lockServiceCode) {
            this.openingTriggers = openingTriggers;
        }

        /** A peripheral mode only where the adapter can advertise. */
        public Builder setBluetoothModeIfSupported(BluetoothMode bluetoothMode) {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            if (!bluetoothMode.peripheral || (adapter != null && adapter.isMultipleAdvertisementSupported())) {
                this.bluetoothMode = bluetoothMode;
            }
            return this;
        }

        public ScanConfiguration build() {
            return new ScanConfiguration(openingTriggers, bluetoothMode);
        }
    }
}
