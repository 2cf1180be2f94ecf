package app.keymigration;

import java.util.Arrays;

/** The options a Seos file system is initialized with: its size, in two bytes. */
public final class FileSystemOptions {

    static final int DEFAULT_SIZE = 8192;

    private FileSystemOptions() {
    }

    public static Builder builder() {
        return new Builder();
    }

    public byte[] toBytes() {
        return new byte[] {(byte) (DEFAULT_SIZE >> 8), (byte) DEFAULT_SIZE};
    }

    /** The Seos applet's install parameters: these options, then params. */
    public byte[] withParams(byte[] params) {
        byte[] options = toBytes();
        byte[] result = Arrays.copyOf(options, options.length + params.length);
        System.arraycopy(params, 0, result, options.length, params.length);
        return result;
    }

    public static final class Builder {
        public FileSystemOptions build() {
            return new FileSystemOptions();
        }
    }
}
