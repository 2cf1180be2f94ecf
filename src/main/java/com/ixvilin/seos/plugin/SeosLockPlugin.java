/*
 * Bridges a Capacitor JavaScript layer to the mobile keys SDK. Most plugin methods check that the
 * shared SDK singleton is initialized, read their arguments from the PluginCall, call into the SDK
 * and resolve or reject with JSObjects built by the private converters. initService must succeed
 * first: it builds the scan configuration from two opening triggers, initializes the SDK and
 * registers this plugin as the reader connection listener. Endpoint operations settle their call
 * inside a MobileKeysCallback. A started reader scan is kept in the call field and settled later
 * by the connection-closed or connection-failed events, or by stopReaderScan, while progress is
 * also pushed to JavaScript through notifyListeners events.
 */
package com.ixvilin.seos.plugin;

import android.Manifest;
import android.app.Notification;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.assaabloy.mobilekeys.api.ApiConfiguration;
import com.assaabloy.mobilekeys.api.EndpointInfo;
import com.assaabloy.mobilekeys.api.EndpointSetupConfiguration;
import com.assaabloy.mobilekeys.api.MobileKey;
import com.assaabloy.mobilekeys.api.MobileKeys;
import com.assaabloy.mobilekeys.api.MobileKeysApi;
import com.assaabloy.mobilekeys.api.MobileKeysCallback;
import com.assaabloy.mobilekeys.api.MobileKeysException;
import com.assaabloy.mobilekeys.api.ble.BleSupportHelper;
import com.assaabloy.mobilekeys.api.ble.BluetoothMode;
import com.assaabloy.mobilekeys.api.ble.ManualOpeningTrigger;
import com.assaabloy.mobilekeys.api.ble.OpeningResult;
import com.assaabloy.mobilekeys.api.ble.OpeningStatus;
import com.assaabloy.mobilekeys.api.ble.OpeningTrigger;
import com.assaabloy.mobilekeys.api.ble.OpeningTriggerAction;
import com.assaabloy.mobilekeys.api.ble.OpeningType;
import com.assaabloy.mobilekeys.api.ble.RangeBasedOpeningTrigger;
import com.assaabloy.mobilekeys.api.ble.Reader;
import com.assaabloy.mobilekeys.api.ble.ReaderConnectionCallback;
import com.assaabloy.mobilekeys.api.ble.ReaderConnectionListener;
import com.assaabloy.mobilekeys.api.ble.ScanConfiguration;
import com.assaabloy.seos.access.domain.AuthenticationInfo;
import com.getcapacitor.JSArray;
import com.getcapacitor.JSObject;
import com.getcapacitor.PermissionState;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;
import com.getcapacitor.annotation.Permission;
import com.getcapacitor.annotation.PermissionCallback;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.TimeZone;

/**
 * Each alias declared here is what getPermissionState and requestPermissionForAliases look up; the
 * Bluetooth and location aliases are chosen by Android version in hasPermissions and
 * getPermissions.
 */
@CapacitorPlugin(
        name = "SeosLock",
        permissions = {
                @Permission(alias = "bluetooth-scan", strings = { Manifest.permission.BLUETOOTH_SCAN }),
                @Permission(alias = "bluetooth-advertise", strings = { Manifest.permission.BLUETOOTH_ADVERTISE }),
                @Permission(alias = "bluetooth-connect", strings = { Manifest.permission.BLUETOOTH_CONNECT }),
                @Permission(alias = "fine-location", strings = { Manifest.permission.ACCESS_FINE_LOCATION }),
                @Permission(alias = "coarse-location", strings = { Manifest.permission.ACCESS_COARSE_LOCATION })
        }
)
public class SeosLockPlugin extends Plugin implements ReaderConnectionListener {

    // Passed as the application description when the ApiConfiguration is built in initService.
    static final String APP_DESCRIPTION = "We work with AssaAbbloy locks";
    // The SDK singleton that every method queries; isInitialized() on it gates nearly every plugin
    // method except the permission methods and initService.
    private MobileKeysApi mobileKeysManager = MobileKeysApi.getInstance();
    // Created in initService after the SDK initializes, and it registers this plugin so the three
    // onReaderConnection* overrides receive connection events.
    private ReaderConnectionCallback readerConnectionCallback;
    // The pending startReaderScan call. Non-null means a scan is waiting for an outcome, and a
    // second startReaderScan is rejected. It is resolved on connection closed, rejected on
    // connection failure or stopReaderScan, and then cleared to null.
    private PluginCall call = null;
    // Part of the scan configuration, which gives it the scanner that opens and lists readers. It
    // lives as long as the SDK singleton that holds it.
    private static final ManualOpeningTrigger manualOpeningTrigger = new ManualOpeningTrigger() {};

