package app.keymigration;

/** A command APDU as the channel sends it. */
public final class ApduBytes {

    final byte[] bytes;

    public ApduBytes(byte[] bytes) {
        this.bytes = bytes.clone();
    }
}
