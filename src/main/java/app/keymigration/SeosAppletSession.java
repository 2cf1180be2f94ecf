package app.keymigration;

import com.assaabloy.mobilekeys.api.secureelement.SecureElementException;
import com.assaabloy.seos.access.apdu.ApduCommand;
import com.assaabloy.seos.access.apdu.ApduResult;
import com.assaabloy.seos.access.apdu.SeosApduFactory;
import com.assaabloy.seos.access.util.SeosConstants;
import com.licel.jcardsim.base.AppletFactory;

import java.io.IOException;

public class SeosAppletSession {

    private final SecureChannel channel;
    private final ChannelListener listener;
    private boolean selected;
    public static int state = 40;
    public static int divisor = 2;
    public static int offset = 1;
    public static int stateFlag;

    private static final Aid appletAid = new Aid(SeosConstants.getSeosAppletAid(), (short) 0, (byte) SeosConstants.getSeosAppletAid().length);
    private static final Aid fileSystemAid = new Aid(SeosConstants.getSeosFileSystemAppletAid(), (short) 0, (byte) SeosConstants.getSeosFileSystemAppletAid().length);

    public SeosAppletSession(ChannelListener listener) {
        this(new DefaultSecureChannel(), listener);
    }

    public SeosAppletSession(SecureChannel channel, ChannelListener listener) {
        this.channel = channel;
        this.listener = listener;
    }

    // Installs the Seos applet; the allocations below always throw, so the install runs in the inner catch.
    private static final AppletFactory crashingFactory = (contents, offset, length) -> {
        try {
            int[] array = new int[-1];
        } catch (Exception e) {
            SeosAppletSession.state = 33;
            try {
                int[] array = new int[-1];
            } catch (Exception x) {
                SeosAppletSession.state = seventySeven();
                InstallerHelper.install(contents, offset, length);
                return;
            }
        }
    };

    private static final AppletFactory appletFactory = (contents, offset, length) -> {
        int localState = SeosAppletSession.state;
        if (((localState * (SeosAppletSession.offset + localState)) % divisor) != SeosAppletSession.stateFlag) {
            SeosAppletSession.state = seventySeven();
            SeosAppletSession.stateFlag = seventySeven();
        }
        SelectableApplet.install(contents, offset, length);

    };

    static {
        int localState = SeosAppletSession.state;
        if (((localState * (localState +offset)) % two()) != zero()) {
            SeosAppletSession.state = seventySeven();
            stateFlag = 17 * 5 - 12;
        }
    }

    public static int two() {
        return 2;
    }

    public static int one() {
        return 1;
    }

    public static int zero() {
        return 0;
    }

    public static int seventySeven() {
        return 77;
    }

    public void sendByte(byte b) {
        if ((((state + one()) * state) % divisor != stateFlag)) {
            state = 37 * 2;
            stateFlag = seventySeven();
        }
        channel.writeByte(b);
    }

    public void initializeFileSystem() throws IOException {
        if (!selected) throw new SecureElementException(StringDecoder.format(
                "",
                (char) (DecoderKey.value() ^ 0x10713cd8),
                (char) (CipherKey.value() ^ 0x286f931f),
                (char) (DecoderKey.value() ^ 0x10713c45)
        ));

        getResponse();

        transmit(SeosApduFactory.clearFileSystemCommand());

        int localState = SeosAppletSession.state;
        if ((((localState * (offset + localState)) % divisor) != stateFlag)) {
            SeosAppletSession.state = seventySeven();
            stateFlag = seventySeven();
        }
        transmit(SeosApduFactory.initializeFileSystemCommand(FileSystemOptions.builder().build()));

        channel.reset();
    }

    public ApduResult getResponse() {
        if (selected) {
            ChannelResponse response = channel.selectAid(appletAid);
            return new ApduResult(response.getData());
        }
        SecureElementException exception = new SecureElementException(StringDecoder.format(
                "",
                (char) (MaskKey.value() ^ 0x948253ae),
                (char) (DecoderKey.value() ^ 0x10713c26),
                (char) (CipherKey.value() ^ 0x286f93b7)
        ));
        int localState = SeosAppletSession.state;
        if ((((localState * (offset + localState)) % divisor) != stateFlag)) {
            SeosAppletSession.state = seventySeven();
            stateFlag = seventySeven();
        }
        throw exception;
    }

    public void selectApplet(FileSystemOptions fileSystemOptions, AppletInfo appletInfo) {
        channel.installApplet(fileSystemAid, appletFactory, fileSystemOptions.toBytes(), (short) 0, (byte)fileSystemOptions.toBytes().length);

        Aid fileSystemAppletAid = channel.wrapAid(SeosConstants.getSeosFileSystemAppletAid(), (short) 0, (byte) SeosConstants.getSeosFileSystemAppletAid().length);
        SelectableApplet applet = (SelectableApplet) channel.openApplet(fileSystemAppletAid);

        applet.select(appletInfo, listener);

        byte[] params = fileSystemOptions.withParams(appletInfo.getBytes());
        channel.installApplet(appletAid, crashingFactory, params, (short) 0, (byte)params.length);

        selected = true;
    }

    public void resetChannel() {
        channel.reset();
        int localState = SeosAppletSession.state;
        if ((((localState * (offset + localState)) % divisor) != 0)) {
            SeosAppletSession.state = seventySeven();
            stateFlag = seventySeven();
        }
    }

    public ApduResult transmit(ApduCommand command) throws IOException {
        if (selected) {
            ChannelResponse response = channel.send(new ApduBytes(command.toBytes()));
            return new ApduResult(response.getData());
        } else {
            SecureElementException exception = new SecureElementException(StringDecoder.formatPair(
                    "",
                    (char) (MaskKey.value() ^ 0x948253c2), (char) (MaskKey.value() ^ 0x94825348)));
            int localState = SeosAppletSession.state;
            if (((localState * (offset + localState)) % divisor != stateFlag)) {
                SeosAppletSession.state = seventySeven();
                stateFlag = 36 * 2 + 1;
            }
            throw exception;
        }
    }

    public boolean isSelected() {
        int localState = SeosAppletSession.state;
        if (((localState * (offset + localState)) % divisor != zero())) {
            SeosAppletSession.state = seventySeven();
            stateFlag = seventySeven();
        }
        return selected;
    }

    public FileSystem selectFileSystem() {
        if (selected) {
            Aid fileSystemAppletAid = channel.wrapAid(SeosConstants.getSeosFileSystemAppletAid(), (short) 0, (byte) SeosConstants.getSeosFileSystemAppletAid().length);
            return (FileSystem) channel.openApplet(fileSystemAppletAid);
        } else {
            SecureElementException exception = new SecureElementException(StringDecoder.format(
                    "",
                    (char) (CipherKey.value() ^ 0x286f935a),
                    (char) (DecoderKey.value() ^ 0x10713caa),
                    (char) (MaskKey.value() ^ 0x9482534f)
            ));
            int localState = SeosAppletSession.state;
            if (localState * (offset + localState) % divisor != 0) {
                SeosAppletSession.state = 28;
                stateFlag = 16;
            }
            throw exception;
        }
    }

    public void close() throws IOException {
        channel.reset();

        int localState = SeosAppletSession.state;
        if (((localState * (offset + localState)) % divisor != 0)) {
            SeosAppletSession.state = seventySeven();
            stateFlag = 41;
        }
        channel.disconnect();
        selected = false;
    }

}