    // Converts one key into the JSON shape sent to JavaScript, with begin and end dates as UTC
    // timestamps. For example, a begin date of 500 ms past noon UTC formats as
    // "...T12:00:00.500Z", because SS only sets a minimum of two digits for the milliseconds.
    private JSObject mobileKeyToJSObject(MobileKey mobileKey) {
        // A new formatter per call, since SimpleDateFormat holds mutable state and is not
        // thread-safe.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SS'Z'");
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        JSObject jsElem = new JSObject();
        jsElem.put("active", mobileKey.isActivated());
        jsElem.put("keyId", mobileKey.getIdentifier().value());
        jsElem.put("externalId", mobileKey.getExternalId());
        jsElem.put("beginDate", dateFormat.format(mobileKey.getBeginDate().getTime()));
        jsElem.put("endDate", dateFormat.format(mobileKey.getEndDate().getTime()));
        jsElem.put("label", mobileKey.getLabel());
        jsElem.put("configUrl", mobileKey.getConfigurationURL());
        jsElem.put("readbackUrl", mobileKey.getReadbackURL());
        jsElem.put("issuer", mobileKey.getIssuer());
        jsElem.put("keyType", mobileKey.getType());
        jsElem.put("cardNumber", mobileKey.getCardNumber());
        return jsElem;
    }

    // Keeps the SDK's list order; an empty key list gives an empty JSArray.
    private JSArray getMobileKeysJSON(List<MobileKey> mobileKeys) {
        JSArray jsMobileKeysArray = new JSArray();
        for (MobileKey mobileKey : mobileKeys) {
            jsMobileKeysArray.put(mobileKeyToJSObject(mobileKey));
        }
        return jsMobileKeysArray;
    }

    // Shared by listReaders, closestReader, the scan log and the connection events. The caller
    // supplies the formatter, and this method sets it to UTC before formatting the last scan time.
    private JSObject readerToJSObject(Reader reader, SimpleDateFormat sdf) {
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        JSObject jsReader = new JSObject();
        // The reader's address is exposed as "uuid", and connectToReader matches on that same
        // value.
        jsReader.put("uuid", reader.address());
        jsReader.put("name", reader.getName());
        jsReader.put("localName", reader.getName());
        jsReader.put("supportedOpeningTypes", new JSArray(reader.readerSupportedOpeningTypes()));
        jsReader.put("lastRSSIUpdate", sdf.format(reader.lastScanTimeStamp()));
        return jsReader;
    }

    // Maps the JavaScript opening type name to the SDK enum. Matching is exact and case-sensitive,
    // so "motion" gives MOTION while "Motion", "" or any other text falls through to
    // APPLICATION_SPECIFIC. Callers reject null before calling, because a switch on a null String
    // throws.
    private OpeningType stringToOpeningType(String openingTypeString) {
        OpeningType openingType = OpeningType.APPLICATION_SPECIFIC;
        switch (openingTypeString) {
            case "motion":
                openingType = OpeningType.MOTION;
                break;
            case "proximity":
                openingType = OpeningType.PROXIMITY;
                break;
            case "seamless":
                openingType = OpeningType.SEAMLESS;
                break;
        }
        return openingType;
    }

