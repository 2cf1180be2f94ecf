/*
 * Drives SeosAppletSession through selecting an applet and initializing, clearing and
 * re-initializing its file system. The status words it checks match the constants in
 * SelectableApplet and DefaultSecureChannel. Every call made before selectApplet must throw.
 */
package app.keymigration;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.assaabloy.mobilekeys.api.secureelement.SecureElementException;
import com.assaabloy.seos.access.apdu.ApduCommand;
import com.assaabloy.seos.access.apdu.SeosApduFactory;

import org.junit.Test;

public class SeosAppletSessionTest {

    private final SeosAppletSession session = new SeosAppletSession(new ChannelListener() {});

    @Test
    public void selectsTheAppletAndInitializesItsFileSystem() throws Exception {
        session.selectApplet(FileSystemOptions.builder().build(), new AppletInfo(new byte[] {1, 2, 3}));
        assertTrue(session.isSelected());
        assertTrue(session.selectFileSystem() instanceof SelectableApplet);
        session.initializeFileSystem();

        // The default size 8192 is 0x2000, so the data is the options' two bytes 0x20 0x00
        // followed by the applet info 1, 2, 3.
        assertArrayEquals(new byte[] {0x20, 0x00, 1, 2, 3}, session.getResponse().getData());
        ApduCommand initialize = SeosApduFactory.initializeFileSystemCommand(FileSystemOptions.builder().build());
        // The file system is already initialized, so a second initialize gets 0x6985 until a clear
        // resets it.
        assertEquals(0x6985, session.transmit(initialize).getStatusWord());
        assertEquals(0x9000, session.transmit(SeosApduFactory.clearFileSystemCommand()).getStatusWord());
        assertEquals(0x9000, session.transmit(initialize).getStatusWord());
        // Instruction 0x10 is none the applet knows, so it gets 0x6D00.
        assertEquals(0x6D00, session.transmit(new ApduCommand(0x80, 0x10, 0, 0, new byte[0])).getStatusWord());

        session.resetChannel();
        // After resetChannel no applet is selected, so even a known command gets 0x6A82.
        assertEquals(0x6A82, session.transmit(initialize).getStatusWord());
        session.close();
        assertFalse(session.isSelected());
    }

    @Test
    public void everyCallBeforeSelectAppletThrows() {
        // Each of these throws SecureElementException because selectApplet has not run yet.
        assertThrows(SecureElementException.class, session::initializeFileSystem);
        assertThrows(SecureElementException.class, session::getResponse);
        assertThrows(SecureElementException.class, () -> session.transmit(SeosApduFactory.clearFileSystemCommand()));
        assertThrows(SecureElementException.class, session::selectFileSystem);
    }
}
