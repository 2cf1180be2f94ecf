/*
 * Tests the SeosLock plugin's reader scan, reader lists and connections. Each test resets
 * MobileKeysApi, builds a Page and sets up an endpoint holding the "Room 101" key. Readers then
 * appear through the SDK's reader connection controller. A scan sent with send stays pending, and
 * the tests check how a stop, a connection, a failure or the proximity trigger settles it.
 */
package com.ixvilin.seos.plugin;

import static com.ixvilin.seos.plugin.SeosLockPluginTest.data;
import static com.ixvilin.seos.plugin.SeosLockPluginTest.error;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;

import com.assaabloy.mobilekeys.api.MobileKeysApi;
import com.assaabloy.mobilekeys.api.ble.OpeningType;
import com.assaabloy.mobilekeys.api.ble.Reader;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The plugin's reader scan, reader and connection jobs, with readers that advertise. */
@RunWith(RobolectricTestRunner.class)
public class SeosLockReaderTest {

    /**
     * Options carrying both required fields; the title becomes the scan notification's title.
     */
    static final String SCAN = "{\"channelName\":\"Doors\",\"title\":\"Looking for your door\"}";

    private Page page;

    @Before
    public void setUp() throws Exception {
        MobileKeysApi.reset();
        page = new Page();
        SeosLockPluginTest.setUpEndpoint(page);
    }

    /**
     * Settles after each advertisement so the answers and events it causes are collected before
     * the next assertion.
     */
    private void advertise(Reader reader) throws Exception {
        MobileKeysApi.getInstance().getReaderConnectionController().advertise(reader);
        page.settle();
    }

    private NotificationManager notifications() {
        return page.activity.getSystemService(NotificationManager.class);
    }

    @Test
    public void startReaderScanShowsItsNotificationAndRefusesASecondScan() throws Exception {
        // Each required field is checked on its own: a missing channelName, then a missing title.
        assertEquals("No channelName provided", error(page.call("startReaderScan", "{\"title\":\"t\"}")));
        assertEquals("No title provided", error(page.call("startReaderScan", "{\"channelName\":\"c\"}")));
        // A started scan stays pending, so call finds no answer and gives null.
        assertNull(page.call("startReaderScan", SCAN));
        Notification shown = shadowOf(notifications()).getAllNotifications().get(0);
        assertEquals("Looking for your door", shadowOf(shown).getContentTitle());
        assertNotNull(shown.getSmallIcon());
        assertTrue(data(page.call("isScanning", "{}")).getBoolean("result"));
        // While one scan runs, a second is refused.
        assertTrue(error(page.call("startReaderScan", SCAN)).startsWith("Another sync method has been started"));
    }

    @Test
    public void stopReaderScanRejectsThePendingScan() throws Exception {
        String scan = page.send("startReaderScan", SCAN);
        // The stop resolves by itself and rejects the pending scan with its own message, and the
        // scan's notification goes away.
        data(page.call("stopReaderScan", "{}"));
        assertEquals("stopReaderScan has been called", error(page.answers(scan).get(0)));
        assertFalse(data(page.call("isScanning", "{}")).getBoolean("result"));
        assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
    }

    @Test
    public void listReadersAndClosestReaderShowTheReadersSeen() throws Exception {
        page.call("startReaderScan", SCAN);
        // Room 101 is advertised at -70 and Lobby at -50; only Room 101 supports SEAMLESS.
        advertise(new Reader("AA:01", "Room 101", -70, false, false, OpeningType.MOTION, OpeningType.SEAMLESS));
        advertise(new Reader("AA:02", "Lobby", -50, false, false, OpeningType.MOTION));

        // Filtered by motion, both readers qualify, and Room 101, advertised first, is listed
        // first.
        JSONObject reader = data(page.call("listReaders", "{\"openingType\":\"motion\"}")).getJSONArray("result").getJSONObject(0);
        assertEquals("AA:01", reader.getString("uuid"));
        assertEquals("Room 101", reader.getString("localName"));
        assertEquals("[\"MOTION\",\"SEAMLESS\"]", reader.getJSONArray("supportedOpeningTypes").toString());
        assertEquals("openingType is not passed", error(page.call("listReaders", "{}")));

        // Lobby is closest for motion because -50 is stronger than -70; for seamless only Room 101
        // is left, and no reader supports proximity, so the answer has no result.
        assertEquals("Lobby", data(page.call("closestReader", "{\"openingType\":\"motion\"}")).getJSONObject("result").getString("name"));
        assertEquals("Room 101", data(page.call("closestReader", "{\"openingType\":\"seamless\"}")).getJSONObject("result").getString("name"));
        assertFalse(data(page.call("closestReader", "{\"openingType\":\"proximity\"}")).has("result"));
    }

