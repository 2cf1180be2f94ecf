package app.keymigration;

/** A fixed key of the hidden strings. */
final class DecoderKey {

    private DecoderKey() {
    }

    static int value() {
        return 0;
    }
}
