package com.tv.player;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import com.getcapacitor.BridgeActivity;
import com.getcapacitor.MessageHandler;
import com.getcapacitor.Plugin;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

/**
 * Plays the web UI's part in tests: starts a bridge activity, posts plugin calls to the bridge's
 * JavaScript interface as the UI does, and reads the answer the bridge sends back to the web view.
 */
public class BridgeHarness {

    private static final String PREFIX = "window.Capacitor.fromNative(";
    private static final AtomicInteger ids = new AtomicInteger();

    public final ActivityController<? extends BridgeActivity> controller;

    private BridgeHarness(ActivityController<? extends BridgeActivity> controller) {
        this.controller = controller;
    }

    /**
     * The app's MainActivity, as Android creates, starts and resumes it; it registers every plugin of the
     * app. The services it asks for are left to startRequestedServices. plugins: those the test calls.
     */
    @SafeVarargs
    public static BridgeHarness start(Class<? extends Plugin>... plugins) throws Exception {
        fakeSystemWebView();
        grantStartPermissions();
        keepFixedHostsOnThisMachine();
        BridgeHarness h = new BridgeHarness(Robolectric.buildActivity(MainActivity.class).setup());
        for (Class<? extends Plugin> p : plugins) {
            if (!AppPlugins.ALL.contains(p)) {
                throw new AssertionError(p.getName() + " is not registered by MainActivity");
            }
        }
        return h;
    }

    /** The app as Android starts it: MainActivity created, started and resumed, then the services it asked for. */
    public static BridgeHarness startMain() throws Exception {
        return startApp(MainActivity.class);
    }

    /** One of the app's launcher activities as Android starts it, then the services it asked for. */
    public static BridgeHarness startApp(Class<? extends BridgeActivity> activity) throws Exception {
        fakeSystemWebView();
        grantStartPermissions();
        keepFixedHostsOnThisMachine();
        BridgeHarness h = new BridgeHarness(Robolectric.buildActivity(activity).setup());
        h.startRequestedServices();
        return h;
    }

    /**
     * Each test is a new process on Android: drops the app's static singletons that an earlier test in
     * this JVM left behind (they keep that test's context, and so its database file).
     */
    public static void freshProcess() throws Exception {
        java.lang.reflect.Field db = com.zalvilin.databasemanager.TVDatabase.class.getDeclaredField("instance");
        db.setAccessible(true);
        if (db.get(null) != null) {
            ((com.zalvilin.databasemanager.TVDatabase) db.get(null)).close();
        }
        String[] holders = {"playlist.SettingStore", "playlist.CategoryStore", "playlist.ChannelLinkStore",
                "playlist.ChannelStore", "playlist.EpgStore", "playlist.FavouriteStore", "playlist.PlaylistStore",
                "app.recording.StreamRecordingManager", "app.recording.DownloadManager", "storage.ItemLookup",
                "com.zalvilin.databasemanager.TVDatabase"};
        java.util.List<String> names = new ArrayList<>(java.util.Arrays.asList(holders));
        for (String s : new String[] {"Category", "CategoryChannel", "Channel", "Config", "EPG", "EPGChannelUpdate",
                "EPGProgramme", "Favourite", "Playlist", "RTCProgram", "RecordingSchedule", "Recording", "SeriesCache",
                "SeriesCategory", "SeriesFavorite", "SeriesHistory", "VODCache", "VODCategory", "VODFavorite", "VODHistory"}) {
            names.add("com.zalvilin.database.services." + s + "Service");
        }
        for (String name : names) {
            java.lang.reflect.Field f = Class.forName(name).getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    /**
     * Runs and tests call no outside host: the fixed hosts the start-up reaches (relay list, licence
     * server) are pointed at this machine in the app's config unless a test already set them.
     */
    public static void keepFixedHostsOnThisMachine() throws Exception {
        playlist.SettingStore settings = playlist.SettingStore.getInstance(RuntimeEnvironment.getApplication());
        Thread t = new Thread(() -> { // the app's database refuses the main thread
            for (String key : new String[] {"VPN_RELAYS_URL", "LICENSE_SERVER_URL", "SPEED_TEST_URL", "IP_INFO_URL"}) {
                if (settings.getSetting(key) == null) {
                    settings.putSetting(key, "http://127.0.0.1:9/");
                }
            }
        });
        t.start();
        t.join();
    }

    /** The services created and started for the app, in start order. */
    public final List<ServiceController<? extends Service>> services = new ArrayList<>();

    /** Android's part: creates and starts each service the app asked to start (Robolectric only records the intents). */
    public void startRequestedServices() throws Exception {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        Intent intent;
        while ((intent = app.getNextStartedService()) != null) {
            Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
            services.add(Robolectric.buildService(type, intent).create().startCommand(0, services.size() + 1));
        }
    }

    /** Destroys the services started by startRequestedServices. */
    public void stopServices() {
        for (ServiceController<? extends Service> s : services) {
            s.destroy();
        }
        services.clear();
    }

    /** The user has accepted the storage and foreground-service permissions the activities ask for on start. */
    public static void grantStartPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.MANAGE_EXTERNAL_STORAGE,
                android.Manifest.permission.FOREGROUND_SERVICE);
    }

