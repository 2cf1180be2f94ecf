package app.keymigration;

import java.util.Arrays;

/** Installs a Seos applet from its install parameters on the element that is installing it. */
final class InstallerHelper {

    private InstallerHelper() {
    }

    static void install(byte[] bArray, short bOffset, byte bLength) {
        DefaultSecureChannel.register(new SelectableApplet(Arrays.copyOfRange(bArray, bOffset, bOffset + bLength)));
    }
}
