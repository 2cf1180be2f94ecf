/*
 * Calls the SeosLock plugin through Page, the way the web page does, and checks its answers and
 * events against MobileKeysApi and CredentialServer. Before each test MobileKeysApi is reset and a
 * new Page builds a fresh activity. error and data assert an answer's success flag before
 * returning its message or data. SeosLockReaderTest reuses those two helpers and setUpEndpoint, so
 * an endpoint holding one "Room 101" key is the common starting point.
 */
package com.ixvilin.seos.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.pm.PackageManager;

import com.assaabloy.mobilekeys.api.CredentialServer;
import com.assaabloy.mobilekeys.api.MobileKey;
import com.assaabloy.mobilekeys.api.MobileKeysApi;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

/** The plugin's setup, endpoint and key jobs, called as the page calls them. */
@RunWith(RobolectricTestRunner.class)
public class SeosLockPluginTest {

    /**
     * The three Bluetooth permissions; the request below must name exactly these three.
     */
    static final String[] BLUETOOTH = {Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_ADVERTISE, Manifest.permission.BLUETOOTH_CONNECT};

    private Page page;

    @Before
    public void setUp() {
        // The reset comes before the new Page, so the activity it builds is created after the API
        // was reset.
        MobileKeysApi.reset();
        page = new Page();
    }

    /**
     * Fails with the whole answer as its message if the call succeeded; otherwise it returns
     * error.message.
     */
    static String error(JSONObject answer) throws Exception {
        assertFalse(answer.toString(), answer.getBoolean("success"));
        return answer.getJSONObject("error").getString("message");
    }

    /**
     * Fails if the call was rejected; optJSONObject gives null when a successful answer carries no
     * data.
     */
    static JSONObject data(JSONObject answer) throws Exception {
        assertTrue(answer.toString(), answer.getBoolean("success"));
        return answer.optJSONObject("data");
    }

    /**
     * The key begins now and ends three days later: a key made on the 10th at noon ends on the
     * 13th at noon.
     */
    static MobileKey key(String label) {
        Calendar end = Calendar.getInstance();
        end.add(Calendar.DAY_OF_MONTH, 3);
        return new MobileKey(label, Calendar.getInstance(), end);
    }

    /** Initializes the service and sets up the endpoint with an invitation granting one key. */
    static void setUpEndpoint(Page page) throws Exception {
        // initService must come first, since every SDK method answers "Not initialized" before it.
        data(page.call("initService", "{}"));
        data(page.call("setupEndpoint", "{\"invitationCode\":\"" + CredentialServer.issueInvitation(key("Room 101")) + "\"}"));
    }

    /**
     * Fails the test unless listMobileKeys succeeds; the keys sit in the answer's result array.
     */
    private JSONArray keys() throws Exception {
        return data(page.call("listMobileKeys", "{}")).getJSONArray("result");
    }

    @Test
    public void everySdkMethodAnswersNotInitializedBeforeInitService() throws Exception {
        for (String method : new String[] {"isSetup", "setupEndpoint", "listMobileKeys", "endpointInfo", "startReaderScan", "listReaders"}) {
            // Each of these methods is rejected with the same message while the service has not
            // been initialized.
            assertEquals(method, "Not initialized", error(page.call(method, "{}")));
        }
    }

    @Test
    public void initServiceResolvesWithOptionsFromTheAppVersionAndAgainOnARepeatCall() throws Exception {
        JSONObject options = data(page.call("initService", "{}"));
        // Without an appId the default applies, and the version appends "-1.0 (1)" to it.
        assertEquals("AAH-EXAMPLE", options.getString("MobileKeysOptionApplicationId"));
        assertEquals("AAH-EXAMPLE-1.0 (1)", options.getString("MobileKeysOptionVersion"));

        // A repeat call resolves again, now with the given appId: "HOTEL" gives "HOTEL-1.0 (1)".
        options = data(page.call("initService", "{\"appId\":\"HOTEL\"}"));
        assertEquals("HOTEL-1.0 (1)", options.getString("MobileKeysOptionVersion"));
        // Initializing alone sets up no endpoint.
        assertFalse(data(page.call("isSetup", "{}")).getBoolean("result"));
    }

