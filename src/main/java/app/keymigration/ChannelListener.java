package app.keymigration;

/** Who an applet is selected for. */
public interface ChannelListener {
}
