package app.keymigration;

/** A fixed key of the hidden strings. */
final class StringKey {

    private StringKey() {
    }

    static int value() {
        return 0;
    }
}
