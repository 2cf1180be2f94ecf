package com.ixvilin.seos.plugin;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dalletro.zlataladjicahotel.MainActivity;
import com.getcapacitor.Bridge;
import com.getcapacitor.MessageHandler;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The web page's side of the bridge: calls SeosLock as the page does and keeps every answer. */
final class Page {

    final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    private final Bridge bridge = activity.getBridge();
    private final ShadowWebView webView = shadowOf(bridge.getWebView());
    private final MessageHandler handler = (MessageHandler) webView.getJavascriptInterface("androidBridge");
    private final List<JSONObject> answers = new ArrayList<>();
    private int callbackIds;

    /** Calls a plugin method; its last answer, or null while it is pending. */
    JSONObject call(String method, String options) throws Exception {
        List<JSONObject> found = answers(send(method, options));
        return found.isEmpty() ? null : found.get(found.size() - 1);
    }

    String send(String method, String options) throws Exception {
        String callbackId = String.valueOf(++callbackIds);
        handler.postMessage("{\"callbackId\":\"" + callbackId + "\",\"pluginId\":\"SeosLock\",\"methodName\":\"" + method
                + "\",\"options\":" + options + ",\"type\":\"message\"}");
        settle();
        return callbackId;
    }

    /** Listens to an event; answers(the id returned) are its events. */
    String listen(String eventName) throws Exception {
        return send("addListener", "{\"eventName\":\"" + eventName + "\"}");
    }

    List<JSONObject> answers(String callbackId) {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject answer : answers) {
            if (answer.optString("callbackId").equals(callbackId)) {
                found.add(answer);
            }
        }
        return found;
    }

    /** Lets the plugin thread finish, then runs the page's scripts one by one to keep each answer. */
    void settle() throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        bridge.execute(done::countDown);
        done.await(5, TimeUnit.SECONDS);
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        String last = webView.getLastEvaluatedJavascript();
        while (!main.isIdle()) {
            main.runOneTask();
            String script = webView.getLastEvaluatedJavascript();
            if (script != last && script.startsWith("window.Capacitor.fromNative(")) {
                answers.add(new JSONObject(script.substring(28, script.length() - 1)));
            }
            last = script;
        }
    }
}
