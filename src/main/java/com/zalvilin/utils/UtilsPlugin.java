/*
 * Bridges JavaScript calls from the Capacitor "Utils" plugin to device services: relay selection
 * and VPN setup through VpnManager, shell commands through ShellExecutor, playlist export, backup
 * and restore through the playlist stores, and network checks over OkHttp. Many public
 * @PluginMethod entry points start a fresh thread that calls a private worker, and each worker
 * ends by resolving the same PluginCall with a JSObject whose "value" carries the result. VPN
 * connection takes two steps: connectVPN asks for consent, vpnResult collects the call's
 * parameters, and startVpnTunnel builds a ServerInfo for VpnManager.connect. Refresh-rate changes
 * are not resolved here but posted on the shared EventBus.
 */
package com.zalvilin.utils;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.VpnService;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;

import androidx.activity.result.ActivityResult;
import androidx.core.content.ContextCompat;

import com.google.common.eventbus.EventBus;

import com.wireguard.config.InetNetwork;

import com.getcapacitor.JSArray;
import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.jakewharton.processphoenix.ProcessPhoenix;
import com.zalvilin.databasemanager.TVDatabase;
import com.zalvilin.recordingmanager.RecordingService;

import okhttp3.RequestBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.MediaType;

import util.ByteArrayUtils;
import common.Cipher;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.stream.Collectors;

import logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

import com.getcapacitor.annotation.CapacitorPlugin;
import com.getcapacitor.annotation.ActivityCallback;

import app.data.model.KeyValue;
import app.data.model.LatencyRecord;

import playlist.CategoryStore;
import playlist.ChannelLinkStore;
import playlist.EpgStore;
import playlist.FavouriteStore;
import playlist.PlaylistJsonBuilder;
import playlist.PlaylistLoader;
import playlist.SettingStore;
import helpers.VpnManager;
import request.ResolutionRequest;
import device.ShellExecutor;
import device.VideoInfo;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import com.google.gson.JsonArray;
import com.google.gson.JsonPrimitive;

import app.vpn.LatencyProbe;
import app.vpn.ServerInfo;

import bus.EventBusHolder;

@CapacitorPlugin(name = "Utils")
public class UtilsPlugin extends Plugin {
    /**
     * One EventBus shared through EventBusHolder; changeRefreshRate posts ResolutionRequest events
     * on it, carrying the PluginCall along with the rate and scan mode.
     */
    public static EventBus dispatcher = EventBusHolder.getInstance();

    public UtilsPlugin() {
        // Registers this instance as a subscriber on the same bus that dispatcher holds.
        EventBusHolder.getInstance().register(this);
    }

    private void measureRelay(LatencyProbe proxy, HashMap<String, LatencyRecord> cache) {
        // The probe updates its own latency, given the map of stored records keyed "host-region";
        // several pool threads call this at once with the same map.
        proxy.updateLatency(getContext(), cache);
    }

    private static boolean isFastRelay(LatencyProbe v) {
        // A relay counts as fast only with a measured latency of at most 40, so 40 passes and 41
        // does not; a null latency never qualifies.
        return v.getLatency() != null && v.getLatency() <= 40;
    }

    /**
     * Measures every candidate relay in parallel, then picks at random among the fast ones, or
     * among the ten lowest latencies when none is fast.
     */
    private void findFastestRelay(PluginCall call) {
        JSObject response = new JSObject();

        // The part after the first underscore filters the relays: "AUTOMATIC" has no underscore,
        // so mode is null, while "X_EU" gives "EU"; anything after a second underscore is dropped.
        String modeRaw = call.getString("mode", "AUTOMATIC");
        String[] splitModeRaw = modeRaw.split("_");
        String mode = splitModeRaw.length > 1 ? splitModeRaw[1] : null;

        List<LatencyProbe> proxies = VpnManager.parseRelays(mode);
        HashMap<String, LatencyRecord> cache = new HashMap<>();
        for (LatencyRecord r : TVDatabase.getDatabase(getContext()).getSeriesFavoriteDao().getAll()) {
            // Keys join host and region, e.g. host "a" in region "eu" becomes "a-eu"; a later
            // record with the same key replaces the earlier one.
            cache.put(r.getHost() + "-" + r.getRegion(), r);
        }

        // One worker per available processor; tasks beyond that wait in the pool's queue.
        ExecutorService executor = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors());