    @Test
    public void connectToReaderOpensItAndTheCloseSettlesThePendingScan() throws Exception {
        String connected = page.listen("mobileKeysDidConnectToReader");
        String disconnected = page.listen("mobileKeysDidDisconnectFromReader");
        String scan = page.send("startReaderScan", SCAN);
        advertise(new Reader("AA:01", "Room 101", -70, false, false, OpeningType.MOTION));
        // An unknown uuid is rejected by name.
        assertEquals("Reader with readerUuid AA:09 is not found", error(page.call("connectToReader", "{\"openingType\":\"motion\",\"readerUuid\":\"AA:09\"}")));

        // A connection raises the connected event and then the disconnected event with SUCCESS,
        // and the pending scan resolves with exactly the disconnected event's data.
        data(page.call("connectToReader", "{\"openingType\":\"motion\",\"readerUuid\":\"AA:01\"}"));
        assertEquals("MOTION", data(page.answers(connected).get(0)).getString("openingType"));
        JSONObject closed = data(page.answers(disconnected).get(0));
        assertEquals("SUCCESS", closed.getString("openingStatus"));
        assertEquals(closed.toString(), data(page.answers(scan).get(0)).toString());
        // That one opening raises the authentication counter from zero to one.
        assertEquals(1, data(page.call("lastAuthenticationInfo", "{}")).getJSONObject("result").getInt("authenticationCounter"));
    }

    @Test
    public void aFailedConnectionRejectsThePendingScan() throws Exception {
        String failed = page.listen("mobileKeysDidFailToConnectToReader");
        String keyId = data(page.call("listMobileKeys", "{}")).getJSONArray("result").getJSONObject(0).getString("keyId");
        // Deactivating the endpoint's only key leaves nothing to open with.
        page.call("deactivateMobileKey", "{\"keyId\":\"" + keyId + "\"}");
        String scan = page.send("startReaderScan", SCAN);
        advertise(new Reader("AA:01", "Room 101", -70, false, false, OpeningType.SEAMLESS));

        page.call("connectToReader", "{\"openingType\":\"seamless\",\"readerUuid\":\"AA:01\"}");
        // The failure event carries NO_ACTIVATED_KEY, and the pending scan is rejected with a
        // message built from the reader, opening type and status.
        assertEquals("NO_ACTIVATED_KEY", data(page.answers(failed).get(0)).getString("openingStatus"));
        assertEquals("mobileKeysDidFailToConnect reader (reader), openingType SEAMLESS, status NO_ACTIVATED_KEY", error(page.answers(scan).get(0)));
    }

    @Test
    public void theProximityTriggerOpensAReaderInRangeAndOpensAnywayWhatItDeclines() throws Exception {
        String log = page.listen("log");
        String failed = page.listen("mobileKeysDidFailToConnectToReader");
        String disconnected = page.listen("mobileKeysDidDisconnectFromReader");
        page.call("startReaderScan", SCAN);

        // With both flags false the trigger logs "isNoOpen: true" and stops after two log lines,
        // so nothing opens.
        advertise(new Reader("AA:01", "Room 101", -90, false, false, OpeningType.PROXIMITY));
        assertEquals("onScanReceived.1: isNoOpen: true", data(page.answers(log).get(1)).getString("message"));
        assertEquals(2, page.answers(log).size());

        // With both flags true the log reports enhanced tap and "isNoOpen: false", and the reader
        // is opened with PROXIMITY.
        advertise(new Reader("AA:01", "Room 101", -90, true, true, OpeningType.PROXIMITY));
        assertTrue(data(page.answers(log).get(2)).getString("message").startsWith("onScanReceived.0: isEnhancedTapSupported: true"));
        assertEquals("onScanReceived.1: isNoOpen: false", data(page.answers(log).get(3)).getString("message"));
        assertEquals("PROXIMITY", data(page.answers(disconnected).get(0)).getString("openingType"));

        // A MOTION-only reader makes the trigger log "openReader anyway", and that opening fails
        // with OPENING_TYPE_NOT_SUPPORTED.
        advertise(new Reader("AA:02", "Gym", -90, true, false, OpeningType.MOTION));
        assertEquals("openReader anyway", data(page.answers(log).get(6)).getString("message"));
        assertEquals("OPENING_TYPE_NOT_SUPPORTED", data(page.answers(failed).get(0)).getString("openingStatus"));
    }
}
