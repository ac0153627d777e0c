/*
 * Bridges JavaScript calls from the Capacitor web layer to a native PlayerController and to
 * StorageUtils folder helpers. Player methods post their work to the activity's UI thread, look up
 * the controller through getOrCreateInstance and call one controller method. Except for play, they
 * then resolve with either true or a value read from the controller. Only init passes translated
 * texts and a language code to getOrCreateInstance; every other method passes null for both. The
 * folder cleanup methods each start a new thread and resolve from it, while play gathers playlist,
 * settings and paths first and hands the call itself to startPlayback.
 */
package com.norsafen.player.exoplayer;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;

import app.player.PlayerController;
import storage.StorageUtils;

import stream.StreamSource;

import com.getcapacitor.annotation.CapacitorPlugin;

import app.data.model.Playlist;

/**
 * Registered with Capacitor under the name NorsaFenPlayerExoPlayer, which is the name the web
 * layer uses to reach these methods.
 */
@CapacitorPlugin(name = "NorsaFenPlayerExoPlayer")
public class NorsaFenPlayerExoPlayerPlugin extends Plugin {
    @PluginMethod
    public void backwardSkip(final PluginCall call) {
        // The call is resolved inside the runnable, so the JavaScript promise settles only after
        // seekBackward has been issued on the UI thread.
        getActivity().runOnUiThread(() -> {
            JSObject ret = new JSObject();
            // getInt returns an Integer that is unboxed here, so the caller has to supply
            // duration; it goes to seekBackward unchanged, in whatever unit the controller uses.
            int duration = call.getInt("duration");
            PlayerController pc = PlayerController.getOrCreateInstance(getActivity(), getContext(), null, null);
            pc.seekBackward(duration);
            ret.put("value", true);
            call.resolve(ret);
        });
    }

    @PluginMethod
    public void changeButton(final PluginCall call) {
        getActivity().runOnUiThread(() -> {
            JSObject ret = new JSObject();
            String oldButton = call.getString("oldButton");
            String newButton = call.getString("newButton");

            PlayerController pc = PlayerController.getOrCreateInstance(getActivity(), getContext(), null, null);
            // Both names are passed as given, including null for an absent key, and how they map
            // to buttons is decided by updateButtonVisibility.
            pc.updateButtonVisibility(oldButton, newButton);

            ret.put("value", true);
            call.resolve(ret);
        });
    }

    @PluginMethod
    public void cleanCatchup(final PluginCall call) {
        // Runs on a worker thread, and resolve is called from that thread. Empties the Catchup
        // folder under the storage root (its old contents are deleted in the background).
        new Thread(() -> {
            JSObject ret = new JSObject();
            // moveAndRecreate receives the full folder path built from the storage root, and its
            // return value is sent back unchanged as value.
            ret.put("value", StorageUtils.moveAndRecreate(StorageUtils.findStoragePath(getContext()) + "/Catchup"));
            call.resolve(ret);
        }).start();
    }

    @PluginMethod
    public void cleanFIFO(final PluginCall call) {
        // Deletes the players' FIFOs on a worker thread and returns their folder.
        new Thread(() -> {
            JSObject ret = new JSObject();
            // The resolved value is the string getFifoPath returns for this context.
            ret.put("value", StorageUtils.getFifoPath(getContext()));
            call.resolve(ret);
        }).start();
    }

    @PluginMethod
    public void cleanTimeshift(final PluginCall call) {
        // Follows the same pattern as cleanCatchup, for the Timeshift folder that play builds as
        // timeshiftPath.
        new Thread(() -> {
            JSObject ret = new JSObject();
            ret.put("value", StorageUtils.moveAndRecreate(StorageUtils.findStoragePath(getContext()) + "/Timeshift"));
            call.resolve(ret);
        }).start();
    }

    @PluginMethod
    public void cleanTmp(final PluginCall call) {
        // Empties the tmp folder under the storage root on a worker thread, like cleanCatchup.
        new Thread(() -> {
            JSObject ret = new JSObject();
            ret.put("value", StorageUtils.moveAndRecreate(StorageUtils.findStoragePath(getContext()) + "/tmp"));
            call.resolve(ret);
        }).start();
    }

    @PluginMethod
    public void destroy(final PluginCall call) {
        getActivity().runOnUiThread(() -> {
            JSObject ret = new JSObject();
            PlayerController pc = PlayerController.getOrCreateInstance(getActivity(), getContext(), null, null);
            // play calls release the same way before each startPlayback, so destroy and a new play
            // both go through this method.
            pc.release();
            ret.put("value", true);
            call.resolve(ret);
        });
    }

    @PluginMethod
    public void forwardSkip(final PluginCall call) {
        getActivity().runOnUiThread(() -> {
            JSObject ret = new JSObject();
            // Mirrors backwardSkip: duration must be present, and it goes to seekForward
            // unchanged.
            int duration = call.getInt("duration");
            PlayerController pc = PlayerController.getOrCreateInstance(getActivity(), getContext(), null, null);
            pc.seekForward(duration);
            ret.put("value", true);
            call.resolve(ret);
        });
    }