        List<Future<?>> futures = new ArrayList<>();
        for (LatencyProbe proxy : proxies) {
            futures.add(executor.submit(() -> {
                measureRelay(proxy, cache);
            }));
        }

        //wait all tasks to finish
        for (Future<?> f : futures) {
            try {
                // get blocks until the task is done; a failed measurement is only printed, and
                // that relay keeps whatever latency it had, possibly null.
                f.get();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        // Called after every future has completed, so it only releases idle threads.
        executor.shutdown();

        boolean isRecommended = false;

        List<LatencyProbe> fastRelays = proxies.stream().filter(UtilsPlugin::isFastRelay).collect(Collectors.toList());

        // If any relay is fast, only fast ones remain candidates, and every one of them is
        // eligible, not just the lowest.
        if (fastRelays.size() > 0) {
            proxies = fastRelays;
            isRecommended = true;
        }

        // Ascending latency with unmeasured relays last, so the ten-lowest cut below takes
        // measured relays before any null.
        proxies.sort(Comparator.comparing(LatencyProbe::getLatency, Comparator.nullsLast(Comparator.naturalOrder())));

        List<LatencyProbe> myBestProxy = proxies;

        // without fast relays, pick among the ten lowest latencies
        if (!isRecommended) {
            // Example: with eleven relays of which one is unmeasured, the null is the one left
            // out; nulls enter the pick only when fewer than ten relays were measured.
            List<LatencyProbe> firstTenResult = proxies.subList(0, Math.min(10, proxies.size()));
            myBestProxy = firstTenResult;
        }

        // Uniform random pick: with fast relays at 25 and 38, each is returned half the time.
        LatencyProbe myChoose = myBestProxy.get(new Random().nextInt(myBestProxy.size()));
        response.put("value", myChoose.toJsonObject());
        call.resolve(response);
    }

    private void restorePlaylistFromUrlInternal(PluginCall call) {
        String url = call.getString("url");
        // Resolves with whatever JSObject PlaylistLoader returns for the given url.
        JSObject result = PlaylistLoader.fetchPlaylist(getContext(), url);
        call.resolve(result);
    }
    /**
     * Reports MAC, serial number, model and brand; MAC and serial come from the stored "MAC" and
     * "SERIAL_NO" entries when both exist, otherwise from system properties read through the
     * shell.
     */
    private void collectDeviceInfo(PluginCall call) {
        JSObject response = new JSObject();
        TVDatabase db = TVDatabase.getDatabase(getContext());
        KeyValue macAddress = db.getWatchHistoryDao().findByName("MAC");
        KeyValue serialNumber = db.getWatchHistoryDao().findByName("SERIAL_NO");

        String mac = null;
        String sn = null;

        // Both keys must be stored to skip the shell; if only one exists, both are read again but
        // only the missing one is written.
        if (macAddress != null && serialNumber != null) {
        mac = macAddress.getValue();
        sn = serialNumber.getValue();
        } else {
            // Each getprop output is split into lines and its first line taken; the alternate
            // properties are read up front but used only in the else branches.
            String[] macAddresses = ShellExecutor.get(getContext()).run("getprop ro.boot.mac").split("\n");
            String[] altMacAddresses = ShellExecutor.get(getContext()).run("getprop sys.diagmvt.mac").split("\n");
            String[] deviceSerialNumbers = ShellExecutor.get(getContext()).run("getprop ro.serialno").split("\n");
            String[] altSerialNumbers = ShellExecutor.get(getContext()).run("getprop ro.boot.serialno").split("\n");

            if (macAddresses.length > 0){
                mac = macAddresses[0];
            }
            else{
                if (altMacAddresses.length > 0)
                    mac = altMacAddresses[0];
            }
            if (deviceSerialNumbers.length > 0){
                sn = deviceSerialNumbers[0];
            }
            else {
                if (altSerialNumbers.length > 0)
                    sn = altSerialNumbers[0];
            }

            // Storing the values now lets later calls take the database path instead of the shell.
            if (macAddress == null) {
                db.getWatchHistoryDao().insert(new KeyValue("MAC", mac));
            }
            if (serialNumber == null) {
                db.getWatchHistoryDao().insert(new KeyValue("SERIAL_NO", sn));
            }

        }

        response.put("mac", mac);
        response.put("serialNo", sn);
        // Model and brand come straight from android.os.Build, never from storage.
        response.put("model", Build.MODEL);
        response.put("brand", Build.BRAND);
        call.resolve(response);

    }

    private void requestAdbPermission(PluginCall call) {
        JSObject response = new JSObject();
        // Runs "date" only to invoke the shell channel; its output is ignored and true is
        // resolved.
        ShellExecutor.get(getContext()).run("date");
        response.put("value", true);
        call.resolve(response);
    }

    private void applyPrivateDnsOff(PluginCall call) {
        JSObject result = new JSObject();

        // Turns Private DNS off globally through the settings command and resolves true without
        // checking the command's output.
        ShellExecutor.get(getContext()).run("settings put global private_dns_mode off");
        result.put("value", true);
        call.resolve(result);
    }

    private void applyPrivateDnsHostname(PluginCall call) {
        JSObject result = new JSObject();
        String dnsHostname = call.getString("url");
        // only plain host names may reach the shell command
        if (dnsHostname != null && !dnsHostname.matches("[A-Za-z0-9.-]+")) {
            // A name containing a space or a semicolon, for example, resolves false before either
            // settings command runs.
            result.put("value", false);
            call.resolve(result);
            return;
        }
        // Hostname mode is set first, then the specifier that mode uses.
        ShellExecutor.get(getContext()).run("settings put global private_dns_mode hostname");
        ShellExecutor.get(getContext()).run("settings put global private_dns_specifier " + dnsHostname);
        result.put("value", true);
        call.resolve(result);
    }

    /**
     * Writes the playlist built by PlaylistJsonBuilder as indented JSON into the recordings
     * folder, named export_<name>_<unix seconds>.json, and resolves with that path, or null on
     * failure.
     */
    private void writePlaylistExport(Integer playlistId, PluginCall call) {


        JSObject export = PlaylistJsonBuilder.buildPlaylist(getContext(), playlistId);

        String storagePath = RecordingService.getRecordingStoragePath(getContext());
        String filename = storagePath
                + "/export_" + export.getString("name") + "_" + (System.currentTimeMillis() / 1000) + ".json";

        JSObject result = new JSObject();
        try {
            // Both paths are made canonical so ".." and links are resolved before comparing; a
            // playlist name such as "../x" would land outside the folder and is rejected.
            File baseDir = new File(storagePath + "/").getCanonicalFile();
            File target = new File(filename).getCanonicalFile();
            if (!target.toPath().startsWith(baseDir.toPath())) {
                throw new IOException("Export path is outside the recordings folder: " + filename);
            }
            FileWriter writer = new FileWriter(filename);
            // Closing bw flushes it and closes the underlying FileWriter.
            BufferedWriter bw = new BufferedWriter(writer);
            // toString(2) indents nested JSON by two spaces.
            bw.write(export.toString(2));
            bw.close();
            result.put("value", filename);
        } catch (Exception e) {

            // Errors are logged with message and full trace, and the caller receives value null
            // instead of a rejection.
            Logger.error("UtilsPlugin", e.getMessage());
            Logger.error("UtilsPlugin", ByteArrayUtils.stackTraceToString(e));

            e.printStackTrace();
            result.put("value", null);
        }
        call.resolve(result);
    }

    private void listInstalledApps(PluginCall call) {
        JSObject response = new JSObject();
        // Lists every installed application as packageName plus its visible label, in the order
        // PackageManager returns them.
        List<ApplicationInfo> installedApplications = getContext().getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);
        JSONArray array = new JSArray();
        for (ApplicationInfo ai : installedApplications) {
            JSObject item = new JSObject();
            item.put("packageName", ai.packageName);
            item.put("name", getContext().getPackageManager().getApplicationLabel(ai));
            array.put(item);
        }
        response.put("value", array);
        call.resolve(response);
    }

