/*
 * Manages the app's single WireGuard tunnel through the shared BackendHolder. connect builds a
 * Config from a ServerInfo and raises the tunnel, then saves the server as JSON under
 * LAST_VPN_INFO and sets VPN_ENABLED to "1". disconnect lowers the tunnel and sets the flag to
 * "0", and refreshVpnState reads both settings back to raise the tunnel again. Relay handling is
 * separate: fetchRelays downloads and checks the list, and parseRelays reads the copy cached under
 * CACHED_RELAYS into LatencyProbe entries. setContext or refreshVpnState must run before the
 * methods that use appContext.
 */
package helpers;

import android.content.Context;
import android.util.Log;

import com.getcapacitor.JSObject;
import com.getcapacitor.PluginCall;
import com.wireguard.android.backend.GoBackend;
import com.wireguard.android.backend.Tunnel;
import com.wireguard.config.Config;
import com.wireguard.config.InetNetwork;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.vpn.BackendHolder;
import app.vpn.LatencyProbe;
import app.vpn.ServerInfo;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import playlist.SettingStore;

/**
 * The WireGuard VPN: brings the app's tunnel up from a ServerInfo (keeping it in config LAST_VPN_INFO,
 * VPN_ENABLED), takes it down, restores it when it should be up, and fetches and parses the relay list
 * (regions with "meta" and "wg" servers, each {ip, cn}).
 */
public class VpnManager {
    private static final String TAG = "VpnManager";
    /** Relay list; config VPN_RELAYS_URL points it elsewhere (tests and runs: this machine). */
    public static final String DEFAULT_RELAYS_URL = "https://serverlist.piaservers.net/vpninfo/servers/v6";

    /**
     * Shared by every static method that reads or writes settings through appContext; it stays
     * null until setContext runs.
     */
    private static Context appContext;

    public static void setContext(Context context) {
        // Keeps the application context rather than the caller's, so holding it in a static field
        // does not keep an activity alive.
        appContext = context.getApplicationContext();
    }

    /** The backend the launcher activity created. */
    private static GoBackend backend() {
        return BackendHolder.getInstance().getBackend();
    }

