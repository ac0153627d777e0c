package auth;

import com.getcapacitor.JSArray;

import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Client for the EBOX / Tuner account API (one provider API under the two plugin names, which call
 * it method for method).
 *
 * POST {base}/api/login with a JSON {username, password, deviceId} answers {token}; GET
 * {base}/api/channels with "Authorization: Bearer token" and "X-Device-Id" answers the channel array.
 * Any failure (refused login, bad token, server down) answers null, so the plugin call still resolves.
 */
public class TunerAuth {

    /** Default API base; a placeholder host. */
    public static final String DEFAULT_BASE = "https://api.tuner.example";

    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();

    /** The one place the setting is read: system property tuner.base (e.g. http://127.0.0.1:port). */
    static String base() {
        return System.getProperty("tuner.base", DEFAULT_BASE);
    }

    /** The session token for an account on a device, or null when refused or unreachable. */
    public static String login(String username, String password, String deviceId) {
        try {
            JSONObject body = new JSONObject()
                    .put("username", username)
                    .put("password", password)
                    .put("deviceId", deviceId);
            Request request = new Request.Builder()
                    .url(base() + "/api/login")
                    .post(RequestBody.create(body.toString(), JSON))
                    .build();
            try (Response response = client.newCall(request).execute()) {
                if (!response.isSuccessful()) {
                    return null;
                }
                return new JSONObject(response.body().string()).optString("token", null);
            }
        } catch (Exception e) {
            return null;
        }
    }

    /** The channels a token gives on a device (a JSArray), or null when refused or unreachable. */
    public static Object fetchChannels(String token, String deviceId) {
        try {
            Request request = new Request.Builder()
                    .url(base() + "/api/channels")
                    .header("Authorization", "Bearer " + token)
                    .header("X-Device-Id", deviceId == null ? "" : deviceId)
                    .build();
            try (Response response = client.newCall(request).execute()) {
                if (!response.isSuccessful()) {
                    return null;
                }
                return new JSArray(response.body().string());
            }
        } catch (Exception e) {
            return null;
        }
    }
}
