package app.keymigration;

import com.licel.jcardsim.base.AppletFactory;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

/** A small in-memory secure element: applets installed under their Aids, one selected at a time. */
public class DefaultSecureChannel implements SecureChannel {

    static final byte[] SELECT = {0x00, SelectableApplet.INS_SELECT, 0x04, 0x00};
    static final byte[] SW_NOT_FOUND = {0x6A, (byte) 0x82};

    // Where an applet that registers itself goes while a factory installs it, as on a card.
    private static Consumer<SelectableApplet> installing;

    private final Map<Aid, SelectableApplet> applets = new HashMap<>();
    // Bytes written ahead of the next command go out with it.
    private final ByteArrayOutputStream written = new ByteArrayOutputStream();
    private SelectableApplet selected;

    @Override
    public void installApplet(Aid aid, AppletFactory factory, byte[] bArray, short bOffset, byte bLength) {
        installing = applet -> applets.put(aid, applet);
        try {
            factory.install(bArray, bOffset, bLength);
        } finally {
            installing = null;
        }
    }

    static void register(SelectableApplet applet) {
        installing.accept(applet);
    }

    @Override
    public Aid wrapAid(byte[] bytes, short offset, byte length) {
        return new Aid(bytes, offset, length);
    }

    @Override
    public Object openApplet(Aid aid) {
        return applets.get(aid);
    }

    @Override
    public ChannelResponse selectAid(Aid aid) {
        selected = applets.get(aid);
        return respond(SELECT);
    }

    @Override
    public ChannelResponse send(ApduBytes apdu) {
        written.write(apdu.bytes, 0, apdu.bytes.length);
        byte[] command = written.toByteArray();
        written.reset();
        return respond(command);
    }

    @Override
    public void writeByte(byte b) {
        written.write(b);
    }

    @Override
    public void reset() {
        selected = null;
    }

    @Override
    public void disconnect() {
        applets.clear();
        reset();
    }

    private ChannelResponse respond(byte[] command) {
        return new ChannelResponse(selected == null ? SW_NOT_FOUND : selected.process(command));
    }
}
