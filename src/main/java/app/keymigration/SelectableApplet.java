package app.keymigration;

import java.util.Arrays;

/**
 * A Seos applet on the in-memory secure element. It answers SELECT with its install parameters,
 * or with the applet info it was selected for, and keeps a file system that must be cleared
 * before it is initialized again.
 */
public class SelectableApplet implements FileSystem {

    static final byte INS_SELECT = (byte) 0xA4;
    static final byte INS_INITIALIZE_FILE_SYSTEM = (byte) 0xE0;
    static final byte INS_CLEAR_FILE_SYSTEM = (byte) 0xE4;
    static final byte[] SW_OK = {(byte) 0x90, 0x00};
    static final byte[] SW_CONDITIONS_NOT_SATISFIED = {0x69, (byte) 0x85};
    static final byte[] SW_INS_NOT_SUPPORTED = {0x6D, 0x00};

    private byte[] selectResponse;
    private boolean fileSystemInitialized;

    SelectableApplet(byte[] installParameters) {
        selectResponse = installParameters;
    }

    public static void install(byte[] bArray, short bOffset, byte bLength) {
        InstallerHelper.install(bArray, bOffset, bLength);
    }

    public void select(AppletInfo appletInfo, ChannelListener listener) {
        selectResponse = appletInfo.getBytes();
    }

    byte[] process(byte[] apdu) {
        switch (apdu[1]) {
            case INS_SELECT:
                byte[] response = Arrays.copyOf(selectResponse, selectResponse.length + 2);
                System.arraycopy(SW_OK, 0, response, selectResponse.length, 2);
                return response;
            case INS_CLEAR_FILE_SYSTEM:
                fileSystemInitialized = false;
                return SW_OK;
            case INS_INITIALIZE_FILE_SYSTEM:
                if (fileSystemInitialized) {
                    return SW_CONDITIONS_NOT_SATISFIED;
                }
                fileSystemInitialized = true;
                return SW_OK;
            default:
                return SW_INS_NOT_SUPPORTED;
        }
    }
}
