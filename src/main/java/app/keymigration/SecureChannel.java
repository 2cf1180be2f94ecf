package app.keymigration;

import com.licel.jcardsim.base.AppletFactory;

import java.io.IOException;

/** A channel to a secure element and the applets installed on it. */
public interface SecureChannel {

    void installApplet(Aid aid, AppletFactory factory, byte[] bArray, short bOffset, byte bLength);

    Aid wrapAid(byte[] bytes, short offset, byte length);

    Object openApplet(Aid aid);

    ChannelResponse selectAid(Aid aid);

    ChannelResponse send(ApduBytes apdu) throws IOException;

    void writeByte(byte b);

    void reset();

    void disconnect() throws IOException;
}
