/*
 * Robolectric tests that drive RTCPlugin through BridgeHarness against a local RtcServer loaded
 * from a JSON stub. The rtc.scheme and rtc.master system properties point the plugin at the stub
 * over http; they are set before the harness starts and cleared after it stops. The tests cover
 * the master lookup, device registration, the channel lineup, and live and catch-up links. They
 * also cover an email the stub refuses and a provider address with nothing listening.
 */
package com.tv.player.providers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tv.player.BridgeHarness;
import com.tv.player.ShadowServiceWorkerController;
import com.tv.player.rtc.RTCPlugin;

import java.net.ServerSocket;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import providers.RtcServer;
import providers.StubServer;

/** RTC plugin calls through the bridge against the BpiAppServer stand-in (settings point it here). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowServiceWorkerController.class)
public class RtcPluginTest {

    private RtcServer server;
    private BridgeHarness h;

    @Before
    public void start() throws Exception {
        // Port 0 lets the stub take a free port, which host() then reports.
        server = new RtcServer(StubServer.load("stubs/providers/data/rtc.json"), 0);
        System.setProperty("rtc.scheme", "http");
        System.setProperty("rtc.master", server.host());
        // Started only after both properties are set.
        h = BridgeHarness.start(RTCPlugin.class);
    }

    @After
    public void stop() {
        h.stop();
        server.close();
        // Cleared so that later tests in the same JVM do not inherit the stub's address.
        System.clearProperty("rtc.scheme");
        System.clearProperty("rtc.master");
    }

    /**
     * Registers a device with the stub's host as the provider and returns the value object of the
     * resolved call.
     */
    private JSONObject register(String email) throws Exception {
        return h.resolve("RTC", "registerDevice", new JSONObject().put("providerUrl", server.host())
                .put("providerId", "P100").put("deviceName", "Living room").put("email", email)).getJSONObject("value");
    }

    /**
     * Copies the three device ids from a registration answer; optString gives an empty string for
     * a missing id, which is what happens after a refused registration.
     */
    private JSONObject device(JSONObject ids, String providerUrl) throws Exception {
        return new JSONObject().put("providerUrl", providerUrl).put("appDeviceId1", ids.optString("appDeviceId1"))
                .put("appDeviceId2", ids.optString("appDeviceId2")).put("appDeviceId3", ids.optString("appDeviceId3"));
    }

    @Test
    public void registeredDeviceGetsLineupAndLinks() throws Exception {
        JSONObject master = h.resolve("RTC", "getMasterProviderDetails", new JSONObject()
                .put("providerId", "P100").put("deviceName", "Living room").put("email", "viewer@example.org")).getJSONObject("value");
        assertTrue(master.getBoolean("success"));
        String providerUrl = master.getString("providerUrl");

        JSONObject ids = register("viewer@example.org");
        assertTrue(ids.getBoolean("success"));
        assertEquals(36, ids.getString("appDeviceId3").length());

        JSONArray lineup = h.resolve("RTC", "getChannels", device(ids, providerUrl)).getJSONArray("value");
        assertEquals(2, lineup.length());
        assertEquals("5001", lineup.getJSONObject(0).getString("id"));
        assertEquals("RTC1", lineup.getJSONObject(0).getString("name"));
        assertEquals("http://127.0.0.1/rtc1.png", lineup.getJSONObject(0).getString("logo"));
        assertFalse(lineup.getJSONObject(1).has("logo"));

        // The live and catch-up links are built for channel 5001, and the catch-up call adds
        // programId 77, which comes back as the program query parameter.
        JSONObject live = h.resolve("RTC", "getLiveLink", device(ids, providerUrl).put("channelId", "5001")).getJSONObject("value");
        assertEquals("http://127.0.0.1/hls/5001/master.m3u8", live.getString("url"));
        JSONObject catchup = h.resolve("RTC", "getCatchupLink", device(ids, providerUrl).put("channelId", "5001").put("programId", "77"))
                .getJSONObject("value");
        assertEquals("http://127.0.0.1/catchup/5001/master.m3u8?program=77", catchup.getString("url"));
    }

    @Test
    public void refusedRegistrationAndUnknownDevice() throws Exception {
        JSONObject refused = register("stranger@example.org");
        assertFalse(refused.getBoolean("success"));
        assertFalse(refused.has("appDeviceId1"));
        // With the empty ids of the refused registration, the link answer has success false and
        // the lineup is an empty array rather than a failed call.
        JSONObject live = h.resolve("RTC", "getLiveLink", device(refused, server.host()).put("channelId", "5001")).getJSONObject("value");
        assertFalse(live.getBoolean("success"));
        assertEquals(0, h.resolve("RTC", "getChannels", device(refused, server.host())).getJSONArray("value").length());
    }

    @Test
    public void serverDownStillAnswers() throws Exception {
        String down;
        // Binding port 0 and closing the socket at once leaves a port with nothing listening, so
        // connections to it are refused.
        try (ServerSocket s = new ServerSocket(0)) {
            down = "127.0.0.1:" + s.getLocalPort();
        }
        JSONObject ids = new JSONObject().put("appDeviceId1", "a").put("appDeviceId2", "b").put("appDeviceId3", "c");
        // h.call's answer for these two methods has success false, while getLiveLink below still
        // resolves with a value whose own success is false.
        assertFalse(h.call("RTC", "getChannels", device(ids, down)).getBoolean("success"));
        assertFalse(h.call("RTC", "registerDevice", new JSONObject().put("providerUrl", down)).getBoolean("success"));
        JSONObject live = h.resolve("RTC", "getLiveLink", device(ids, down).put("channelId", "5001")).getJSONObject("value");
        assertFalse(live.getBoolean("success"));
    }
}
