package app.keymigration;

/** A secure element's answer: response data and status word. */
public final class ChannelResponse {

    private final byte[] data;

    ChannelResponse(byte[] data) {
        this.data = data;
    }

    public byte[] getData() {
        return data.clone();
    }
}