    @Test
    public void methodsOfOtherPlatformsAnswerUnavailable() throws Exception {
        for (String method : new String[] {"setSupportedOpeningTypes", "setTimeoutConfiguration", "healthCheck", "apiVersion", "generateOTP", "otpCounterForKey"}) {
            JSONObject answer = page.call(method, "{}");
            // Each of these answers with the UNAVAILABLE code and the same message.
            assertEquals(method, "Not available on Android", error(answer));
            assertEquals("UNAVAILABLE", answer.getJSONObject("error").getString("code"));
        }
    }

    @Test
    public void requestPermissionsResolvesAtOnceWhenAllAreGranted() throws Exception {
        // Granted before the call, so it resolves without raising a request.
        shadowOf(page.activity.getApplication()).grantPermissions(BLUETOOTH);
        data(page.call("requestPermissionsForApp", "{}"));
    }

    @Test
    public void requestPermissionsAsksAndSettlesOnTheAnswer() throws Exception {
        // A denied pass and then a granted pass, each on a new Page so the passes share no
        // request.
        for (boolean granted : new boolean[] {false, true}) {
            page = new Page();
            // Sent rather than called, because the answer waits for the permission result.
            String callbackId = page.send("requestPermissionsForApp", "{}");
            assertTrue(page.answers(callbackId).isEmpty());
            ShadowActivity.PermissionsRequest request = shadowOf(page.activity).getLastRequestedPermission();
            assertEquals(3, request.requestedPermissions.length);
            int result = granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
            if (granted) {
                // For the granted pass the application also holds the permissions, to match the
                // results passed below.
                shadowOf(page.activity.getApplication()).grantPermissions(BLUETOOTH);
            }
            // Delivers the result under the request's own code, one result for each of the three
            // permissions.
            page.activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {result, result, result});
            // Collects the answer that the result settles.
            page.settle();
            JSONObject answer = page.answers(callbackId).get(0);
            if (granted) {
                data(answer);
            } else {
                assertEquals("Some or all permissions aren't granted", error(answer));
            }
        }
    }

    @Test
    public void setupEndpointWithAGoodCodeRaisesItsEventAndHoldsTheKeys() throws Exception {
        // Listening before setup is what lets the setup event be caught.
        String events = page.listen("mobileKeysDidSetupEndpoint");
        setUpEndpoint(page);
        assertEquals(1, page.answers(events).size());
        assertTrue(data(page.call("isSetup", "{}")).getBoolean("result"));
        TimeZone zone = TimeZone.getDefault();
        // Switching the default zone to GMT+09:00 makes local-time formatting differ from UTC; a
        // begin of 10:00 local must read 01:00 with a Z suffix.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+09:00"));
        try {
            JSONObject key = keys().getJSONObject(0);
            assertEquals("Room 101", key.getString("label"));
            assertTrue(key.getBoolean("active"));
            SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SS'Z'");
            utc.setTimeZone(TimeZone.getTimeZone("UTC"));
            assertEquals(utc.format(MobileKeysApi.getInstance().getMobileKeys().listMobileKeys().get(0).getBeginDate().getTime()), key.getString("beginDate"));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void setupEndpointRefusesAnUnknownOrMissingCode() throws Exception {
        data(page.call("initService", "{}"));
        String events = page.listen("mobileKeysDidFailToSetupEndpoint");
        // An unknown code both rejects the call and raises the failure event, which carries the
        // same code in its error field.
        assertEquals("INVALID_INVITATION_CODE", error(page.call("setupEndpoint", "{\"invitationCode\":\"WRONG\"}")));
        assertEquals("INVALID_INVITATION_CODE", data(page.answers(events).get(0)).getString("error"));
        assertEquals("No invitationCode provided", error(page.call("setupEndpoint", "{}")));
    }

    @Test
    public void updateEndpointBringsKeysIssuedSinceAndFailsBeforeSetup() throws Exception {
        data(page.call("initService", "{}"));
        String failed = page.listen("mobileKeysDidFailToUpdateEndpoint");
        // Before setup the update is rejected and exactly one failure event is raised.
        assertEquals("ENDPOINT_NOT_SETUP", error(page.call("updateEndpoint", "{}")));
        assertEquals(1, page.answers(failed).size());

        setUpEndpoint(page);
        // A key issued after setup arrives only with the update; it comes second, after the key
        // from the invitation.
        CredentialServer.issueKey(key("Spa"));
        String updated = page.listen("mobileKeysDidUpdateEndpoint");
        data(page.call("updateEndpoint", "{}"));
        assertEquals(1, page.answers(updated).size());
        assertEquals("Spa", keys().getJSONObject(1).getString("label"));
    }

    @Test
    public void unregisterEndpointRemovesTheEndpointAndItsKeys() throws Exception {
        setUpEndpoint(page);
        String events = page.listen("mobileKeysDidTerminateEndpoint");
        data(page.call("unregisterEndpoint", "{}"));
        assertEquals(1, page.answers(events).size());
        assertFalse(data(page.call("isSetup", "{}")).getBoolean("result"));
        // After unregistering, listing keys fails, and a second unregister finds no endpoint.
        assertEquals("MobileKeysException ENDPOINT_NOT_SETUP", error(page.call("listMobileKeys", "{}")));
        assertEquals("ENDPOINT_NOT_SETUP", error(page.call("unregisterEndpoint", "{}")));
    }

    @Test
    public void deactivateAndActivateAKeyByItsId() throws Exception {
        setUpEndpoint(page);
        String keyId = keys().getJSONObject(0).getString("keyId");
        // Each toggle resolves with a true result, and the next listing shows the new active flag.
        assertTrue(data(page.call("deactivateMobileKey", "{\"keyId\":\"" + keyId + "\"}")).getBoolean("result"));
        assertFalse(keys().getJSONObject(0).getBoolean("active"));
        assertTrue(data(page.call("activateMobileKey", "{\"keyId\":\"" + keyId + "\"}")).getBoolean("result"));
        assertTrue(keys().getJSONObject(0).getBoolean("active"));

        for (String method : new String[] {"activateMobileKey", "deactivateMobileKey"}) {
            // An unknown keyId and a missing keyId each get their own message, for both methods.
            assertEquals("MobileKey with keyId nope is not found", error(page.call(method, "{\"keyId\":\"nope\"}")));
            assertEquals("keyId is not passed", error(page.call(method, "{}")));
        }
    }

    @Test
    public void endpointInfoDescribesTheEndpointAfterSetupOnly() throws Exception {
        data(page.call("initService", "{}"));
        // Both info calls are rejected until an endpoint exists.
        assertEquals("MobileKeysException ENDPOINT_NOT_SETUP", error(page.call("endpointInfo", "{}")));
        assertEquals("MobileKeysException ENDPOINT_NOT_SETUP", error(page.call("lastAuthenticationInfo", "{}")));
        setUpEndpoint(page);
        JSONObject info = data(page.call("endpointInfo", "{}")).getJSONObject("result");
        // Remaining space is allocated size minus top of the file system: 100 allocated with the
        // top at 40 must give 60.
        assertEquals(info.getInt("allocatedFileSystemSize") - info.getInt("currentTopOfFileSystem"), info.getInt("remainingEPROMSize"));
        assertTrue(info.getString("lastServerSyncDate").endsWith("Z"));
        // No reader has been opened yet, so the counter is zero.
        assertEquals(0, data(page.call("lastAuthenticationInfo", "{}")).getJSONObject("result").getInt("authenticationCounter"));
    }

    @Test
    public void bluetoothAnswersFollowTheDevice() throws Exception {
        data(page.call("initService", "{}"));
        // The device gets the BLE feature and an enabled adapter, so both answers below must be
        // true.
        shadowOf(page.activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        assertTrue(data(page.call("deviceSupportsBluetoothLowEnergy", "{}")).getBoolean("result"));
        assertTrue(data(page.call("deviceHasBluetoothTurnedOn", "{}")).getBoolean("result"));
    }
}
