// Stand-in for the vendor's lock SDK: the commands that set up a Seos file system.
package com.assaabloy.seos.access.apdu;

import app.keymigration.FileSystemOptions;

public final class SeosApduFactory {

    static final int CLA_PROPRIETARY = 0x80;
    static final int INS_CLEAR_FILE_SYSTEM = 0xE4;
    static final int INS_INITIALIZE_FILE_SYSTEM = 0xE0;

    private SeosApduFactory() {
    }

    public static ApduCommand clearFileSystemCommand() {
        return new ApduCommand(CLA_PROPRIETARY, INS_CLEAR_FILE_SYSTEM, 0, 0, new byte[0]);
    }

    public static ApduCommand initializeFileSystemCommand(FileSystemOptions options) {
        return new ApduCommand(CLA_PROPRIETARY, INS_INITIALIZE_FILE_SYSTEM, 0, 0, options.toBytes());
    }
}