    public static void fakeSystemWebView() {
        PackageInfo webView = new PackageInfo();
        webView.packageName = "com.google.android.webview";
        webView.versionName = "130.0.6723.58";
        ShadowWebView.setCurrentWebViewPackage(webView);
    }

    public Activity activity() {
        return controller.get();
    }

    /** Every message the bridge sent to the web view so far, in order. */
    public final List<JSONObject> sent = new ArrayList<>();

    /** Posts one call without waiting; returns its callbackId. */
    public String post(String pluginId, String methodName, JSONObject options) throws Exception {
        String callbackId = "t" + ids.incrementAndGet();
        JSONObject msg = new JSONObject();
        msg.put("type", "message");
        msg.put("callbackId", callbackId);
        msg.put("pluginId", pluginId);
        msg.put("methodName", methodName);
        msg.put("options", options == null ? new JSONObject() : options);
        ((MessageHandler) web().getJavascriptInterface("androidBridge")).postMessage(msg.toString());
        return callbackId;
    }

    /** Subscribes to a plugin event as the web UI's addListener does; returns the listener's callbackId. */
    public String listen(String pluginId, String eventName) throws Exception {
        return post(pluginId, "addListener", new JSONObject().put("eventName", eventName));
    }

    /** Runs the main looper until a message for callbackId arrives (after index from) or the time is up. */
    public JSONObject await(String callbackId, int from, long millis) throws Exception {
        long deadline = System.currentTimeMillis() + millis;
        while (true) {
            for (int i = from; i < sent.size(); i++) {
                if (callbackId.equals(sent.get(i).optString("callbackId"))) {
                    return sent.get(i);
                }
            }
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("no answer for " + callbackId);
            }
            pump();
        }
    }

    /** Runs one due task of the main looper, keeping what it sent to the web view; waits a little when none is due. */
    public void pump() throws Exception {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        if (looper.isIdle()) {
            Thread.sleep(5);
            return;
        }
        String last = web().getLastEvaluatedJavascript();
        looper.runOneTask();
        String js = web().getLastEvaluatedJavascript();
        if (js != last && js != null && js.startsWith(PREFIX)) {
            sent.add(new JSONObject(js.substring(PREFIX.length(), js.length() - 1)));
        }
    }

    /**
     * Lets Robolectric's clock run at real speed, as a device's does, so that delayed work (a player's
     * playback loop, buffering checks) goes on; it stops when the returned flag is cleared.
     */
    public static java.util.concurrent.atomic.AtomicBoolean runClock() {
        java.util.concurrent.atomic.AtomicBoolean running = new java.util.concurrent.atomic.AtomicBoolean(true);
        Thread clock = new Thread(() -> {
            while (running.get()) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    return;
                }
                org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofMillis(10));
            }
        });
        clock.setDaemon(true);
        clock.start();
        return running;
    }

    /** Posts one call and waits for its answer: the whole fromNative message. */
    public JSONObject call(String pluginId, String methodName, JSONObject options) throws Exception {
        int from = sent.size();
        return await(post(pluginId, methodName, options), from, 30000);
    }

    private ShadowWebView web() {
        return shadowOf(controller.get().getBridge().getWebView());
    }

    /** The answer's data, failing when the call was rejected. */
    public JSONObject resolve(String pluginId, String methodName, JSONObject options) throws Exception {
        JSONObject answer = call(pluginId, methodName, options);
        if (!answer.optBoolean("success")) {
            throw new AssertionError(pluginId + "." + methodName + " rejected: " + answer);
        }
        return answer.optJSONObject("data");
    }

    public void stop() {
        controller.pause().stop().destroy();
    }
}
