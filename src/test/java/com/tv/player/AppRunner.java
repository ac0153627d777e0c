package com.tv.player;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Paths;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The start command (see README): starts the app as Android does (MainActivity created, started and
 * resumed, then the services it asks for), reads plugin calls, one JSON message a line
 * ({"pluginId","methodName","options"}), from the file named by -Dcalls (or stdin when absent or "-"),
 * posts each to the bridge as the web UI does and prints each answer the bridge sends back, one a line.
 * Not a test: surefire runs it only when asked for by name (-Dtest=AppRunner).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowServiceWorkerController.class)
public class AppRunner {

    @Test
    public void run() throws Exception {
        String calls = System.getProperty("calls", "-");
        BridgeHarness app = BridgeHarness.startMain();
        try (BufferedReader in = "-".equals(calls)
                ? new BufferedReader(new InputStreamReader(System.in))
                : Files.newBufferedReader(Paths.get(calls))) {
            String line;
            while ((line = in.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                String answer;
                try {
                    JSONObject msg = new JSONObject(line);
                    answer = app.call(msg.getString("pluginId"), msg.getString("methodName"),
                            msg.optJSONObject("options")).toString();
                } catch (Throwable e) {
                    answer = new JSONObject().put("success", false).put("error", String.valueOf(e.getMessage())).toString();
                }
                System.out.println(answer);
                System.out.flush();
            }
        }
    }
}
