/*
 * Starts MainActivity under Robolectric and checks that its Capacitor bridge loaded the local page
 * and registered the WebView and SeosLock plugins.
 */
package com.dalletro.zlataladjicahotel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import com.getcapacitor.Bridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    // Also the README's start command: it prints what the bridge loaded and registered.
    @Test
    public void startsTheBridgeWithItsPageAndTheSeosLockPlugin() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the queued main-looper tasks so the page load is recorded before the URL is read.
        ShadowLooper.idleMainLooper();
        Bridge bridge = activity.getBridge();
        String loaded = shadowOf(bridge.getWebView()).getLastLoadedUrl();
        System.out.println("Loaded: " + loaded);
        for (String name : new String[] {"WebView", "SeosLock"}) {
            // A missing plugin fails with its name as the message before getInstance could be
            // called on null.
            assertNotNull(name, bridge.getPlugin(name));
            System.out.println("Registered plugin: " + name + " (" + bridge.getPlugin(name).getInstance().getClass().getName() + ")");
        }
        // Checked after printing, so the output shows what was loaded even when this assertion
        // fails.
        assertEquals("http://localhost", loaded);
    }
}
