package com.tv.player;

import static org.robolectric.Shadows.shadowOf;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowVpnService;

/**
 * The start command (see README): starts the app as Android does (MainActivity created, started and
 * resumed, then the services it asks for), reads plugin calls, one JSON message a line
 * ({"pluginId","methodName","options"}), from the file named by -Dcalls (or stdin when absent or "-"),
 * as they come (the start command hands stdin over through a named pipe), posts each to the bridge as
 * the web UI does and prints every message the bridge sends back, answers and events, one a line as
 * they come. A call holds the next line until its answer comes or -Dwait
 * milliseconds pass (30000); an addListener holds nothing. At the end of the input the app runs on until
 * the calls still open (listeners stay open) have answered or -Dlinger milliseconds pass (the wait).
 * Not a test: surefire runs it only when asked for by name (-Dtest=AppRunner).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowServiceWorkerController.class, ShadowRealTimeAudioTrack.class})
public class AppRunner {

    @Test
    public void run() throws Exception {
        String calls = System.getProperty("calls", "-");
        long wait = Long.getLong("wait", 30000);
        long linger = Long.getLong("linger", wait);
        // Android's and the user's part on a device: the clock runs (and sound plays with it), external
        // storage is there, and the user has accepted the VPN consent
        BridgeHarness.runClock();
        ShadowEnvironment.addExternalDir("emulated/0");
        ShadowVpnService.setPrepareResult(null);
        // the device's storage root (recordings, downloads, timeshift, catch-up): the app looks for it under
        // /storage/emulated/0, which this machine lacks, so the app's setting names a folder of this machine
        String storage = Files.createTempDirectory("tv-player-storage").toString();
        System.err.println("storage root: " + storage);
        Thread setting = new Thread(() -> playlist.SettingStore.getInstance(RuntimeEnvironment.getApplication())
                .putSetting("RECORDING_STORAGE_PATH", storage)); // the app's database refuses the main thread
        setting.start();
        setting.join();
        BridgeHarness app = BridgeHarness.startMain();
        Set<String> open = new LinkedHashSet<>();
        String holding = null;
        long until = 0;
        int printed = 0;
        // lines are read as they come (stdin is a pipe), while the app runs on
        LinkedBlockingQueue<String> lines = new LinkedBlockingQueue<>();
        AtomicBoolean inputEnded = new AtomicBoolean();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = "-".equals(calls)
                    ? new BufferedReader(new InputStreamReader(System.in))
                    : Files.newBufferedReader(Paths.get(calls))) {
                for (String line; (line = in.readLine()) != null; ) {
                    lines.add(line);
                }
            } catch (java.io.IOException e) {
                System.err.println("cannot read " + calls + ": " + e.getMessage());
            }
            inputEnded.set(true);
        });
        reader.setDaemon(true);
        reader.start();
        boolean ended = false;
        while (!ended || !open.isEmpty() && System.currentTimeMillis() < until) {
            app.pump();
            // the user comes back from a screen the app opened for a result (the overlay settings screen)
            org.robolectric.shadows.ShadowActivity.IntentForResult screen = shadowOf(app.activity()).getNextStartedActivityForResult();
            if (screen != null) {
                shadowOf(app.activity()).receiveResult(screen.intent, android.app.Activity.RESULT_CANCELED, null);
            }
            for (; printed < app.sent.size(); printed++) {
                JSONObject message = app.sent.get(printed);
                if (!message.optBoolean("save")) {
                    open.remove(message.optString("callbackId"));
                }
                System.out.println(message);
                System.out.flush();
            }
            if (ended || holding != null && open.contains(holding) && System.currentTimeMillis() < until) {
                continue;
            }
            holding = null;
            String line = lines.poll();
            if (line == null) {
                if (inputEnded.get() && lines.isEmpty()) {
                    ended = true;
                    until = System.currentTimeMillis() + linger;
                }
                continue;
            }
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            try {
                JSONObject msg = new JSONObject(line);
                String callbackId = app.post(msg.getString("pluginId"), msg.getString("methodName"),
                        msg.optJSONObject("options"));
                open.add(callbackId);
                if (!"addListener".equals(msg.getString("methodName"))) {
                    holding = callbackId;
                    until = System.currentTimeMillis() + wait;
                }
            } catch (Exception e) {
                System.out.println(new JSONObject().put("success", false).put("error", String.valueOf(e.getMessage())));
            }
        }
    }
}