    // Returns true only if every permission required on this Android version is granted. On API 31
    // and up that means the three Bluetooth permissions; below that, coarse location, plus fine
    // location from API 29. On API 30, for example, both location aliases must be granted.
    private boolean hasPermissions() {
        boolean hasPermissions = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            hasPermissions &= getPermissionState("bluetooth-scan") == PermissionState.GRANTED;
            hasPermissions &= getPermissionState("bluetooth-advertise") == PermissionState.GRANTED;
            hasPermissions &= getPermissionState("bluetooth-connect") == PermissionState.GRANTED;
        } else {
            hasPermissions &= getPermissionState("coarse-location") == PermissionState.GRANTED;
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
                hasPermissions &= getPermissionState("fine-location") == PermissionState.GRANTED;
            }
        }
        return hasPermissions;
    }
    // Gives the same alias set that hasPermissions checks for the running version, so a request
    // covers exactly what the check needs. On API 28 only "coarse-location" is requested.
    public static String[] getPermissions() {
        String[] permissions;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
            permissions = new String[]{
                    "bluetooth-scan",
                    "bluetooth-advertise",
                    "bluetooth-connect"
            };
        } else {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
                permissions = new String[]{
                        "coarse-location",
                        "fine-location"
                };
            } else {
                permissions = new String[]{
                        "coarse-location"
                };
            }
        }
        return permissions;
    }

    // Resolves at once when everything is already granted. Otherwise it asks for the missing
    // aliases and leaves the outcome to the annotated callback named in the request.
    @PluginMethod
    public void requestPermissionsForApp(PluginCall call){
        if (!hasPermissions()) {
            // The string has to match the @PermissionCallback method name below, because Capacitor
            // finds the callback by that name.
            requestPermissionForAliases(getPermissions(), call, "cameraPermissionsCallback");
        } else {
            call.resolve();
        }
    }

    // Runs after the user answers the permission prompt and checks again. Granting only part of
    // the aliases still rejects.
    @PermissionCallback
    private void cameraPermissionsCallback(PluginCall call) {
        if (hasPermissions()) {
            call.resolve();
        } else {
            call.reject("Some or all permissions aren't granted");
        }
    }

    // Builds the options returned to JavaScript and initializes the SDK once. A repeat call after
    // success resolves with the options but does not rebuild triggers or register another
    // connection receiver.
    @PluginMethod
    public void initService(PluginCall call)
    {
        Context context = getContext();
        try {
            String packageName = context.getPackageName();
            PackageManager manager = context.getPackageManager();
            PackageInfo info;
            // Reads the app's own version, which is used only to build the default "version"
            // option; NameNotFoundException from here is what the catch below handles.
            info = manager.getPackageInfo(packageName, 0);
            String versionName = info.versionName;
            int versionCode = info.versionCode;

            String applicationId = call.getString("appId", "AAH-EXAMPLE");
            // Default example: appId "AAH-EXAMPLE", versionName "1.2" and versionCode 5 give
            // "AAH-EXAMPLE-1.2 (5)". An explicit "version" argument replaces it.
            String version = call.getString("version", applicationId + "-" + versionName + " (" + versionCode + ")");
            // Passed as the lock service code of the ScanConfiguration and defaults to 1.
            Integer lockServiceCode = call.getInt("lockServiceCode", 1);

            JSObject jsLockFrameWorkOptions = new JSObject();
            jsLockFrameWorkOptions.put("MobileKeysOptionApplicationId",applicationId);
            jsLockFrameWorkOptions.put("MobileKeysOptionVersion",version);

            // Already initialized: the options are echoed back, but a changed appId or
            // lockServiceCode has no effect on the running SDK.
            if (mobileKeysManager.isInitialized()) {
                call.resolve(jsLockFrameWorkOptions);
                return;
            }

            // Two triggers feed the scanner: the shared manual trigger, which connectToReader and
            // closestReader use, and a range-based proximity trigger that decides automatically on
            // each scan result.
            OpeningTrigger[] openingTriggers = new OpeningTrigger[]{
                    manualOpeningTrigger,
                    new RangeBasedOpeningTrigger(2000L, OpeningType.PROXIMITY, true) {

                        // Logs the reader's capabilities, asks the base trigger for a decision,
                        // then turns a decline into a proximity opening when isInRange holds.
                        // Every scan result therefore produces two or three "log" events for
                        // JavaScript.
                        @Override
                        public OpeningTriggerAction onScanReceived(Reader reader) {
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SS'Z'");
                            final boolean isEnhancedTapSupported = reader.isEnhancedTapSupported();
                            final boolean peripheral = getBleScanner().getScanConfiguration().bluetoothMode().peripheral;
                            final boolean supportsOpeningType = reader.supportsOpeningType(OpeningType.PROXIMITY);
                            notifyListeners("log", new JSObject().put("message", "onScanReceived.0: isEnhancedTapSupported: " + isEnhancedTapSupported + ", peripheral: " + peripheral + ", " + "supportsOpeningType: " + supportsOpeningType).put("reader", readerToJSObject(reader, sdf)));

                            OpeningTriggerAction result = super.onScanReceived(reader);
                            // Compared by identity against the SDK's noOpening() value.
                            boolean isNoOpen = result == OpeningTriggerAction.noOpening();
                            notifyListeners("log", new JSObject().put("message", "onScanReceived.1: isNoOpen: " + isNoOpen));

                            // Open the reader even when the default trigger declined, as long as it is in proximity range
                            if (isNoOpen && isInRange(reader)) {
                                notifyListeners("log", new JSObject().put("message", "openReader anyway"));
                                result = OpeningTriggerAction.openReader(reader, OpeningType.PROXIMITY);
                            }

                            return result;
                        }

                        // The range test here is the reader's own proximity flag.
                        @Override
                        protected boolean isInRange(Reader reader) {
                            return reader.isInProximityRange();
                        }
                    }
            };

            // DUAL Bluetooth mode is requested only where the device supports it, as the builder
            // method name indicates. The peripheral flag logged in onScanReceived reads back from
            // this same configuration.
            final ScanConfiguration scanConfiguration = new ScanConfiguration.Builder(openingTriggers, lockServiceCode).setBluetoothModeIfSupported(BluetoothMode.DUAL).build();
            final ApiConfiguration apiConfiguration = new ApiConfiguration.Builder().setApplicationId(applicationId).setApplicationDescription(APP_DESCRIPTION).build();
            mobileKeysManager.initialize(context, apiConfiguration, scanConfiguration);

            // Reaching this line without initialization throws IllegalStateException, which the
            // catch below does not handle, so the call is not resolved here.
            if (!mobileKeysManager.isInitialized()) {
                throw new IllegalStateException();
            }

            readerConnectionCallback = new ReaderConnectionCallback(context);
            // Registering only after initialize succeeds means connection events reach this plugin
            // only once the SDK is ready.
            readerConnectionCallback.registerReceiver(this);
            call.resolve(jsLockFrameWorkOptions);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            call.reject("Can't initialize plugin");
        }
    }

    // This and the other unavailable methods exist only to keep the JavaScript API complete on
    // Android, and they answer through call.unavailable.
    @PluginMethod
    public void setSupportedOpeningTypes(PluginCall call) {
        call.unavailable("Not available on Android");
    }

    @PluginMethod
    public void setTimeoutConfiguration(PluginCall call){
        call.unavailable("Not available on Android");
    }

    // Resolves { result: boolean } telling whether endpoint setup has completed. An SDK exception
    // is reported as result false rather than as a rejection, so callers can't tell it apart from
    // "not set up".
    @PluginMethod
    public void isSetup(PluginCall call) {
        if (!mobileKeysManager.isInitialized()) {
            call.reject("Not initialized");
            return;
        }

        JSObject result = new JSObject();
        try {
            result.put("result", mobileKeysManager.getMobileKeys().isEndpointSetupComplete());
            call.resolve(result);
        } catch (MobileKeysException e) {
            e.printStackTrace();
            result.put("result", false);
            call.resolve(result);
        }

    }

    @PluginMethod
    public void healthCheck(PluginCall call){
        call.unavailable("Not available on Android");
    }

    @PluginMethod
    public void apiVersion(PluginCall call){
        call.unavailable("Not available on Android");
    }

    // Registers this device as an endpoint with the invitation code. The call stays open until the
    // SDK calls back, and each outcome fires its event before settling the call.
    @PluginMethod
    public void setupEndpoint(final PluginCall call) {
        if (!mobileKeysManager.isInitialized()) {
            call.reject("Not initialized");
            return;
        }

        String invitationCode = call.getString("invitationCode");
        if (invitationCode == null) {
            call.reject("No invitationCode provided");
            return;
        }

        final MobileKeysCallback mobileKeysCallback = new MobileKeysCallback() {
            @Override
            public void handleMobileKeysTransactionCompleted() {
                notifyListeners("mobileKeysDidSetupEndpoint", new JSObject());
                call.resolve();
            }

            @Override
            public void handleMobileKeysTransactionFailed(MobileKeysException e) {
                JSObject err = new JSObject();
                // The error code string is used for both the event payload and the rejection
                // message, so listeners and the caller see the same value.
                err.put("error", e.getErrorCode().toString());
                notifyListeners("mobileKeysDidFailToSetupEndpoint", err);
                call.reject(e.getErrorCode().toString());
            }
        };

        // A default setup configuration; only the invitation code varies per call.
        final EndpointSetupConfiguration endpointSetupConfiguration = new EndpointSetupConfiguration.Builder().build();

        mobileKeysManager.getMobileKeys().endpointSetup(mobileKeysCallback, invitationCode, endpointSetupConfiguration);
    }

    // Asks the SDK to update the already set-up endpoint. Like setupEndpoint, it settles
    // asynchronously and pairs each outcome with its own event name.
    @PluginMethod
    public void updateEndpoint(final PluginCall call){
        if (!mobileKeysManager.isInitialized()) {
            call.reject("Not initialized");
            return;
        }

        final MobileKeysCallback mobileKeysCallback = new MobileKeysCallback() {
            @Override
            public void handleMobileKeysTransactionCompleted() {
                notifyListeners("mobileKeysDidUpdateEndpoint", new JSObject());
                call.resolve();
            }

            @Override
            public void handleMobileKeysTransactionFailed(MobileKeysException e) {
                JSObject err = new JSObject();
                err.put("error", e.getErrorCode().toString());
                notifyListeners("mobileKeysDidFailToUpdateEndpoint", err);
                call.reject(e.getErrorCode().toString());
            }
        };

        mobileKeysManager.getMobileKeys().endpointUpdate(mobileKeysCallback);
    }

    // Unregisters the endpoint. Success fires "mobileKeysDidTerminateEndpoint" and failure fires
    // "mobileKeysDidFailToTerminateEndpoint", each carrying the error code as in the other
    // endpoint methods.
    @PluginMethod
    public void unregisterEndpoint(final PluginCall call) {
        if (!mobileKeysManager.isInitialized()) {
            call.reject("Not initialized");
            return;
        }

        final MobileKeysCallback mobileKeysCallback = new MobileKeysCallback() {
            @Override
            public void handleMobileKeysTransactionCompleted() {
                notifyListeners("mobileKeysDidTerminateEndpoint", new JSObject());
                call.resolve();
            }

            @Override
            public void handleMobileKeysTransactionFailed(MobileKeysException e) {
                JSObject err = new JSObject();
                err.put("error", e.getErrorCode().toString());
                notifyListeners("mobileKeysDidFailToTerminateEndpoint", err);
                call.reject(e.getErrorCode().toString());
            }
        };

        mobileKeysManager.getMobileKeys().unregisterEndpoint(mobileKeysCallback);
    }

    // Resolves { result: [...] } with every key the SDK lists, converted by mobileKeyToJSObject;
    // an empty list gives an empty array.
    @PluginMethod
    public void listMobileKeys(final PluginCall call) {
        if (!mobileKeysManager.isInitialized()) {
            call.reject("Not initialized");
            return;
        }

        try {
            List<MobileKey> mobileKeys = mobileKeysManager.getMobileKeys().listMobileKeys();
            JSObject result = new JSObject();
            result.put("result", getMobileKeysJSON(mobileKeys));
            call.resolve(result);
        } catch (MobileKeysException e) {
            e.printStackTrace();
            call.reject("MobileKeysException " + e.getErrorCode().toString());
        }
    }

    // Only the authentication counter of the last authentication is passed on, nested as { result:
    // { authenticationCounter } }.
    @PluginMethod
    public void lastAuthenticationInfo(PluginCall call){
        if (!mobileKeysManager.isInitialized()) {
            call.reject("Not initialized");
            return;
        }
        try {
            AuthenticationInfo info = mobileKeysManager.getMobileKeys().getLastAuthenticationInfo();
            JSObject result = new JSObject();
            JSObject authInfo = new JSObject();
            authInfo.put("authenticationCounter", info.authenticationCounter());
            result.put("result", authInfo);
            call.resolve(result);
        } catch (MobileKeysException e) {
            e.printStackTrace();
            call.reject("MobileKeysException " + e.getErrorCode().toString());
        }
    }

    // Copies the endpoint details into a flat object. lastServerSyncDate is formatted as UTC and
    // left out entirely when the SDK has no sync date, so JavaScript must treat the key as
    // optional.
    @PluginMethod
    public void endpointInfo(PluginCall call){
        if (!mobileKeysManager.isInitialized()) {
            call.reject("Not initialized");
            return;
        }

        try {
            EndpointInfo endpointInfo = mobileKeysManager.getMobileKeys().getEndpointInfo();
            JSObject jsEndpointInfo = new JSObject();
            jsEndpointInfo.put("seosId", endpointInfo.getSeosId());
            jsEndpointInfo.put("javaCardVersion", endpointInfo.getJavaCardVersion());
            jsEndpointInfo.put("optionFlags", endpointInfo.getOptionFlags());
            jsEndpointInfo.put("allocatedFileSystemSize", endpointInfo.getAllocatedFileSystemSize());
            jsEndpointInfo.put("currentTopOfFileSystem", endpointInfo.getCurrentTopOfFileSystem());
            jsEndpointInfo.put("remainingEPROMSize", endpointInfo.getRemainingSpaceInEPROM());
            jsEndpointInfo.put("hashAlg", endpointInfo.getHashAlgorithm());
            jsEndpointInfo.put("encAlg", endpointInfo.getEncryptionAlgorithm());
            if (endpointInfo.getLastServerSyncDate() != null){
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SS'Z'");
                dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                jsEndpointInfo.put("lastServerSyncDate", dateFormat.format(endpointInfo.getLastServerSyncDate()));
            }
            JSObject result = new JSObject();
            result.put("result", jsEndpointInfo);
            call.resolve(result);
        } catch (MobileKeysException e) {
            e.printStackTrace();
            call.reject("MobileKeysException " + e.getErrorCode().toString());
        }
    }

    // Although the check only needs the Android context, it is still rejected before initService
    // has succeeded, the same as the other SDK-backed methods.
    @PluginMethod
    public void deviceSupportsBluetoothLowEnergy(final PluginCall call)
    {
        if (!mobileKeysManager.isInitialized()) {
            call.reject("Not initialized");
            return;
        }
        final boolean result = BleSupportHelper.supportsBle(getContext());
        JSObject jsResult = new JSObject();
        jsResult.put("result", result);
        call.resolve(jsResult);
    }

    // Reports whether Bluetooth is currently on, which is separate from whether the hardware
    // supports BLE at all.
    @PluginMethod
    public void deviceHasBluetoothTurnedOn(final PluginCall call)
    {
        if (!mobileKeysManager.isInitialized()) {
            call.reject("Not initialized");
            return;
        }
        final boolean result = BleSupportHelper.isBleEnabled(getContext());
        JSObject jsResult = new JSObject();
        jsResult.put("result", result);
        call.resolve(jsResult);

    }

    // Starts a connection to a reader the scanner has already found. The readerUuid must equal the
    // address that listReaders or closestReader returned as "uuid".
    @PluginMethod
    public void connectToReader(final PluginCall call) {
        if (!mobileKeysManager.isInitialized()) {
            call.reject("Not initialized");
            return;
        }

        String openingTypeString = call.getString("openingType");
        if (openingTypeString == null) {
            call.reject("openingType is not passed");
            return;
        }
        String readerUUID = call.getString("readerUuid");
        if (readerUUID == null) {
            call.reject("readerUuid is not passed");
            return;
        }

        Reader reader = null;
        // A linear search through the SDK's current reader list, where the first matching address
        // wins. A reader not yet seen by a scan is rejected below.
        List<Reader> readers = mobileKeysManager.getReaderConnectionController().listReaders();
        for (Reader item : readers) {
            if (item.address().equals(readerUUID)) {
                reader = item;
                break;
            }
        }
        if (reader == null) {
            call.reject("Reader with readerUuid " + readerUUID + " is not found");
            return;
        }

        // An unrecognized openingType still connects, using APPLICATION_SPECIFIC.
        final OpeningType openingType = stringToOpeningType(openingTypeString);
        // The call resolves as soon as openReader returns, and the outcome of the connection
        // arrives later through the reader connection events.
        manualOpeningTrigger.openReader(reader, openingType);
        call.resolve();
    }

    // Starts foreground scanning behind a user-visible notification and keeps this call open until
    // a reader connection closes or fails, or stopReaderScan runs. Only one such call may be
    // pending at a time.
    @PluginMethod()
    public void startReaderScan(PluginCall call) {
        if (!mobileKeysManager.isInitialized()) {
            call.reject("Not initialized");
            return;
        }

        if (this.call != null) {
            call.reject("Another sync method has been started and currently in progress. Please wait while it will be finished.");
            return;
        }

        String channelName = call.getString("channelName");
        if (channelName == null) {
            call.reject("No channelName provided");
            return;
        }
        String title = call.getString("title");
        if (title == null) {
            call.reject("No title provided");
            return;
        }

        try {
            // The notification needs both title and channelName, which is why both are required
            // above; scanning in the foreground requires a notification.
            Notification notification = UnlockNotification.create(getContext(), title, channelName);
            mobileKeysManager.getReaderConnectionController().startForegroundScanning(notification);
            // Stored only after scanning started without throwing, so a failed start leaves no
            // pending call to block the next attempt.
            this.call = call;
        } catch (RuntimeException e) {
            e.printStackTrace();
            call.reject(e.toString());
        }
    }

    // Stops scanning and rejects any pending startReaderScan call, clearing the field so a new
    // scan can begin. The stop call itself resolves even when no scan was pending.
    @PluginMethod()
    public void stopReaderScan(PluginCall call) {
        if (!mobileKeysManager.isInitialized()) {
            call.reject("Not initialized");
            return;
        }

        try {
            mobileKeysManager.getReaderConnectionController().stopScanning();
            if (this.call != null) {
                this.call.reject("stopReaderScan has been called");
                this.call = null;
            }
            call.resolve();
        } catch (RuntimeException e) {
            e.printStackTrace();
            call.reject(e.toString());
        }
    }

    @PluginMethod
    public void isScanning(PluginCall call) {
        if (!mobileKeysManager.isInitialized()) {
            call.reject("Not initialized");
            return;
        }
        // Reads the SDK's live scanning state, which can differ from whether a startReaderScan
        // call is still pending.
        boolean result = mobileKeysManager.getReaderConnectionController().isScanning();
        JSObject jsResult = new JSObject();
        jsResult.put("result", result);
        call.resolve(jsResult);
    }

    // The openingType argument is required, and the result lists every reader the controller
    // currently knows as { result: [...] }.
    @PluginMethod
    public void listReaders(PluginCall call) {
        if (!mobileKeysManager.isInitialized()) {
            call.reject("Not initialized");
            return;
        }

        String openingString = call.getString("openingType");
        if (openingString == null) {
            call.reject("openingType is not passed");
            return;
        }

        List<Reader> readers = mobileKeysManager.getReaderConnectionController().listReaders();
        JSObject result = new JSObject();
        JSArray jsReaders = new JSArray();
        // A single formatter is shared across all readers in this response and is only built when
        // there is at least one reader.
        if (readers.size() > 0) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SS'Z'");
            for (Reader reader : readers) {
                jsReaders.put(readerToJSObject(reader, sdf));
            }
        }
        result.put("result", jsReaders);
        call.resolve(result);
    }

    // Asks the manual trigger for the nearest reader that supports the requested opening type.
    // When none qualifies, it still resolves, with result set to null rather than rejecting.
    @PluginMethod()
    public void closestReader(PluginCall call) {
        if (!mobileKeysManager.isInitialized()) {
            call.reject("Not initialized");
            return;
        }

        String openingTypeString = call.getString("openingType");
        if (openingTypeString == null) {
            call.reject("openingType is not passed");
            return;
        }

        OpeningType openingType = stringToOpeningType(openingTypeString);
        Reader closestReader = manualOpeningTrigger.getClosestReaderBySupportedOpeningType(openingType);

        JSObject result = new JSObject();
        if (closestReader != null) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SS'Z'");
            result.put("result", readerToJSObject(closestReader, sdf));
        } else {
            result.put("result", null);
        }
        call.resolve(result);
    }

    @PluginMethod
    public void generateOTP(PluginCall call) {
        call.unavailable("Not available on Android");
    }

    @PluginMethod
    public void otpCounterForKey(PluginCall call) {
        call.unavailable("Not available on Android");
    }

    // Finds the key whose identifier value equals keyId, where the first match wins, and activates
    // it. An unknown keyId rejects, and a successful activation resolves { result: true }.
    @PluginMethod
    public void activateMobileKey(PluginCall call) {
        if (!mobileKeysManager.isInitialized()) {
            call.reject("Not initialized");
            return;
        }

        String keyId = call.getString("keyId");
        if (keyId == null) {
            call.reject("keyId is not passed");
            return;
        }

        try {
            // The same MobileKeys instance is used both to list and to activate, so the key object
            // passed to activateKey comes from that list.
            MobileKeys mobileKeys = mobileKeysManager.getMobileKeys();
            List<MobileKey> mobileKeysList = mobileKeys.listMobileKeys();
            MobileKey keyToActivate = null;
            for (MobileKey mobileKey : mobileKeysList) {
                if (mobileKey.getIdentifier().value().equals(keyId)) {
                    keyToActivate = mobileKey;
                    break;
                }
            }

            if (keyToActivate == null) {
                call.reject("MobileKey with keyId " + keyId + " is not found");
                return;
            }
            mobileKeys.activateKey(keyToActivate);
            JSObject result = new JSObject();
            result.put("result", true);
            call.resolve(result);
        } catch (MobileKeysException e) {
            e.printStackTrace();
            call.reject("MobileKeysException " + e.getErrorCode().toString());
        }
    }

    // Mirrors activateMobileKey: it looks the key up by identifier value and deactivates it. It
    // rejects when no key matches or the SDK throws.
    @PluginMethod
    public void deactivateMobileKey(PluginCall call) {
        if (!mobileKeysManager.isInitialized()) {
            call.reject("Not initialized");
            return;
        }

        String keyId = call.getString("keyId");
        if (keyId == null) {
            call.reject("keyId is not passed");
            return;
        }

        try {
            MobileKeys mobileKeys = mobileKeysManager.getMobileKeys();
            List<MobileKey> mobileKeysList = mobileKeys.listMobileKeys();
            MobileKey keyToDeactivate = null;
            for (MobileKey mobileKey : mobileKeysList) {
                if (mobileKey.getIdentifier().value().equals(keyId)) {
                    keyToDeactivate = mobileKey;
                    break;
                }
            }

            if (keyToDeactivate == null) {
                call.reject("MobileKey with keyId " + keyId + " is not found");
                return;
            }
            mobileKeys.deactivateKey(keyToDeactivate);

            JSObject result = new JSObject();
            result.put("result", true);
            call.resolve(result);
        } catch (MobileKeysException e) {
            e.printStackTrace();
            call.reject("MobileKeysException " + e.getErrorCode().toString());
        }
    }

    // Only emits an event; a pending scan call stays open, because the outcome is known only once
    // the connection closes or fails.
    @Override
    public void onReaderConnectionOpened(Reader reader, OpeningType openingType) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SS'Z'");
        JSObject callbackResult = new JSObject();
        callbackResult.put("openingType", openingType.toString());
        callbackResult.put("reader", readerToJSObject(reader, sdf));
        notifyListeners("mobileKeysDidConnectToReader", callbackResult);
    }

    // Emits the disconnect event and resolves any pending startReaderScan call with the same
    // payload, then clears it so another scan can start. A closed connection with no pending call
    // only emits the event.
    @Override
    public void onReaderConnectionClosed(Reader reader, OpeningResult openingResult) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SS'Z'");
        JSObject callbackResult = new JSObject();
        callbackResult.put("openingType", openingResult.getOpeningType().toString());
        // The status object is put as is, while the failure event below sends the status as a
        // string.
        callbackResult.put("openingStatus", openingResult.getOpeningStatus());
        callbackResult.put("reader", readerToJSObject(reader, sdf));
        notifyListeners("mobileKeysDidDisconnectFromReader", callbackResult);
        if (call != null) {
            call.resolve(callbackResult);
            call = null;
        }
    }

    // Emits the failure event and rejects any pending startReaderScan call with the opening type
    // and status in the message. Clearing the field afterwards allows a new scan.
    @Override
    public void onReaderConnectionFailed(Reader reader, OpeningType openingType, OpeningStatus openingStatus) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SS'Z'");
        JSObject callbackResult = new JSObject();
        callbackResult.put("openingType", openingType.toString());
        callbackResult.put("openingStatus", openingStatus.toString());
        callbackResult.put("reader", readerToJSObject(reader, sdf));
        notifyListeners("mobileKeysDidFailToConnectToReader", callbackResult);
        if (call != null) {
            call.reject("mobileKeysDidFailToConnect reader (reader), openingType " + openingType +", status " + openingStatus);
            call = null;
        }

    }
}
