package app.keymigration;

/** A fixed key of the hidden strings. */
final class CipherKey {

    private CipherKey() {
    }

    static int value() {
        return 0;
    }
}