    @PluginMethod
    public void getCurrentTime(final PluginCall call) {
        getActivity().runOnUiThread(() -> {
            final JSObject ret = new JSObject();
            PlayerController pc = PlayerController.getOrCreateInstance(getActivity(), getContext(), null, null);
            // The position is read on the UI thread and placed in the result as getCurrentPosition
            // returns it, with no unit conversion here.
            ret.put("value", pc.getCurrentPosition());
            call.resolve(ret);
        });
    }

    @PluginMethod
    public void getDuration(final PluginCall call) {
        getActivity().runOnUiThread(() -> {
            JSObject ret = new JSObject();
            PlayerController pc = PlayerController.getOrCreateInstance(getActivity(), getContext(), null, null);
            // As with getCurrentTime, the controller's value is returned unconverted.
            ret.put("value", pc.getDuration());
            call.resolve(ret);
        });
    }

    @PluginMethod
    public void hide(final PluginCall call) {
        getActivity().runOnUiThread(() -> {
            JSObject ret = new JSObject();
            PlayerController pc = PlayerController.getOrCreateInstance(getActivity(), getContext(), null, null);
            // hide works on the whole overlay through hideOverlay, whereas hideController only
            // hides the controller view; show and showController are the matching pair.
            pc.hideOverlay();
            ret.put("value", true);
            call.resolve(ret);
        });
    }

    @PluginMethod
    public void hideController(final PluginCall call) {
        getActivity().runOnUiThread(() -> {
            JSObject ret = new JSObject();
            PlayerController pc = PlayerController.getOrCreateInstance(getActivity(), getContext(), null, null);
            pc.hideControllerView();

            ret.put("value", true);
            call.resolve(ret);
        });
    }

    @PluginMethod
    public void init(final PluginCall call) {
        getActivity().runOnUiThread(() -> {
            JSObject ret = new JSObject();
            // When translatedTexts or languageCode is absent, getObject and getString give null,
            // which are the same values every other method passes.
            JSObject translatedOptions = call.getObject("translatedTexts");
            String languageCode = call.getString("languageCode");

            PlayerController pc = PlayerController.getOrCreateInstance(getActivity(), getContext(), translatedOptions, languageCode);
            // initViews is called only from this method.
            pc.initViews();

            ret.put("value", true);
            call.resolve(ret);
        });
    }

    @PluginMethod
    public void isControllerVisible(final PluginCall call) {
        getActivity().runOnUiThread(() -> {
            JSObject ret = new JSObject();
            PlayerController pc = PlayerController.getOrCreateInstance(getActivity(), getContext(), null, null);
            ret.put("value", pc.isControllerVisible());
            call.resolve(ret);
        });
    }

    @PluginMethod
    public void isPlaying(final PluginCall call) {
        getActivity().runOnUiThread(() -> {
            final JSObject ret = new JSObject();
            PlayerController pc = PlayerController.getOrCreateInstance(getActivity(), getContext(), null, null);
            ret.put("value", pc.isPlayingNow());
            call.resolve(ret);
        });
    }

    @PluginMethod
    public void pause(final PluginCall call) {
        getActivity().runOnUiThread(() -> {
            JSObject ret = new JSObject();
            PlayerController pc = PlayerController.getOrCreateInstance(getActivity(), getContext(), null, null);
            pc.pausePlayback();
            ret.put("value", true);
            call.resolve(ret);
        });
    }

