/*
 * Exposes EPG work to JavaScript: activate registers a code for this device on a worker thread,
 * update runs one guide sync for a stored source, and progress events posted on the shared event
 * bus are relayed to page listeners as "progress" notifications.
 */
package com.zalvilin.epgmanager;

import com.google.common.eventbus.EventBus;
import bus.EventBusHolder;
import progress.ProgressEvent;
import com.google.common.eventbus.Subscribe;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.zalvilin.databasemanager.TVDatabase;

import com.getcapacitor.annotation.CapacitorPlugin;

import app.data.model.EpgSource;
import app.data.model.Playlist;

@CapacitorPlugin(
        name = "EPGManager"
)
public class EPGManagerPlugin extends Plugin {
    public static EventBus eventBus = EventBusHolder.getInstance();
    public EPGManagerPlugin() {
        // Registering in the constructor is what lets onProgress receive ProgressEvents from the
        // bus held by EventBusHolder.
        EventBusHolder.getInstance().register(this);
    }
    /**
     * Runs only on the thread started by activate, so activateDevice runs off the thread that
     * dispatched the plugin call.
     */
    private void activateByCode(PluginCall call) {
        JSObject result = new JSObject();
        String code = call.getString("code");
        String deviceId = EPGService.buildDeviceToken(getContext(), false);
        result.put("value", EPGService.activateDevice(code, deviceId));
        call.resolve(result);
    }
    @PluginMethod
    public void activate(PluginCall call) {
        new Thread(() -> {
            activateByCode(call);
        }).start();
    }
    @Subscribe
    public void onProgress(ProgressEvent event) {
        JSObject obj = new JSObject();
        obj.put("name", event.getName());
        obj.put("status", event.getStatus());
        notifyListeners("progress", obj);
    }
    @PluginMethod
    public void update(PluginCall call) {
        JSObject result = new JSObject();
        TVDatabase db = TVDatabase.getDatabase(getContext());
        // Seconds since the Unix epoch, passed to syncEpg as given.
        int currentDay = (int)(System.currentTimeMillis() / 1000);
        EpgSource epg = db.getEpgDao().findById(call.getInt("epgId"));
        boolean success  = false;
        // The call resolves false if the source is missing, its id is already in activeSyncIds, or
        // its playlist is missing; the id guard stops a second sync of a source whose sync is
        // still marked active.
        if (epg != null && !EPGService.activeSyncIds.contains(epg.getId())) {
            Playlist followedPlaylist = db.getSeriesHistoryDao().findById(epg.getPlaylistId());
            if (followedPlaylist != null) {
                EPGService.activeSyncIds.add(epg.getId());
                success = EPGService.syncEpg(getContext(), epg, followedPlaylist, currentDay);
                // Boxing makes remove take the id as a value rather than as a position.
                EPGService.activeSyncIds.remove(Integer.valueOf(epg.getId()));
            }
        }
        result.put("value", success);
        call.resolve(result);
    }
}
