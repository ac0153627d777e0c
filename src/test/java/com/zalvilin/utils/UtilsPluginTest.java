package com.zalvilin.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.jakewharton.processphoenix.ProcessPhoenix;
import com.tv.player.BridgeHarness;
import com.tv.player.ShadowServiceWorkerController;
import com.wireguard.android.backend.GoBackend;
import com.wireguard.android.backend.Tunnel;
import com.zalvilin.databasemanager.TVDatabase;
import com.zalvilin.epgmanager.EPGManagerPlugin;
import com.zalvilin.updatemanager.UpdateManagerPlugin;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import app.data.model.Channel;
import app.data.model.ChannelRecord;
import app.data.model.EpgSource;
import app.data.model.FavoriteChannel;
import app.data.model.LatencyRecord;
import app.vpn.BackendHolder;
import device.ShellExecutor;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;
import playlist.CategoryStore;
import playlist.ChannelLinkStore;
import playlist.EpgStore;
import playlist.FavouriteStore;
import playlist.PlaylistStore;
import playlist.SettingStore;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAccessibilityNodeInfo;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;

/** The Utils plugin's jobs, called through the bridge as the web UI calls them; servers on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(shadows = {ShadowServiceWorkerController.class, UtilsPluginTest.ScreenNode.class})
public class UtilsPluginTest {
    private MockWebServer server;
    private BridgeHarness h;
    // ctx is the harness activity, used as the Context for every store, database and shell lookup.
    private Context ctx;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.start(java.net.InetAddress.getByName("127.0.0.1"), 0);
        h = BridgeHarness.start(UtilsPlugin.class, EPGManagerPlugin.class, UpdateManagerPlugin.class);
        ctx = h.activity();
    }

    @After
    public void tearDown() throws Exception {
        h.stop();
        server.shutdown();
    }

    // Builds a JSONObject from alternating key and value arguments: opts("mode", "AUTOMATIC")
    // gives {"mode":"AUTOMATIC"}. Keys must be Strings, and an odd count throws
    // ArrayIndexOutOfBoundsException at the last key.
    private static JSONObject opts(Object... kv) throws Exception {
        JSONObject o = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) {
            o.put((String) kv[i], kv[i + 1]);
        }
        return o;
    }

    // Shorthand for a Utils call that the tests read as an answered JSONObject; null options are
    // passed on unchanged.
    private JSONObject utils(String method, JSONObject options) throws Exception {
        return h.resolve("Utils", method, options);
    }

    /** The app's database refuses the main thread (the test's): run the step on another thread. */
    private static <T> T off(java.util.concurrent.Callable<T> step) throws Exception {
        // A new single-thread executor is made for each call and shut down in finally, even when
        // the step throws. get() blocks until the step is done, and any exception from the step
        // comes back wrapped in ExecutionException.
        java.util.concurrent.ExecutorService ex = java.util.concurrent.Executors.newSingleThreadExecutor();
        try {
            return ex.submit(step).get();
        } finally {
            ex.shutdown();
        }
    }

    private void put(String key, String value) throws Exception {
        // The lambda returns null only because a Callable must return a value.
        off(() -> {
            SettingStore.getInstance(ctx).putSetting(key, value);
            return null;
        });
    }

    private String setting(String key) throws Exception {
        // Gives null when no row exists for the key, rather than throwing.
        return off(() -> {
            app.data.model.KeyValue kv = SettingStore.getInstance(ctx).getSetting(key);
            return kv == null ? null : kv.getValue();
        });
    }

    /** What the device's shell prints for a command (the stand-ins in stubs/bin here). */
    private String device(String cmd) {
        // The output is trimmed so assertions compare the bare value without surrounding
        // whitespace.
        return ShellExecutor.get(ctx).run(cmd).trim();
    }

    /** Android's part: starts UtilsService as MainActivity asks, its relay list served here; waits until cached. */
    private void startUtilsServiceWithRelays(String relays) throws Exception {
        // The relay body is queued before the URL is stored and the service started, so the
        // service's fetch receives it.
        server.enqueue(new MockResponse().setBody(relays));
        put("VPN_RELAYS_URL", server.url("/vpninfo/servers/v6").toString());
        h.startRequestedServices();
        // The loop polls getRelays every 50 ms for up to 15 s. "{}" counts as not yet cached, so
        // returning here means the list has been fetched and stored.
        for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            if (!"{}".equals(utils("getRelays", null).getString("value"))) {
                return;
            }
        }
        // Reached only when 15 s pass without any non-empty answer.
        throw new AssertionError("relay list never cached");
    }

    /** The screen the app opened for a result (a consent, a settings screen), once it is open. */
    private ShadowActivity.IntentForResult screenForResult() throws Exception {
        ShadowActivity.IntentForResult screen = null;
        // Each turn calls pump before looking for an activity started for a result. After 10 s
        // with none, null is returned and the caller's use of it fails.
        for (long end = System.currentTimeMillis() + 10000; screen == null && System.currentTimeMillis() < end; ) {
            h.pump();
            screen = shadowOf(h.activity()).getNextStartedActivityForResult();
        }
        return screen;
    }

    @Test
    public void vpnConnectsToTheFastestRelayAndDisconnects() throws Exception {
        // One region with a meta server at .4 and two wg servers at .2 and .3; only a wg address
        // is expected from getFastestVPN.
        String relays = "{\"regions\":[{\"name\":\"Loop\",\"country\":\"LO\",\"servers\":{"
                + "\"meta\":[{\"ip\":\"127.0.0.4\",\"cn\":\"meta1\"}],"
                + "\"wg\":[{\"ip\":\"127.0.0.2\",\"cn\":\"wg2\"},{\"ip\":\"127.0.0.3\",\"cn\":\"wg3\"}]}}]}";
        startUtilsServiceWithRelays(relays);
        // Both sides are parsed and serialised again, so differences in spacing between the served
        // text and the cached one do not matter.
        assertEquals(new JSONObject(relays).toString(), new JSONObject(utils("getRelays", null).getString("value")).toString());

        JSONObject fastest = utils("getFastestVPN", opts("mode", "AUTOMATIC")).getJSONObject("value");
        // Either wg relay may measure fastest, so only the shape of the address is fixed.
        assertTrue(fastest.getString("ip").matches("127\\.0\\.0\\.[23]"));
        assertTrue(fastest.getInt("latency") >= 0);
        assertEquals("Loop", fastest.getString("name"));

        // The allowed-apps list is stored before connecting; the tunnel config below is checked
        // for it.
        put("VPN_ALLOWED_APPS", "[\"com.tv.player\"]");
        int from = h.sent.size();
        // post is used instead of a direct call because connectVPN answers only after the VPN
        // consent screen returns.
        String connect = h.post("Utils", "connectVPN", opts("publicKey", "cGVlcg==", "privateKey", "c2VsZg==",
                "ipv4", "10.2.0.2/32", "serverIp", fastest.getString("ip"), "serverPort", 1337, "dns", "10.0.0.243"));
        // This is the consent screen started for a result; if it is null, the next line fails.
        ShadowActivity.IntentForResult consent = screenForResult();
        // the user accepts the VPN consent dialog
        shadowOf(h.activity()).receiveResult(consent.intent, Activity.RESULT_OK, null);
        assertTrue(h.await(connect, from, 10000).getJSONObject("data").getBoolean("value"));
        // The backend and tunnel are read from BackendHolder, so the checks inspect the live
        // WireGuard state and not just the call's answer.
        GoBackend backend = BackendHolder.getInstance().getBackend();
        Tunnel tunnel = BackendHolder.getInstance().getTunnel();
        assertEquals(Tunnel.State.UP, backend.getState(tunnel));
        com.wireguard.config.Config cfg = backend.getConfig(tunnel);
        assertEquals(fastest.getString("ip") + ":1337", cfg.getPeers().get(0).getEndpoint());
        assertEquals("cGVlcg==", cfg.getPeers().get(0).getPublicKey());
        assertTrue(cfg.getInterface().getIncludedApplications().contains("com.tv.player"));
        // The connection is also recorded in settings: VPN_ENABLED is "1" and LAST_VPN_INFO
        // contains the endpoint.
        assertEquals("1", setting("VPN_ENABLED"));
        assertTrue(setting("LAST_VPN_INFO").contains(fastest.getString("ip") + ":1337"));
        assertTrue(utils("hasInternet", null).getBoolean("value"));

        // Disconnecting reverses each check: the tunnel goes DOWN, VPN_ENABLED becomes "0" and
        // hasInternet answers false.
        assertTrue(utils("disconnectVPN", null).getBoolean("value"));
        assertEquals(Tunnel.State.DOWN, backend.getState(tunnel));
        assertEquals("0", setting("VPN_ENABLED"));
        assertFalse(utils("hasInternet", null).getBoolean("value"));
    }

    @Test
    public void fastestVpnAmongSlowRelaysWhenOneIsUnmeasured() throws Exception {
        // wg6 has no ip field at all.
        startUtilsServiceWithRelays("{\"regions\":[{\"name\":\"Far\",\"country\":\"FA\",\"servers\":{"
                + "\"wg\":[{\"ip\":\"127.0.0.5\",\"cn\":\"wg5\"},{\"cn\":\"wg6\"}]}}]}");
        // wg5 measured 90 ms before (none is fast); wg6, without an address, cannot be measured
        off(() -> {
            TVDatabase.getDatabase(ctx).getSeriesFavoriteDao().insert(new LatencyRecord("wg5", "127.0.0.5", 90));
            return null;
        });
        // Only the region name is checked: a region still comes back when its one measured relay
        // is slow and the other cannot be measured.
        assertEquals("Far", utils("getFastestVPN", opts("mode", "AUTOMATIC")).getJSONObject("value").getString("name"));
    }

    @Test
    public void speedTestAndIpInfoUseTheConfiguredHosts() throws Exception {
        // 256 KiB of zeros; only the length matters, and it is compared with the byte count the
        // speed test reports.
        byte[] blob = new byte[256 * 1024];
        server.enqueue(new MockResponse().setBody(new Buffer().write(blob)));
        put("SPEED_TEST_URL", server.url("/1G.iso").toString());
        JSONObject speed = utils("speedTest", null).getJSONObject("value");
        assertEquals(blob.length, speed.getLong("bytes"));
        assertTrue(speed.getLong("time") >= 0);
        // takeRequest shows the download went to the configured path on the mock server.
        assertEquals("/1G.iso", server.takeRequest().getPath());

        // Two responses are queued in order: first the location lookup, then the exposed check.
        server.enqueue(new MockResponse().setBody("{\"ip\":\"127.0.0.9\",\"cc\":\"LO\"}"));
        server.enqueue(new MockResponse().setBody("{\"status\":true}"));
        put("IP_INFO_URL", server.url("/pia").toString());
        JSONObject info = utils("getIpInfo", null).getJSONObject("value");
        assertEquals("127.0.0.9", info.getString("ip"));
        assertTrue(info.getBoolean("exposed"));
        // The location lookup goes under the configured base URL with a d query parameter.
        assertTrue(server.takeRequest().getPath().startsWith("/pia/site-api/get-location-info?d="));
        RecordedRequest check = server.takeRequest();
        assertEquals("/pia/site-api/exposed-check", check.getPath());
        // The exposed check sends a JSON body whose ipAddress is the address returned by the first
        // request.
        assertEquals("127.0.0.9", new JSONObject(check.getBody().readUtf8()).getString("ipAddress"));

        // no server: each answers false instead of crashing the app
        String gone = server.url("/").toString();
        // The base URL is captured before shutdown, so both settings point at a port where nothing
        // listens.
        server.shutdown();
        put("SPEED_TEST_URL", gone + "1G.iso");
        put("IP_INFO_URL", gone);
        assertFalse(utils("speedTest", null).getBoolean("value"));
        assertFalse(utils("getIpInfo", null).getBoolean("value"));
    }

    // Loads the rows off the main thread and counts those the predicate accepts. The predicates
    // cast each row to its model type, so passing the wrong store throws ClassCastException.
    private static int count(java.util.concurrent.Callable<List<?>> rows, java.util.function.Predicate<Object> match) throws Exception {
        int n = 0;
        for (Object r : off(rows)) {
            if (match.test(r)) n++;
        }
        return n;
    }

    @Test
    public void backupRestoresSettingsCategoriesFavouritesAndEpgs() throws Exception {
        // Three settings that the backup must carry and then restore.
        put("PORTAL", "http://127.0.0.1/portal/");
        put("MAC", "00:1A:79:00:00:01");
        put("PRIVATE_DNS_ENABLED", "1");
        off(() -> {
            // The last argument, 7, is the playlist id that the news predicate checks after the
            // restore.
            CategoryStore.getInstance(ctx).addCategory("FAVOURITE", "Favourites", null, null, false, false, 1, 0, 7);
            CategoryStore.getInstance(ctx).addCategory("bk-news", "News", "My news", null, true, false, 2, 1, 7);
            FavouriteStore.getInstance(ctx).addFavourite("bk-ch9");
            EpgStore.getInstance(ctx).addEpg("bk-guide", "http://127.0.0.1/guide.xml", 12, 0, "COMPLETED", 1, 0, 7);
            return null;
        });

        JSONObject backup = utils("backup", null);
        String password = backup.getString("password");
        // The password is six uppercase letters or digits.
        assertTrue(password.matches("[A-Z0-9]{6}"));
        // The category id does not appear as plain text in the backup data.
        assertFalse(backup.getString("data").contains("bk-news"));

        // These settings are changed after the backup, so a successful restore shows up as them
        // returning to their old values.
        put("PORTAL", "changed");
        put("PRIVATE_DNS_ENABLED", "0");
        java.util.function.Predicate<Object> news = c -> "bk-news".equals(((Channel) c).getCategoryId())
                && "My news".equals(((Channel) c).getCustomName()) && ((Channel) c).getPlaylistId() == 7;
        java.util.function.Predicate<Object> fav = f -> "bk-ch9".equals(((FavoriteChannel) f).getChannelId());
        java.util.function.Predicate<Object> guide = e -> "bk-guide".equals(((EpgSource) e).getName())
                && "http://127.0.0.1/guide.xml".equals(((EpgSource) e).getUrl());
        // The counts are taken before the restore while the rows still exist; a successful restore
        // is expected to add one more matching row to each.
        int cats = count(() -> CategoryStore.getInstance(ctx).getCategories(), news);
        int favs = count(() -> FavouriteStore.getInstance(ctx).getFavourites(), fav);
        int epgs = count(() -> EpgStore.getInstance(ctx).getEpgs(), guide);

        // a wrong password is refused and changes nothing
        String wrong = password.equals("AAAAAA") ? "BBBBBB" : "AAAAAA";
        assertFalse(utils("restore", opts("password", wrong, "data", backup.getString("data"))).getBoolean("value"));
        assertEquals("changed", setting("PORTAL"));
        // The unchanged category count shows that the refused restore wrote no rows.
        assertEquals(cats, count(() -> CategoryStore.getInstance(ctx).getCategories(), news));

        assertTrue(utils("restore", opts("password", password, "data", backup.getString("data"))).getBoolean("value"));
        assertEquals("http://127.0.0.1/portal/", setting("PORTAL"));
        assertEquals("00:1A:79:00:00:01", setting("MAC"));
        assertEquals("1", setting("PRIVATE_DNS_ENABLED"));
        // The restore adds rows rather than replacing them, so each count grows by exactly one.
        assertEquals(cats + 1, count(() -> CategoryStore.getInstance(ctx).getCategories(), news));
        assertEquals(favs + 1, count(() -> FavouriteStore.getInstance(ctx).getFavourites(), fav));
        assertEquals(epgs + 1, count(() -> EpgStore.getInstance(ctx).getEpgs(), guide));
    }

    @Test
    public void playlistExportsToAFileAndRestoresFromAUrl() throws Exception {
        int id = off(() -> {
            // The id returned by addPlaylist is used as the playlist id for the category and the
            // channel.
            int pid = PlaylistStore.getInstance(ctx).addPlaylist("Loop TV", "M3U", "http://127.0.0.1/list.m3u", "HLS", "30").intValue();
            CategoryStore.getInstance(ctx).addCategory("ex-sport", "Sport", null, null, false, true, 1, 0, pid);
            TVDatabase.getDatabase(ctx).getChannelDao().insertAll(java.util.Collections.singletonList(
                    new ChannelRecord("ex-ch1", null, "One", "1", "cmd", "ex-sport", null, 0, pid)));
            return pid;
        });
        File recordings = new File(ctx.getCacheDir(), "recordings");
        // mkdirs returns false when the folder already exists, so isDirectory accepts a folder
        // that is already present.
        assertTrue(recordings.mkdirs() || recordings.isDirectory());
        // The export is expected inside RECORDING_STORAGE_PATH, which is checked through the
        // file's parent.
        put("RECORDING_STORAGE_PATH", recordings.getAbsolutePath());
        String path = utils("exportPlaylistInfo", opts("playlistId", id)).getString("value");
        // Both sides are canonical files, so symlinks or relative segments in the cache path
        // cannot cause a mismatch.
        assertEquals(recordings.getCanonicalFile(), new File(path).getCanonicalFile().getParentFile());
        JSONObject export = new JSONObject(new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8));
        assertEquals("Loop TV", export.getString("name"));
        assertEquals("ex-sport", export.getJSONArray("categories").getJSONObject(0).getString("categoryId"));

        // the export restores: its channels are objects with channelId, and it has no epgs
        server.enqueue(new MockResponse().setBody(export.toString()));
        // Restoring the exported JSON creates a new playlist, and its id comes back in playlistId.
        JSONObject again = utils("restorePlaylistFromUrl", opts("url", server.url("/export.json").toString()));
        assertTrue(again.getBoolean("success"));
        // The channel from the export is looked up under ex-sport in the new playlist.
        assertEquals("ex-ch1", off(() -> TVDatabase.getDatabase(ctx).getVodFavoriteDao()
                .findAllByCategoryIdAndPlaylistId("ex-sport", again.getInt("playlistId")).get(0).getChannelId()));

        // A hand-built restore body: FAVOURITE lists a channel id as a plain string, rs-kids lists
        // rs-c1 twice, and there is one EPG entry.
        JSONObject playlist = opts("name", "Restored", "type", "XTREAM", "url", "http://127.0.0.1:8080", "playbackMethod", "HLS",
                "bufferSize", "10", "categories", new JSONArray()
                        .put(opts("categoryId", "FAVOURITE", "channels", new JSONArray().put("rs-fav")))
                        .put(opts("categoryId", "rs-kids", "name", "Kids", "hidden", false, "isCustom", true,
                                "channels", new JSONArray().put("rs-c1").put("rs-c1"))),
                "epgs", new JSONArray().put(opts("name", "rs-guide", "url", "http://127.0.0.1/rs.xml", "interval", 24,
                        "lastStatus", "NONE", "priority", 1, "isProviderEPG", 0)));
        server.enqueue(new MockResponse().setBody(playlist.toString()));
        JSONObject restored = utils("restorePlaylistFromUrl", opts("url", server.url("/restore.json").toString()));
        assertTrue(restored.getBoolean("success"));
        assertEquals("XTREAM", restored.getString("type"));
        int newId = restored.getInt("playlistId");
        assertEquals("Restored", off(() -> PlaylistStore.getInstance(ctx).getPlaylist(newId).getName()));
        assertEquals("rs-kids", off(() -> CategoryStore.getInstance(ctx).getCategoriesByPlaylist(newId).get(0).getCategoryId()));
        // Exactly one EPG row is tied to the new playlist's id.
        assertEquals(1, count(() -> EpgStore.getInstance(ctx).getEpgs(), e -> ((EpgSource) e).getPlaylistId() == newId));
        // The FAVOURITE channel is checked in the favourites store.
        assertEquals(1, count(() -> FavouriteStore.getInstance(ctx).getFavourites(), f -> "rs-fav".equals(((FavoriteChannel) f).getChannelId())));

        // a body that is no playlist restores nothing
        server.enqueue(new MockResponse().setBody("{}"));
        assertFalse(utils("restorePlaylistFromUrl", opts("url", server.url("/x.json").toString())).getBoolean("success"));

        // without a scheme, a host that refuses plain http is asked over https (0x16 opens a TLS handshake)
        try (java.net.ServerSocket host = new java.net.ServerSocket(0, 50, java.net.InetAddress.getByName("127.0.0.1"))) {
            // The list is synchronized because the accept thread adds to it while the test reads
            // it.
            List<Integer> opened = java.util.Collections.synchronizedList(new ArrayList<>());
            // The accept loop ends on the IOException thrown once try-with-resources closes the
            // server socket.
            new Thread(() -> {
                while (true) {
                    try (java.net.Socket s = host.accept()) {
                        opened.add(s.getInputStream().read());
                    } catch (java.io.IOException e) {
                        return;
                    }
                }
            }).start();
            // The call fails because nothing answers properly, but the recorded first bytes show
            // which protocol was tried.
            assertFalse(utils("restorePlaylistFromUrl", opts("url", "127.0.0.1:" + host.getLocalPort() + "/list.json")).getBoolean("success"));
            assertTrue(opened.contains(0x16));
        }
    }

    @Test
    public void deviceCommandsRunThroughTheShell() throws Exception {
        off(() -> {
            // The stored MAC and SERIAL_NO are cleared, so getDeviceInfo has to read them from the
            // device and store them again.
            SettingStore.getInstance(ctx).deleteSetting("MAC");
            SettingStore.getInstance(ctx).deleteSetting("SERIAL_NO");
            return null;
        });
        // ro.boot.mac is emptied, so the expected MAC can only come from sys.diagmvt.mac.
        device("setprop ro.boot.mac ''");
        device("setprop sys.diagmvt.mac 02:00:00:00:00:42");
        device("setprop ro.serialno SN42");
        JSONObject info = utils("getDeviceInfo", null);
        assertEquals("02:00:00:00:00:42", info.getString("mac"));
        assertEquals("SN42", info.getString("serialNo"));
        // getDeviceInfo also writes both values back into settings.
        assertEquals("02:00:00:00:00:42", setting("MAC"));
        assertEquals("SN42", setting("SERIAL_NO"));

        assertEquals("SN42", utils("getProp", opts("prop", "ro.serialno")).getString("value"));
        // A prop name that contains a shell separator is answered with a null value.
        assertTrue(utils("getProp", opts("prop", "x; reboot")).isNull("value"));

        assertTrue(utils("enablePrivateDNS", opts("url", "dns.loop.test")).getBoolean("value"));
        assertEquals("hostname", device("settings get global private_dns_mode"));
        assertEquals("dns.loop.test", device("settings get global private_dns_specifier"));
        // A specifier containing ";" is refused, and the specifier set earlier stays in place.
        assertFalse(utils("enablePrivateDNS", opts("url", "a;b")).getBoolean("value"));
        assertEquals("dns.loop.test", device("settings get global private_dns_specifier"));
        assertTrue(utils("disablePrivateDNS", null).getBoolean("value"));
        assertEquals("off", device("settings get global private_dns_mode"));

        // Each grant starts from a denied or revoked state, so a true answer is only backed up by
        // the device check that follows.
        device("appops set com.tv.player SYSTEM_ALERT_WINDOW deny");
        assertTrue(utils("grantAppOverlay", null).getBoolean("value"));
        assertEquals("SYSTEM_ALERT_WINDOW: allow", device("appops get com.tv.player SYSTEM_ALERT_WINDOW"));
        device("pm revoke com.tv.player android.permission.REQUEST_INSTALL_PACKAGES");
        assertTrue(utils("grantInstallFromUnknownSource", null).getBoolean("value"));
        assertTrue(device("pm dump com.tv.player").contains("android.permission.REQUEST_INSTALL_PACKAGES: granted=true"));
        device("appops set com.tv.player MANAGE_EXTERNAL_STORAGE deny");
        assertTrue(utils("grantManageExternalStorage", null).getBoolean("value"));
        assertEquals("MANAGE_EXTERNAL_STORAGE: allow", device("appops get com.tv.player MANAGE_EXTERNAL_STORAGE"));

        // Both rates are set to 60 first; after the reset, peak reads as "null" (unset) and min
        // reads as "0".
        device("settings put system peak_refresh_rate 60");
        device("settings put system min_refresh_rate 60");
        assertTrue(utils("resetRefreshRate", null).getBoolean("value"));
        assertEquals("null", device("settings get system peak_refresh_rate"));
        assertEquals("0", device("settings get system min_refresh_rate"));
        assertTrue(utils("triggerADBPermission", null).getBoolean("value"));

        // local queries
        JSONArray apps = utils("getInstalledApps", null).getJSONArray("value");
        // The installed apps include the app's own package.
        assertTrue(apps.toString().contains("\"packageName\":\"com.tv.player\""));
        assertTrue(utils("log", opts("message", "hello")).getBoolean("value"));
        // the overlay settings screen opens; the answer comes when the user, having allowed it there, returns
        int from = h.sent.size();
        String overlay = h.post("Utils", "askOverlayPermission", null);
        ShadowActivity.IntentForResult screen = screenForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, screen.intent.getAction());
        // canDrawOverlays is set to true before the screen returns with RESULT_CANCELED, so the
        // true answer comes from the permission check, not from the result code.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(h.activity()).receiveResult(screen.intent, Activity.RESULT_CANCELED, null);
        assertTrue(h.await(overlay, from, 10000).getJSONObject("data").getBoolean("value"));

        // restart starts ProcessPhoenix's activity, which is read back as the next started
        // activity.
        assertTrue(utils("restart", null).getBoolean("value"));
        Intent rebirth = shadowOf(h.activity()).getNextStartedActivity();
        assertEquals(ProcessPhoenix.class.getName(), rebirth.getComponent().getClassName());
    }

    /** Settings screens for AFRService: Robolectric has no window connection to search text in, so search the tree. */
    @Implements(AccessibilityNodeInfo.class)
    public static class ScreenNode extends ShadowAccessibilityNodeInfo {
        /**
         * clicked is static, so it is shared across instances and tests, and the AFR test clears
         * it before use. It holds the joined text of every node that performAction is called on.
         */
        static final List<String> clicked = new ArrayList<>();
        @RealObject private AccessibilityNodeInfo node;

        /**
         * Lower-cases both sides and collects every node in this node's subtree, including the
         * node itself, whose text contains the query. The walk is depth-first, so a parent comes
         * before its children.
         */
        @Implementation
        protected List<AccessibilityNodeInfo> findAccessibilityNodeInfosByText(String text) {
            List<AccessibilityNodeInfo> found = new ArrayList<>();
            collect(node, text.toLowerCase(), found);
            return found;
        }

        private static void collect(AccessibilityNodeInfo n, String text, List<AccessibilityNodeInfo> found) {
            if (n.getText() != null && n.getText().toString().toLowerCase().contains(text)) {
                found.add(n);
            }
            for (int i = 0; i < n.getChildCount(); i++) {
                collect(n.getChild(i), text, found);
            }
        }

        /**
         * Joins a node's text with that of all its descendants, depth-first, taking null text as
         * empty. For example, row("1080p 50Hz", false) gives "1080p 50Hz", because the checkbox
         * has no text.
         */
        private static String texts(AccessibilityNodeInfo n) {
            String t = n.getText() == null ? "" : n.getText().toString();
            for (int i = 0; i < n.getChildCount(); i++) {
                t += texts(n.getChild(i));
            }
            return t;
        }

        @Implementation
        @Override
        protected boolean performAction(int action, Bundle arguments) {
            // The text is recorded before delegating, so clicked keeps the order in which
            // AFRService acts.
            clicked.add(texts(node));
            return super.performAction(action, arguments);
        }
    }

    private static AccessibilityNodeInfo node(String text, AccessibilityNodeInfo... children) {
        // Children are added through the shadow, and null text is allowed.
        AccessibilityNodeInfo n = AccessibilityNodeInfo.obtain();
        n.setText(text);
        for (AccessibilityNodeInfo c : children) {
            shadowOf(n).addChild(c);
        }
        return n;
    }

    private static AccessibilityNodeInfo row(String text, boolean checked) {
        // A parent holding an unlabelled checkbox followed by a text child, in the layout of a
        // settings list row.
        AccessibilityNodeInfo box = node(null);
        box.setChecked(checked);
        return node(null, box, node(text));
    }

    private static void show(AFRService afr, AccessibilityNodeInfo source) {
        // A window-content-changed event whose source is the given node is delivered straight to
        // the service.
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED);
        shadowOf(event).setSourceNode(source);
        afr.onAccessibilityEvent(event);
    }

    @Test
    public void refreshRateRequestIsTakenByAFRService() throws Exception {
        File video = new File(ctx.getCacheDir(), "25fps.mp4");
        // ffmpeg must be on the PATH; it writes a one-second 320x240 test video at 25 fps, and
        // exit code 0 confirms it was made.
        Process p = new ProcessBuilder("ffmpeg", "-loglevel", "error", "-y", "-f", "lavfi", "-i", "testsrc=size=320x240:rate=25",
                "-t", "1", "-pix_fmt", "yuv420p", video.getAbsolutePath()).redirectErrorStream(true).start();
        assertEquals(0, p.waitFor());
        // AFRService is built and created directly rather than bound by the accessibility system.
        AFRService afr = Robolectric.buildService(AFRService.class).create().get();

        int from = h.sent.size();
        String call = h.post("Utils", "changeRefreshRate", opts("url", video.getAbsolutePath()));
        Intent settingsScreen = null;
        // Polls every 20 ms for up to 20 s for the service to open system Settings.
        for (long end = System.currentTimeMillis() + 20000; settingsScreen == null && System.currentTimeMillis() < end; Thread.sleep(20)) {
            settingsScreen = shadowOf(afr).getNextStartedActivity();
        }
        assertEquals(Settings.ACTION_SETTINGS, settingsScreen.getAction());

        ScreenNode.clicked.clear();
        // The screens come in order: a root showing Display Mode, the mode list, a Keep
        // confirmation, then an empty screen.
        show(afr, node(null, node("Display Mode")));
        AccessibilityNodeInfo current = row("1080p 60Hz", true);
        // The list node only attaches current and the two other rows under one parent; the event
        // source is current itself.
        node(null, current, row("1080p 50Hz", false), row("4K 50Hz", false));
        show(afr, current);
        show(afr, node(null, node("Keep")));
        show(afr, node(null));

        JSONObject answer = h.await(call, from, 5000);
        assertTrue(answer.getJSONObject("data").getBoolean("value"));
        // With 1080p 60Hz current and a 25 fps video, 1080p 50Hz is chosen over 4K 50Hz.
        assertEquals(java.util.Arrays.asList("Display Mode", "1080p 50Hz", "Keep"), ScreenNode.clicked);
        // Four global actions are expected over the whole flow.
        assertEquals(4, shadowOf(afr).getGlobalActionsPerformed().size());
    }
}
