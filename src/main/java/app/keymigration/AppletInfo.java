package app.keymigration;

/** What identifies the applet that a session selects. */
public final class AppletInfo {

    private final byte[] bytes;

    public AppletInfo(byte[] bytes) {
        this.bytes = bytes.clone();
    }

    public byte[] getBytes() {
        return bytes.clone();
    }
}
