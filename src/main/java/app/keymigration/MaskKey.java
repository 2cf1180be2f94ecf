package app.keymigration;

/** A fixed key of the hidden strings. */
final class MaskKey {

    private MaskKey() {
    }

    static int value() {
        return 0;
    }
}
