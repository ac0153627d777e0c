/*
 * Robolectric tests that drive EBOXPlugin and TunerPlugin through one BridgeHarness against a
 * local TunerServer. The server's URL reaches the plugins through the tuner.base system property.
 * The same login and channel checks run on each plugin in turn. A wrong password follows, then a
 * base URL with nothing listening.
 */
package com.tv.player.providers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tv.player.BridgeHarness;
import com.tv.player.ShadowServiceWorkerController;
import com.tv.player.ebox.EBOXPlugin;
import com.tv.player.tuner.TunerPlugin;

import java.net.ServerSocket;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import providers.StubServer;
import providers.TunerServer;

/** EBOX and Tuner plugin calls through the bridge against the account API stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowServiceWorkerController.class)
public class TunerPluginTest {

    private TunerServer server;
    private BridgeHarness h;

    @Before
    public void start() throws Exception {
        server = new TunerServer(StubServer.load("stubs/providers/data/tuner.json"), 0);
        // Set before the harness starts the plugins, and cleared in stop so other tests do not see
        // it.
        System.setProperty("tuner.base", server.url());
        h = BridgeHarness.start(EBOXPlugin.class, TunerPlugin.class);
    }

    @After
    public void stop() {
        h.stop();
        server.close();
        System.clearProperty("tuner.base");
    }

    /**
     * Logs in as demo on box-1; the resolved object carries the token as value only when the login
     * succeeds.
     */
    private JSONObject login(String plugin, String password) throws Exception {
        return h.resolve(plugin, "getToken", new JSONObject().put("username", "demo").put("password", password).put("deviceId", "box-1"));
    }

    @Test
    public void tokenThenChannelsOnBothPlugins() throws Exception {
        for (String plugin : new String[] {"EBOX", "Tuner"}) {
            String token = login(plugin, "secret").getString("value");
            JSONObject channels = h.resolve(plugin, "getChannels", new JSONObject().put("token", token).put("deviceId", "box-1"));
            assertEquals(2, channels.getJSONArray("value").length());
            assertEquals("Channel Two", channels.getJSONArray("value").getJSONObject(1).getString("name"));
            // a token is good only on the device it was issued to
            assertFalse(h.resolve(plugin, "getChannels", new JSONObject().put("token", token).put("deviceId", "box-2")).has("value"));
            // getAccountInfo with empty options resolves to false on both plugins.
            assertFalse(h.resolve(plugin, "getAccountInfo", new JSONObject()).getBoolean("value"));
        }
    }

    @Test
    public void badPasswordAndServerDownStillAnswer() throws Exception {
        assertFalse(login("EBOX", "wrong").has("value"));
        // tuner.base is repointed at a port with nothing listening before the Tuner login, and
        // that login then gets no value.
        try (ServerSocket s = new ServerSocket(0)) {
            System.setProperty("tuner.base", "http://127.0.0.1:" + s.getLocalPort());
        }
        assertFalse(login("Tuner", "secret").has("value"));
        // EBOX getChannels with a made-up token and the base still pointing at the closed port
        // completes with success true.
        assertTrue(h.call("EBOX", "getChannels", new JSONObject().put("token", "t").put("deviceId", "box-1")).getBoolean("success"));
    }
}