    @PluginMethod
    public void play(final PluginCall call) {
        // playlistId is unboxed on the thread that invoked the plugin method, before anything is
        // posted, so a missing id fails here rather than inside the UI runnable.
        final int playlistId = call.getInt("playlistId");

        // These four lookups run on the calling thread, ahead of the UI-thread work, and each one
        // repeats getOrCreateInstance with null texts and language.
        Playlist playlist = PlayerController.getOrCreateInstance(getActivity(), getContext(), null, null).getChannel(playlistId);
        boolean isAbs = PlayerController.getOrCreateInstance(getActivity(), getContext(), null, null).isLowBandwidthMode();
        boolean enableTimeshift = PlayerController.getOrCreateInstance(getActivity(), getContext(), null, null).isTimeshiftEnabled();
        int timeshiftTtl = PlayerController.getOrCreateInstance(getActivity(), getContext(), null, null).getTimeshiftDuration();

        // Built from the storage root as a plain path, while catchupPath goes through
        // ensureDirectory.
        String timeshiftPath = StorageUtils.findStoragePath(getContext()) + "/Timeshift";
        String filesDir = getContext().getFilesDir().toString();
        // catchupPath is the string that ensureDirectory returns, not the concatenated path
        // itself.
        String catchupPath = StorageUtils.ensureDirectory(StorageUtils.findStoragePath(getContext()) + "/Catchup");
        String cacheDir = getContext().getFilesDir().toString();

        // All remaining arguments are read inside the runnable, after the paths and settings above
        // are already fixed.
        getActivity().runOnUiThread(() -> {
            final String channelId = call.getString("channelId");
            final String cmd = call.getString("cmd");
            final boolean isLive = call.getBoolean("isLive");
            final boolean wasLive = call.getBoolean("wasLive");
            final String imageUrl = call.getString("imageUrl");
            final String channelName = call.getString("channelName");
            final String programmeName = call.getString("programmeName");
            final boolean hasCatchup = call.getBoolean("hasCatchup");
            final int duration = call.getInt("duration");
            final int startPosition = call.getInt("startPosition");
            // startTime and endTime default to 0 when absent, unlike in setProgrammeInfo, where
            // both are required.
            final long startTime = call.getLong("startTime", 0L);
            final long endTime = call.getLong("endTime", 0L);
            StreamSource channel = new StreamSource(channelName, programmeName, imageUrl, startTime, endTime);
            // release runs first, so whatever that instance was playing is released before the new
            // stream starts.
            PlayerController.getOrCreateInstance(getActivity(), getContext(), null, null).release();
            // The call is passed on instead of resolved, so settling it is left to startPlayback.
            // The ttl argument is timeshiftTtl when timeshift is enabled and 65 otherwise; for
            // example, with enableTimeshift false and a configured duration of 30, 65 is passed.
            PlayerController.getOrCreateInstance(getActivity(), getContext(), null, null).startPlayback(call, channelId, cmd, isLive, wasLive, channel, hasCatchup, duration, startPosition, playlist, isAbs, enableTimeshift, timeshiftPath, filesDir, enableTimeshift ? timeshiftTtl : 65, catchupPath, cacheDir);
        });
    }

    @PluginMethod
    public void resume(final PluginCall call) {
        getActivity().runOnUiThread(() -> {
            JSObject ret = new JSObject();
            PlayerController pc = PlayerController.getOrCreateInstance(getActivity(), getContext(), null, null);
            pc.resumePlayback();
            ret.put("value", true);
            call.resolve(ret);
        });
    }

    @PluginMethod
    public void setChannelNumbers(final PluginCall call) {
        getActivity().runOnUiThread(() -> {
            JSObject ret = new JSObject();
            // numbers defaults to null when absent, and that null is passed on to setMessage.
            String message = call.getString("numbers", null);
            PlayerController pc = PlayerController.getOrCreateInstance(getActivity(), getContext(), null, null);
            pc.setMessage(message);
            ret.put("value", true);
            call.resolve(ret);
        });
    }

    @PluginMethod
    public void setFullscreen(final PluginCall call) {
        getActivity().runOnUiThread(() -> {
            JSObject ret = new JSObject();
            // getBoolean returns a Boolean that is unboxed here, so value must be sent.
            boolean value = call.getBoolean("value");
            PlayerController pc = PlayerController.getOrCreateInstance(getActivity(), getContext(), null, null);
            pc.setFullscreen(value);
            ret.put("value", true);
            call.resolve(ret);
        });
    }

    @PluginMethod
    public void setPosition(final PluginCall call) {
        getActivity().runOnUiThread(() -> {
            JSObject ret = new JSObject();
            int x = call.getInt("x");
            int y = call.getInt("y");
            PlayerController pc = PlayerController.getOrCreateInstance(getActivity(), getContext(), null, null);
            // x and y are required ints and are handed to setMiniPosition as given.
            pc.setMiniPosition(x, y);
            ret.put("value", true);
            call.resolve(ret);
        });
    }

    @PluginMethod
    public void setProgrammeInfo(final PluginCall call) {
        getActivity().runOnUiThread(() -> {
            JSObject ret = new JSObject();

            final String imageUrl = call.getString("imageUrl");
            final String channelName = call.getString("channelName");
            final String programmeName = call.getString("programmeName");
            // getLong without a default is unboxed, so both times must be present, unlike in play.
            final long startTime = call.getLong("startTime");
            final long endTime = call.getLong("endTime");
            StreamSource channel = new StreamSource(channelName, programmeName, imageUrl, startTime, endTime);

            PlayerController pc = PlayerController.getOrCreateInstance(getActivity(), getContext(), null, null);
            // addItem receives a StreamSource built the same way play builds one, but no playback
            // is started or released here.
            pc.addItem(channel);

            ret.put("value", true);
            call.resolve(ret);
        });
    }

    @PluginMethod
    public void show(final PluginCall call) {
        getActivity().runOnUiThread(() -> {
            JSObject ret = new JSObject();
            PlayerController pc = PlayerController.getOrCreateInstance(getActivity(), getContext(), null, null);
            pc.showOverlay();
            ret.put("value", true);
            call.resolve(ret);
        });
    }

    @PluginMethod
    public void showController(final PluginCall call) {
        getActivity().runOnUiThread(() -> {
            JSObject ret = new JSObject();
            PlayerController pc = PlayerController.getOrCreateInstance(getActivity(), getContext(), null, null);
            pc.showControls();
            ret.put("value", true);
            call.resolve(ret);
        });
    }
}
