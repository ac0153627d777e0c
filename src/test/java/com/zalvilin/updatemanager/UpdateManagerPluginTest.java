/*
 * Robolectric tests for UpdateManagerPlugin's update call. Each test gets a fresh MockWebServer on
 * a free loopback port and a BridgeHarness started with only this plugin, and both are stopped
 * afterwards. One test serves a 300 KiB body and checks three things: the progress event, the
 * bytes of the saved file and the install intent that follows. The other tests use a server that
 * is gone, a 404 page and a connection cut partway through the body, and each expects a false
 * answer with no install started.
 */
package com.zalvilin.updatemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.tv.player.BridgeHarness;
import com.tv.player.ShadowServiceWorkerController;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * ShadowServiceWorkerController is installed for every test in the class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowServiceWorkerController.class)
public class UpdateManagerPluginTest {
    private MockWebServer server;
    private BridgeHarness h;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.start(java.net.InetAddress.getByName("127.0.0.1"), 0);
        h = BridgeHarness.start(UpdateManagerPlugin.class);
    }

    @After
    public void tearDown() throws Exception {
        h.stop();
        server.shutdown();
    }

    @Test
    public void updateDownloadsWithProgressThenAsksToInstall() throws Exception {
        // The body is 300 KiB filled with the byte 7, so a file that is truncated or left as zeros
        // fails the comparison below.
        byte[] apk = new byte[300 * 1024];
        Arrays.fill(apk, (byte) 7);
        server.enqueue(new MockResponse().setBody(new Buffer().write(apk)));

        // from holds the size of sent before the call and is handed to await with the listener and
        // a 5000 ms limit.
        int from = h.sent.size();
        String listener = h.listen("UpdateManager", "progress");
        JSONObject done = h.resolve("UpdateManager", "update",
                new JSONObject().put("url", server.url("/app/update.apk").toString()));
        assertTrue(done.getBoolean("value"));

        // Progress is a fraction, not a byte count, and any value in (0, 1] passes, so the test
        // does not depend on how many progress events are sent.
        double progress = h.await(listener, from, 5000).getJSONObject("data").getDouble("value");
        assertTrue(progress > 0 && progress <= 1);

        // Up to API 29 the file lies directly under Updates/ in the external files dir; above 29
        // an extra folder sits in between.
        File file = new File(h.activity().getExternalFilesDir(null),
                (android.os.Build.VERSION.SDK_INT <= 29 ? "" : "NorsaFenPlayer/") + "Updates/update.apk");
        assertTrue(Arrays.equals(apk, Files.readAllBytes(file.toPath())));

        Intent install = null;
        // The loop polls every 10 ms for up to 5 s because the install screen may start after the
        // update call has already answered true.
        for (long end = System.currentTimeMillis() + 5000; install == null && System.currentTimeMillis() < end; ) {
            install = shadowOf(h.activity()).getNextStartedActivity();
            if (install == null) Thread.sleep(10);
        }
        assertNotNull(install);
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, install.getAction());
        // The APK is handed over as a content URI under the app's FileProvider authority, not as a
        // file URI.
        assertEquals("content", install.getData().getScheme());
        assertEquals("com.tv.player.fileprovider", install.getData().getAuthority());
    }

    @Test
    public void updateAnswersFalseWhenTheDownloadFails() throws Exception {
        String url = server.url("/update.apk").toString();
        // The URL is taken before shutdown, so it points at a port where nothing listens and the
        // connection itself fails.
        server.shutdown();
        JSONObject done = h.resolve("UpdateManager", "update", new JSONObject().put("url", url));
        assertFalse(done.getBoolean("value"));
    }

    @Test
    public void updateAnswersFalseForAnErrorPageOrABrokenDownload() throws Exception {
        // A 404 whose body is text must not be saved or installed as an APK.
        server.enqueue(new MockResponse().setResponseCode(404).setBody("not found"));
        assertFalse(h.resolve("UpdateManager", "update", new JSONObject().put("url", server.url("/gone.apk").toString())).getBoolean("value"));
        // Here the socket is dropped partway through a 300 KiB body, so the download starts but
        // never completes.
        server.enqueue(new MockResponse().setBody(new Buffer().write(new byte[300 * 1024]))
                .setSocketPolicy(okhttp3.mockwebserver.SocketPolicy.DISCONNECT_DURING_RESPONSE_BODY));
        assertFalse(h.resolve("UpdateManager", "update", new JSONObject().put("url", server.url("/cut.apk").toString())).getBoolean("value"));
        // no install is asked for
        Thread.sleep(200);
        // The check comes after a pause so that an install started late would still be caught.
        assertNull(shadowOf(h.activity()).getNextStartedActivity());
    }
}
