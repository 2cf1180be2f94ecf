package app.keymigration;

import java.util.Arrays;

/** An application identifier: two Aids with the same bytes name the same applet. */
public final class Aid {

    private final byte[] bytes;

    public Aid(byte[] bytes, short offset, byte length) {
        this.bytes = Arrays.copyOfRange(bytes, offset, offset + length);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Aid && Arrays.equals(bytes, ((Aid) other).bytes);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(bytes);
    }
}
