// Stand-in for the vendor's lock SDK: the application identifiers of the Seos applets
// (proprietary ones of this stand-in).
package com.assaabloy.seos.access.util;

public final class SeosConstants {

    private SeosConstants() {
    }

    public static byte[] getSeosAppletAid() {
        return new byte[] {(byte) 0xF0, 'S', 'E', 'O', 'S', 0x01};
    }

    public static byte[] getSeosFileSystemAppletAid() {
        return new byte[] {(byte) 0xF0, 'S', 'E', 'O', 'S', 0x02};
    }
}