    @ActivityCallback
    private void vpnResult(PluginCall call, ActivityResult result) {
        // Runs after the VPN consent screen, or directly from connectVPN when consent is already
        // held, in which case result is null; the result itself is not inspected.
        if (call == null) {
            return;
        }

        // Tunnel parameters are read from the original call, since the activity result carries
        // none.
        String publicKey = call.getString("publicKey");
        String privateKey = call.getString("privateKey");
        String ipv4 = call.getString("ipv4");
        String serverIp = call.getString("serverIp");
        int serverPort = call.getInt("serverPort");
        String dns = call.getString("dns");

        // the consent result arrives on the main thread, where the database may not be used
        new Thread(() -> startVpnTunnel(call, getContext(), publicKey, privateKey, ipv4, serverIp, serverPort, dns)).start();
    }

    /**
     * Builds a ServerInfo from the given keys and addresses plus the "VPN_ALLOWED_APPS" setting,
     * then hands it with the call to VpnManager.connect; it is public and static so it needs no
     * plugin instance.
     */
    public static void startVpnTunnel(PluginCall call, Context ctx, String publicKey, String privateKey, String ipv4, String serverIp, int serverPort, String dns) {
        Set<String> allowedApps = new HashSet<>();
        boolean allowAllApps = false;
        try {
            // The setting holds a JSON array of package names, e.g. ["ALL"] or ["a.b","c.d"]; a
            // missing value leaves the set empty, and a parse failure keeps only the names read
            // before it.
            KeyValue kv = SettingStore.getInstance(ctx).getSetting("VPN_ALLOWED_APPS");
            if (kv != null) {
                JsonArray arr = (JsonArray) new JsonParser().parse(kv.getValue());
                Iterator<JsonElement> it = arr.iterator();
                while (it.hasNext()) {
                    String packageName = ((JsonPrimitive) it.next()).getAsString();
                    // "ALL" anywhere in the array sets the flag, and the other names then go
                    // unused because allowedApps becomes null below.
                    if (packageName.equals("ALL")) {
                        allowAllApps = true;
                    }
                    allowedApps.add(packageName);
                }
            }
        } catch (Exception ex) {

        }
        ServerInfo srv = new ServerInfo();
        Set<InetNetwork> entries = new HashSet<>();
        Set<InetNetwork> items = new HashSet<>();
        try {
            items.add(InetNetwork.parse(ipv4));
            entries.add(InetNetwork.parse("0.0.0.0/0"));
        } catch (Exception e) {

        }

        srv.publicKey = publicKey;
        srv.privateKey = privateKey;
        srv.addresses = items;
        srv.dnsServer = dns;
        srv.allowedIps = entries;
        // Endpoint is written as "serverIp:serverPort".
        srv.endpoint = serverIp + ":" + serverPort;
        // When "ALL" was listed, null is stored instead of the collected set.
        srv.allowedApps = allowAllApps ? null : allowedApps;
        srv.enabled = true;

        VpnManager.connect(call, srv);
    }

