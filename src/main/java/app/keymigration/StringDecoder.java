package app.keymigration;

/** Joins a prefix and the chars of a string that the code keeps hidden; it decodes nothing. */
final class StringDecoder {

    private StringDecoder() {
    }

    static String format(String prefix, char first, char second, char third) {
        return prefix + first + second + third;
    }

    static String formatPair(String prefix, char first, char second) {
        return prefix + first + second;
    }
}