    /** The relay list as the server sends it (the JSON part), or null when it cannot be had. */
    public static String fetchRelays() {
        // A VPN_RELAYS_URL setting takes precedence over the default address.
        String url = SettingStore.getInstance(appContext).getValue("VPN_RELAYS_URL", DEFAULT_RELAYS_URL);
        // A new client is built for each fetch, and its 30-second limit covers the whole call,
        // including reading the body.
        OkHttpClient client = new OkHttpClient.Builder().callTimeout(30, TimeUnit.SECONDS).build();
        Request request = new Request.Builder().url(url).build();
        try (Response response = client.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                return null;
            }
            String body = response.body().string().trim();
            // the list may be followed by a signature after a blank line
            int end = body.indexOf("\n\n");
            // Example: a body "{...}\n\nSIG" keeps only "{...}", while a body with no blank line
            // is kept whole. Trimming first stops leading blank lines from producing an empty
            // result.
            String json = end < 0 ? body : body.substring(0, end);
            // Parsed only to check that the text is a JSON object. A malformed list throws here,
            // is logged and yields null, so a caller never receives text that cannot be parsed.
            new JSONObject(json);
            return json;
        } catch (Exception e) {
            Log.e(TAG, "fetchRelays: " + e);
            return null;
        }
    }

    public static String loadCachedRelays(Context context) {
        return SettingStore.getInstance(context).getValue("CACHED_RELAYS", null);
    }

    /** The WireGuard relays of the cached list; mode, when given, keeps the regions of that country. */
    public static List<LatencyProbe> parseRelays(String mode) {
        List<LatencyProbe> relays = new ArrayList<>();
        // Reads only the cached copy and never fetches, so the list stays empty until something
        // has been stored under CACHED_RELAYS.
        String cached = loadCachedRelays(appContext);
        if (cached == null) {
            return relays;
        }
        try {
            JSONArray regions = new JSONObject(cached).optJSONArray("regions");
            // A missing "regions" array ends the loop at once, which gives an empty list.
            for (int i = 0; regions != null && i < regions.length(); i++) {
                JSONObject region = regions.getJSONObject(i);
                String country = region.optString("country");
                // The comparison ignores case: a mode of "us" keeps regions whose country is "US",
                // and a null mode keeps every region.
                if (mode != null && !mode.equalsIgnoreCase(country)) {
                    continue;
                }
                JSONObject servers = region.optJSONObject("servers");
                if (servers == null) {
                    continue;
                }
                JSONArray meta = servers.optJSONArray("meta");
                // Each WireGuard server of a region is paired with the region's first meta server.
                // If a region has no meta server, the empty object makes that ip and cn come out
                // null.
                JSONObject firstMeta = meta != null && meta.length() > 0 ? meta.getJSONObject(0) : new JSONObject();
                JSONArray wg = servers.optJSONArray("wg");
                for (int j = 0; wg != null && j < wg.length(); j++) {
                    JSONObject server = wg.getJSONObject(j);
                    // One probe per wg entry, so a region with three wg servers yields three
                    // probes that share the same meta values.
                    relays.add(new LatencyProbe(region.optString("name"), country,
                            firstMeta.optString("ip", null), firstMeta.optString("cn", null),
                            server.optString("ip"), server.optString("cn")));
                }
            }
        } catch (Exception e) {
            // A JSON error stops parsing, but the probes gathered before the error are still
            // returned.
            Log.e(TAG, "parseRelays: " + e);
        }
        return relays;
    }

    private static Config buildConfig(ServerInfo srv) {
        Config.Interface.Builder iface = new Config.Interface.Builder().parsePrivateKey(srv.privateKey)
                .addAddresses(srv.addresses)
                .addDnsServer(srv.dnsServer);
        // Only a non-null list restricts the tunnel to those applications; a null list adds no
        // application filter.
        if (srv.allowedApps != null) {
            iface.includeApplications(srv.allowedApps);
        }
        Config.Peer peer = new Config.Peer.Builder()
                .parsePublicKey(srv.publicKey)
                .addAllowedIps(srv.allowedIps)
                .parseEndpoint(srv.endpoint)
                .build();
        return new Config.Builder().setInterface(iface.build()).addPeer(peer).build();
    }

    private static JSONArray toArray(Collection<?> items) {
        JSONArray arr = new JSONArray();
        for (Object o : items) {
            // Each item is stored in its string form, which fromJson reads back with
            // InetNetwork.parse for addresses and allowed IPs.
            arr.put(o.toString());
        }
        return arr;
    }

    private static String toJson(ServerInfo srv) throws Exception {
        // fromJson must mirror this key mapping: privateKey as "name", publicKey as "label",
        // dnsServer as "host", endpoint as "region", addresses as "items", allowedIps as "entries"
        // and allowedApps as "tags". A null dnsServer drops the "host" key, and a null app list is
        // written as JSON null.
        return new JSONObject()
                .put("name", srv.privateKey).put("label", srv.publicKey).put("host", srv.dnsServer).put("region", srv.endpoint)
                .put("items", toArray(srv.addresses)).put("entries", toArray(srv.allowedIps))
                .put("tags", srv.allowedApps == null ? JSONObject.NULL : toArray(srv.allowedApps))
                .toString();
    }

    private static ServerInfo fromJson(String json) throws Exception {
        JSONObject o = new JSONObject(json);
        ServerInfo srv = new ServerInfo();
        srv.privateKey = o.getString("name");
        srv.publicKey = o.getString("label");
        // "host" may be absent, so it is read optionally and a missing key gives null.
        srv.dnsServer = o.optString("host", null);
        srv.endpoint = o.getString("region");
        srv.addresses = new ArrayList<>();
        JSONArray items = o.getJSONArray("items");
        for (int i = 0; i < items.length(); i++) {
            srv.addresses.add(InetNetwork.parse(items.getString(i)));
        }
        JSONArray entries = o.getJSONArray("entries");
        for (int i = 0; i < entries.length(); i++) {
            srv.allowedIps.add(InetNetwork.parse(entries.getString(i)));
        }
        JSONArray tags = o.optJSONArray("tags");
        // The JSON null that toJson writes for a null app list comes back from optJSONArray as
        // null, which restores allowedApps to null.
        if (tags == null) {
            srv.allowedApps = null;
        } else {
            for (int i = 0; i < tags.length(); i++) {
                srv.allowedApps.add(tags.getString(i));
            }
        }
        // Every server read back is marked enabled.
        srv.enabled = true;
        return srv;
    }

    /** Brings the tunnel up with the server's configuration and keeps it as the one to restore; call may be null. */
    public static void connect(PluginCall call, ServerInfo srv) {
        try {
            // The tunnel is raised before anything is saved, so a failing setState leaves
            // LAST_VPN_INFO and VPN_ENABLED as they were. If saving fails afterwards, the tunnel
            // is already up and the call is still rejected.
            backend().setState(BackendHolder.getInstance().getTunnel(), Tunnel.State.UP, buildConfig(srv));
            SettingStore.getInstance(appContext).putSetting("LAST_VPN_INFO", toJson(srv));
            SettingStore.getInstance(appContext).putSetting("VPN_ENABLED", "1");
            // refreshVpnState passes a null call, so its success or failure shows only in the log.
            if (call != null) {
                JSObject result = new JSObject();
                result.put("value", true);
                call.resolve(result);
            }
        } catch (Exception e) {
            Log.e(TAG, "connect: " + e);
            if (call != null) {
                // String.valueOf turns a null exception message into the text "null" rather than
                // passing null to reject.
                call.reject(String.valueOf(e.getMessage()));
            }
        }
    }

    public static void disconnect(PluginCall call) {
        try {
            // Only the flag changes and LAST_VPN_INFO stays saved; the "0" flag is what stops
            // refreshVpnState from raising the tunnel again.
            backend().setState(BackendHolder.getInstance().getTunnel(), Tunnel.State.DOWN, null);
            SettingStore.getInstance(appContext).putSetting("VPN_ENABLED", "0");
            JSObject result = new JSObject();
            result.put("value", true);
            // The call is used without a null check, so disconnect needs a real call.
            call.resolve(result);
        } catch (Exception e) {
            call.reject(String.valueOf(e.getMessage()));
        }
    }

    /** True while the app's tunnel is up. */
    public static Object getVpnStatus() {
        // Only UP counts, so every other tunnel state reads as false.
        return backend().getState(BackendHolder.getInstance().getTunnel()) == Tunnel.State.UP;
    }

    /** Brings the tunnel back up from LAST_VPN_INFO when VPN_ENABLED is "1" and it is down. */
    public static void refreshVpnState(Context context) {
        // The context is set first because connect saves settings through appContext.
        setContext(context);
        String last = SettingStore.getInstance(context).getValue("LAST_VPN_INFO", null);
        // Returns early in three cases: the flag is not "1", nothing is saved, or the tunnel is
        // already up. For example, VPN_ENABLED "1" with a saved server and a DOWN tunnel goes on
        // to connect.
        if (!"1".equals(SettingStore.getInstance(context).getValue("VPN_ENABLED", null)) || last == null || Boolean.TRUE.equals(getVpnStatus())) {
            return;
        }
        try {
            // If fromJson cannot read the saved value, the error is logged and the tunnel stays
            // down.
            connect(null, fromJson(last));
        } catch (Exception e) {
            Log.e(TAG, "refreshVpnState: " + e);
        }
    }
}