    @PluginMethod
    public void askOverlayPermission(PluginCall call) {
        JSObject result = new JSObject();
        boolean isGranted = true;
        // The permission is checked only on Android 11 and above (SDK above Q); older versions
        // resolve true without asking.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            if (!Settings.canDrawOverlays(getContext())) {
                // The settings page opens for the fixed package name com.tv.player.
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:com.tv.player"));
                // answered by overlayResult once the user leaves the settings screen
                startActivityForResult(call, intent, "overlayResult");
                return;
            }
        }
        result.put("value", isGranted);
        call.resolve(result);
    }

    @ActivityCallback
    private void overlayResult(PluginCall call, ActivityResult activityResult) {
        JSObject result = new JSObject();
        // Rechecks canDrawOverlays instead of reading the activity result.
        result.put("value", Settings.canDrawOverlays(getContext()));
        call.resolve(result);
    }

    @PluginMethod
    public void backup(PluginCall call) {
        // Resolves on the calling thread with the export JSObject that PlaylistLoader.buildExport
        // returns.
        call.resolve(PlaylistLoader.buildExport(getContext()));
    }

    @PluginMethod
    public void changeRefreshRate(PluginCall call) {
        // The stream is probed with ffprobe on the calling thread; this method never resolves the
        // call itself, but passes it inside the posted ResolutionRequest.
        String url = call.getString("url");
        //probe the stream for its frame rate and scan mode
        VideoInfo videoInfo = VideoProbe.probeVideoInfo(url);
        dispatcher.post(new ResolutionRequest(call, videoInfo.getRate(), videoInfo.getMode()));
    }

    @PluginMethod
    public void connectVPN(PluginCall call) {
        // VpnService.prepare returns an intent only while the user has not yet consented to this
        // app's VPN; null means consent is held and the tunnel can start directly.
        Intent i = VpnService.prepare(getContext());
        if (i != null) {
            startActivityForResult(call, i, "vpnResult");
        } else {
            vpnResult(call, null);
        }
    }

    @PluginMethod
    public void disablePrivateDNS(PluginCall call) {
        new Thread(() -> applyPrivateDnsOff(call)).start();
    }

    @PluginMethod
    public void disconnectVPN(PluginCall call) {
        VpnManager.disconnect(call);
    }

    @PluginMethod
    public void enablePrivateDNS(PluginCall call) {
        new Thread(() -> applyPrivateDnsHostname(call)).start();
    }

    @PluginMethod
    public void exportPlaylistInfo(PluginCall call) {
        // playlistId is read before the thread starts; a missing value reaches writePlaylistExport
        // as null.
        Integer playlistId = call.getInt("playlistId");
        new Thread(() -> writePlaylistExport(playlistId, call)).start();
    }

    @PluginMethod
    public void getDeviceInfo(PluginCall call) {
        new Thread(() -> collectDeviceInfo(call)).start();
    }

    @PluginMethod
    public void getFastestVPN(PluginCall call) {
        new Thread(() -> findFastestRelay(call)).start();
    }

    @PluginMethod
    public void getInstalledApps(PluginCall call) {
        new Thread(() -> listInstalledApps(call)).start();
    }

    @PluginMethod
    public void getIpInfo(PluginCall call) {
        new Thread(() -> checkIpExposure(call)).start();
    }

    @PluginMethod
    public void getProp(PluginCall call) {
        new Thread(() -> readSystemProp(call)).start();
    }

    @PluginMethod
    public void getRelays(PluginCall call) {
        new Thread(() -> loadRelays(call)).start();
    }

    @PluginMethod
    public void grantAppOverlay(PluginCall call) {
        JSObject result = new JSObject();
        // Grants SYSTEM_ALERT_WINDOW to com.tv.player through appops on the calling thread and
        // reports true regardless of the command's output.
        ShellExecutor.get(getContext()).run("appops set com.tv.player SYSTEM_ALERT_WINDOW allow");
        result.put("value", true);
        call.resolve(result);
    }

    @PluginMethod
    public void grantInstallFromUnknownSource(PluginCall call) {
        JSObject result = new JSObject();
        // Grants install-from-unknown-sources to com.tv.player through pm grant; true is reported
        // whatever the shell prints.
        ShellExecutor.get(getContext()).run("pm grant com.tv.player android.permission.REQUEST_INSTALL_PACKAGES");
        result.put("value", true);
        call.resolve(result);
    }

    @PluginMethod
    public void grantManageExternalStorage(PluginCall call) {
        JSObject result = new JSObject();
        // Allows MANAGE_EXTERNAL_STORAGE through appops; true is reported whatever the shell
        // prints.
        ShellExecutor.get(getContext()).run("appops set --uid com.tv.player MANAGE_EXTERNAL_STORAGE allow");
        result.put("value", true);
        call.resolve(result);
    }

    @PluginMethod
    public void hasInternet(PluginCall call) {
        new Thread(() -> checkInternet(call)).start();
    }

    @PluginMethod
    public void isManagingAllFiles(PluginCall call) {
        JSObject result = new JSObject();

        // From Android 11, all-files access is its own special permission checked with
        // isExternalStorageManager; earlier versions count a granted WRITE_EXTERNAL_STORAGE
        // instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            result.put("value", Environment.isExternalStorageManager());
        } else {
            if (ContextCompat.checkSelfPermission(getContext(), WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                result.put("value", true);
            } else {
                result.put("value", false);
            }
        }
        call.resolve(result);
    }

    @PluginMethod
    public void isUSBDebuggingEnabled(PluginCall call) {
        JSObject result = new JSObject();
        // ADB_ENABLED reads 1 when USB debugging is on; an absent setting defaults to 0 and
        // reports false.
        result.put("value", Settings.Secure.getInt(getContext().getContentResolver(), Settings.Global.ADB_ENABLED, 0) == 1);
        call.resolve(result);
    }

    @PluginMethod
    public void log(PluginCall call) {
        new Thread(() -> logMessage(call)).start();
    }

    @PluginMethod
    public void resetRefreshRate(PluginCall call) {
        JSObject result = new JSObject();
        call.getString("url");
        // Deletes the peak refresh rate setting and sets the minimum refresh rate to 0, then
        // reports true.
        ShellExecutor.get(getContext()).run("settings delete system peak_refresh_rate");
        ShellExecutor.get(getContext()).run("settings put system min_refresh_rate 0");
        result.put("value", true);
        call.resolve(result);
    }

    @PluginMethod
    public void restart(PluginCall call) {
        JSObject result = new JSObject();
        // Schedules a full process restart through ProcessPhoenix, then resolves true.
        ProcessPhoenix.triggerRebirth(getContext());
        result.put("value", true);
        call.resolve(result);
    }

    @PluginMethod
    public void restore(PluginCall call) {
        new Thread(() -> restoreBackup(call)).start();
    }

    /** The inverse of backup: decrypts the data with the password backup gave, then puts its settings, categories, favourites and EPG sources back. */
    private void restoreBackup(PluginCall call) {
        JSObject result = new JSObject();
        try {
            // The key is "tvplayer-" followed by the user's password, e.g. password "abc" decrypts
            // with "tvplayer-abc".
            String json = new Cipher().decrypt(call.getString("data"), "tvplayer-" + call.getString("password"));
            JSONObject backup = new JSONObject(json);
            SettingStore settings = SettingStore.getInstance(getContext());
            // Required keys use getString, getInt or getBoolean, so a missing one throws and
            // resolves false; anything already written stays written, as no step is undone.
            settings.putSetting("PORTAL", backup.getString("portal"));
            settings.putSetting("MAC", backup.getString("mac"));
            // A missing privateDNS flag reads as false and is stored as "0".
            settings.putSetting("PRIVATE_DNS_ENABLED", backup.optBoolean("privateDNS") ? "1" : "0");
            JSONArray categories = backup.getJSONArray("categories");
            for (int i = 0; i < categories.length(); i++) {
                JSONObject category = categories.getJSONObject(i);
                String categoryId = category.getString("categoryId");
                boolean isCustom = category.getBoolean("isCustom");
                int playlistId = category.getInt("playlistId");
                CategoryStore.getInstance(getContext()).addCategory(categoryId, category.getString("name"),
                        category.optString("customName", null), category.optString("logo", null), category.getBoolean("hidden"),
                        isCustom, category.getInt("priority"), category.optInt("censored"), playlistId);
                JSONArray channels = category.getJSONArray("channels");
                for (int j = 0; j < channels.length(); j++) {
                    // Channels of the FAVOURITE category become favourites and those of custom
                    // categories become channel links; channels of any other category are skipped.
                    if (categoryId.equals("FAVOURITE")) {
                        FavouriteStore.getInstance(getContext()).addFavourite(channels.getString(j));
                    } else if (isCustom) {
                        ChannelLinkStore.getInstance(getContext()).addChannelLink(categoryId, channels.getString(j), playlistId);
                    }
                }
            }
            JSONArray epgs = backup.getJSONArray("epgs");
            for (int i = 0; i < epgs.length(); i++) {
                JSONObject epg = epgs.getJSONObject(i);
                // Each EPG source is re-added with 0 in the fourth argument rather than a value
                // from the backup.
                EpgStore.getInstance(getContext()).addEpg(epg.getString("name"), epg.getString("url"), epg.getInt("interval"), 0,
                        epg.optString("lastStatus", null), epg.getInt("priority"), epg.getInt("isProviderEPG"), epg.getInt("playlistId"));
            }
            result.put("value", true);
        } catch (Exception e) {
            Logger.error("UtilsPlugin", "restore: " + e.getMessage());
            result.put("value", false);
        }
        call.resolve(result);
    }

    @PluginMethod
    public void restorePlaylistFromUrl(PluginCall call) {
        new Thread(() -> restorePlaylistFromUrlInternal(call)).start();
    }

    @PluginMethod
    public void speedTest(PluginCall call) {
        // The download runs on the calling thread; only an IOException is turned into value false.
        try {
            runSpeedTest(call);
        } catch (IOException e) {
            JSObject response = new JSObject();
            response.put("value", false);
            call.resolve(response);
        }
    }

    /**
     * Downloads from SPEED_TEST_URL for at most 8 seconds and reports elapsed ms and bytes
     * received, leaving throughput to the caller: 8,000,000 bytes in 8,000 ms is 1,000 bytes per
     * ms, about 8 Mbit/s.
     */
    private void runSpeedTest(PluginCall call) throws IOException {
        JSObject response = new JSObject();
        JSObject speedTest = new JSObject();
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url(SettingStore.getInstance(getContext()).getValue("SPEED_TEST_URL", "http://appliwave.testdebit.info/1G.iso"))
                .build();
        Response result = client.newCall(request).execute();
        // The clock starts after execute returns, so connection setup is not counted as transfer
        // time.
        long startTime = System.currentTimeMillis();
        long receivedBytes = 0;
        long endTime = 0;
        BufferedInputStream bufferedInputStream = new BufferedInputStream(result.body().byteStream());
        byte[] data = new byte[1024];
        int x = 0;
        try {
            while ((x = bufferedInputStream.read(data)) != -1) {
                receivedBytes += x;
                // endTime is refreshed after every chunk, so when the file ends before 8 s the
                // reported time runs only to the last chunk read.
                endTime = System.currentTimeMillis();
                if (endTime - startTime >= 1000 * 8) { //stop after 8 s
                    break;
                }
            }
        } catch (IOException e) {
            result.close();
            throw e;
        }
        bufferedInputStream.close();
        result.body().close();
        result.close();
        speedTest.put("time", endTime - startTime);
        speedTest.put("bytes", receivedBytes);
        response.put("value", speedTest);
        call.resolve(response);
    }

    @PluginMethod
    public void triggerADBPermission(PluginCall call) {
        new Thread(() -> requestAdbPermission(call)).start();
    }

    /**
     * Asks the IP_INFO_URL service for the current public IP, posts that IP to its exposed-check
     * endpoint and resolves {ip, exposed}; any network or parse failure resolves false instead.
     */
    private void checkIpExposure(PluginCall call) {
        JSObject result = new JSObject();
        try {
            JSObject response = new JSObject();
            OkHttpClient client = new OkHttpClient();
            String ipInfoUrl = SettingStore.getInstance(getContext()).getValue("IP_INFO_URL", "https://www.privateinternetaccess.com");
            Request request = new Request.Builder()
                    .url(ipInfoUrl + "/site-api/get-location-info?d=" + System.currentTimeMillis())
                    .build();
            Response currentIpResponse = client.newCall(request).execute();
            String ipValue = new JsonParser().parse(currentIpResponse.body().string()).getAsJsonObject().get("ip").getAsString();
            response.put("ip", ipValue);

            String postBody = "{\"ipAddress\": \"" + ipValue + "\"}";
            RequestBody body = RequestBody.create(MediaType.parse("application/json"), postBody);
            Request postRequest = new Request.Builder()
                    .url(ipInfoUrl + "/site-api/exposed-check")
                    .post(body)
                    .build();
            Response exposedResponse = client.newCall(postRequest).execute();
            boolean exposedValue = new JsonParser().parse(exposedResponse.body().string()).getAsJsonObject().get("status").getAsBoolean();
            response.put("exposed", exposedValue);
            result.put("value", response);
        } catch (Exception e) {
            result.put("value", false);
        }
        call.resolve(result);
    }

    private void readSystemProp(PluginCall call) {
        JSObject response = new JSObject();
        String prop = call.getString("prop");
        // only plain property names may reach the shell command
        if (prop != null && !prop.matches("[A-Za-z0-9._:@-]+")) {
            response.put("value", null);
            call.resolve(response);
            return;
        }
        // Only the first line of getprop output is returned; a name with other characters, such as
        // a space, has already resolved null without running anything.
        String[] results = ShellExecutor.get(getContext()).run("getprop " + prop).split("\n");
        String result = null;
        if (results.length > 0) {
            result = results[0];
        }
        response.put("value", result);
        call.resolve(response);
    }

    private void loadRelays(PluginCall call) {
        JSObject response = new JSObject();
        String relays = VpnManager.loadCachedRelays(getContext());
        // Returns the relay JSON cached by VpnManager, or the empty object "{}" when nothing is
        // cached.
        response.put("value", relays == null ? "{}" : relays);
        call.resolve(response);
    }

    private static void checkInternet(PluginCall call) {
        JSObject response = new JSObject();
        // Reports VpnManager.getVpnStatus() as the value; no network request is made here.
        response.put("value", VpnManager.getVpnStatus());
        call.resolve(response);
    }

    private static void logMessage(PluginCall call) {
        String msg = call.getString("message");
        JSObject response = new JSObject();
        // Writes the message through Logger at info level and always acknowledges with true.
        Logger.info("UtilsPlugin", msg);
        response.put("value", true);
        call.resolve(response);
    }
}
