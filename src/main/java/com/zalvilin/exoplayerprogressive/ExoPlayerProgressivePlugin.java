/*
 * Bridges a JavaScript Capacitor client to a native player fragment shown in a full-size layer
 * over the WebView's parent. load builds the factory and view helper. play creates a
 * PlayerFragment, then on the UI thread adds a FrameLayout with a fixed id to the WebView's parent
 * and attaches the fragment to it. exit removes that layer, detaches the fragment and clears the
 * reference. Every other plugin method posts work to the UI thread, calls one method on the
 * current fragment and resolves with its result or true; the fragment receives this plugin, giving
 * it a path back to the notify methods.
 */
package com.zalvilin.exoplayerprogressive;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.player.PlayerFragment;

import playerview.PlayerViewHelper;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;

import com.getcapacitor.annotation.CapacitorPlugin;

@CapacitorPlugin(
        name = "ExoPlayerProgressive"
)
public class ExoPlayerProgressivePlugin extends Plugin {
    /**
     * Fixed view id of the overlay layout; looking it up with findViewById tells whether a layer
     * already exists, so at most one overlay is added at a time.
     */
    private final int containerId = 256;
    private Context context;
    /**
     * Both this and playerViewHelper are created in load, so they are null until the bridge loads
     * the plugin.
     */
    private PlayerFactory playerFactory;
    private PlayerViewHelper playerViewHelper;
    /**
     * The current fragment, set by initPlayer and set to null by exitOnUi; the control methods
     * dereference it directly, so they need a play since the last exit.
     */
    private PlayerFragment player;

    /**
     * Runs on the UI thread. If no layout with containerId exists, it builds one, adds it to the
     * WebView's parent, asks the helper to attach the fragment into it and reports result true;
     * otherwise nothing is added and result is false with a message.
     */
    private void createOverlayOnUi(PluginCall call) {
        JSObject result = new JSObject();
        FrameLayout alreadyCreated = getBridge().getActivity().findViewById(containerId);
        if(alreadyCreated == null) {
            FrameLayout frameLayout = new FrameLayout(getActivity().getApplicationContext());
            frameLayout.setId(containerId);
            // MATCH_PARENT in both directions makes the layer cover the whole of the WebView's
            // parent.
            frameLayout.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            ((ViewGroup) getBridge().getWebView().getParent()).addView(frameLayout);
            // Attach happens only after the container is in the view hierarchy, so the id passed
            // to the helper already belongs to an attached view.
            playerViewHelper.attach(player, containerId);
            result.put("result", true);
        }else {
            result.put("result", false);
            result.put("message", "FrameLayout for ExoPlayer already exists");
        }
        call.resolve(result);
    }
    /**
     * Removes the overlay and detaches the fragment only when the layer exists, but clears player
     * and resolves true in every case, so a repeated exit still resolves true.
     */
    private void exitOnUi(PluginCall call) {
        JSObject result = new JSObject();
        FrameLayout frameLayout = this.getBridge().getActivity().findViewById(containerId);
        if(frameLayout != null) {
            ((ViewGroup) getBridge().getWebView().getParent()).removeView(frameLayout);
            playerViewHelper.detach(player);
        }
        player = null;
        result.put("value", true);
        call.resolve(result);
    }
    @PluginMethod
    public void exit(PluginCall call) {
        // Views may only be removed on the UI thread, so the work is posted there and the call
        // resolves when that runnable runs.
        bridge.getActivity().runOnUiThread(() -> exitOnUi(call));
    }

    public ExoPlayerProgressivePlugin() { }

    /**
     * Builds the fragment on the calling thread and stores it in player before the overlay task is
     * posted, so createOverlayOnUi finds the new fragment to attach.
     */
    private void initPlayer(final ExoPlayerProgressivePlugin plugin, final PluginCall call, final String url, final JSObject translatedTexts, final String mediaTitle, final String mediaPoster, final int startPosition, boolean isCompatiblePlay, String language) {
        player = playerFactory.createPlayer(plugin, url, translatedTexts, mediaTitle, mediaPoster, startPosition, isCompatiblePlay, language);
        bridge.getActivity().runOnUiThread(() -> createOverlayOnUi(call));
    }

    @PluginMethod
    public void play(PluginCall call) {
        // Values are read from the JavaScript call; the name key becomes the title and currentTime
        // becomes the start position.
        final String url = call.getString("url");
        final JSObject translatedTexts = call.getObject("translatedTexts");
        final String mediaPoster = call.getString("mediaPoster");
        final String mediaTitle = call.getString("name");
        // getInt and getBoolean return boxed values that are unboxed here into primitives, so the
        // call must supply both currentTime and isCompatiblePlay.
        final int currentTime = call.getInt("currentTime");
        final boolean isCompatiblePlay = call.getBoolean("isCompatiblePlay");
        final String language = call.getString("language");
        JSObject result = new JSObject();
        // play resolves true as soon as the fragment exists, without waiting for the overlay task
        // on the UI thread.
        initPlayer(this, call, url, translatedTexts, mediaTitle, mediaPoster, currentTime, isCompatiblePlay, language);
        result.put("value", true);
        call.resolve(result);
    }
    @PluginMethod
    public void isPlaying(PluginCall call) {
        // Player state is read on the UI thread; every control method below repeats this pattern
        // of posting a private OnUi method that uses player and then resolves.
        getActivity().runOnUiThread(() -> isPlayingOnUi(call));
    }
    private void isPlayingOnUi(PluginCall call) {
        final JSObject result = new JSObject();
        result.put("value", player.isPlaying());
        call.resolve(result);
    }
    @PluginMethod
    public void isControllerVisible(PluginCall call) {
        getActivity().runOnUiThread(() -> isControllerVisibleOnUi(call));
    }
    private void isControllerVisibleOnUi(PluginCall call) {
        JSObject result = new JSObject();
        result.put("value", player.isControllerVisible());
        call.resolve(result);
    }
    @PluginMethod
    public void pause(PluginCall call) {
        getActivity().runOnUiThread(() -> pauseOnUi(call));
    }
    private void pauseOnUi(PluginCall call) {
        JSObject result = new JSObject();
        player.pausePlayer();
        result.put("value", true);
        call.resolve(result);
    }
    @PluginMethod
    public void resume(PluginCall call) {
        getActivity().runOnUiThread(() -> resumeOnUi(call));
    }
    private void resumeOnUi(PluginCall call) {
        JSObject result = new JSObject();
        player.resumePlayer();
        result.put("value", true);
        call.resolve(result);
    }
    @PluginMethod
    public void selectSubtitleTrack(PluginCall call) {
        getActivity().runOnUiThread(() -> selectSubtitleTrackOnUi(call));
    }
    private void selectSubtitleTrackOnUi(PluginCall call) {
        JSObject result = new JSObject();
        // Applies whichever subtitle track the fragment has selected; no track index is read from
        // the call.
        player.applySubtitleTrack();
        result.put("value", true);
        call.resolve(result);
    }
    @PluginMethod
    public void nextSubtitleTrack(PluginCall call) {
        getActivity().runOnUiThread(() -> nextSubtitleTrackOnUi(call));
    }
    private void nextSubtitleTrackOnUi(PluginCall call) {
        JSObject result = new JSObject();
        player.nextSubtitleTrack();
        result.put("value", true);
        call.resolve(result);
    }
    @PluginMethod
    public void prevSubtitleTrack(PluginCall call) {
        getActivity().runOnUiThread(() -> prevSubtitleTrackOnUi(call));
    }
    private void prevSubtitleTrackOnUi(PluginCall call) {
        JSObject result = new JSObject();
        player.previousSubtitleTrack();
        result.put("value", true);
        call.resolve(result);
    }
    @PluginMethod
    public void showSubtitleTracks(PluginCall call) {
        getActivity().runOnUiThread(() -> showSubtitleTracksOnUi(call));
    }
    private void showSubtitleTracksOnUi(PluginCall call) {
        JSObject result = new JSObject();
        player.showSubtitlesPanel();
        result.put("value", true);
        call.resolve(result);
    }
    @PluginMethod
    public void hideSubtitleTracks(PluginCall call) {
        getActivity().runOnUiThread(() -> hideSubtitleTracksOnUi(call));
    }
    private void hideSubtitleTracksOnUi(PluginCall call) {
        JSObject result = new JSObject();
        player.hideSubtitlesPanel();
        result.put("value", true);
        call.resolve(result);
    }
    /**
     * The audio-track methods delegate to the fragment's video-track methods: apply, next,
     * previous, and the show and hide panel calls.
     */
    @PluginMethod
    public void selectAudioTrack(PluginCall call) {
        getActivity().runOnUiThread(() -> selectAudioTrackOnUi(call));
    }
    private void selectAudioTrackOnUi(PluginCall call) {
        JSObject result = new JSObject();
        player.applyVideoTrack();
        result.put("value", true);
        call.resolve(result);
    }
    @PluginMethod
    public void nextAudioTrack(PluginCall call) {
        getActivity().runOnUiThread(() -> nextAudioTrackOnUi(call));
    }
    private void nextAudioTrackOnUi(PluginCall call) {
        JSObject result = new JSObject();
        player.nextVideoTrack();
        result.put("value", true);
        call.resolve(result);
    }
    @PluginMethod
    public void prevAudioTrack(PluginCall call) {
        getActivity().runOnUiThread(() -> prevAudioTrackOnUi(call));
    }
    private void prevAudioTrackOnUi(PluginCall call) {
        JSObject result = new JSObject();
        player.previousVideoTrack();
        result.put("value", true);
        call.resolve(result);
    }
    @PluginMethod
    public void showAudioTracks(PluginCall call) {
        getActivity().runOnUiThread(() -> showAudioTracksOnUi(call));
    }
    private void showAudioTracksOnUi(PluginCall call) {
        JSObject result = new JSObject();
        player.showVideoPanel();
        result.put("value", true);
        call.resolve(result);
    }
    @PluginMethod
    public void hideAudioTracks(PluginCall call) {
        getActivity().runOnUiThread(() -> hideAudioTracksOnUi(call));
    }
    private void hideAudioTracksOnUi(PluginCall call) {
        JSObject result = new JSObject();
        player.hideVideoPanel();
        result.put("value", true);
        call.resolve(result);
    }
    @PluginMethod
    public void forwardSkip(PluginCall call) {
        getActivity().runOnUiThread(() -> skipForwardOnUi(call));
    }
    /**
     * The duration key gives the amount passed to seekForward; it is unboxed into an int, so it
     * must be present in the call.
     */
    private void skipForwardOnUi(PluginCall call) {
        JSObject result = new JSObject();
        int secondToSkip = call.getInt("duration");
        player.seekForward(secondToSkip);
        result.put("value", true);
        call.resolve(result);
    }
    @PluginMethod
    public void backwardSkip(PluginCall call) {
        getActivity().runOnUiThread(() -> skipBackwardOnUi(call));
    }
    /**
     * Mirrors skipForwardOnUi, passing the same duration key to seekBackward.
     */
    private void skipBackwardOnUi(PluginCall call) {
        JSObject result = new JSObject();
        int secondToSkip = call.getInt("duration");
        player.seekBackward(secondToSkip);
        result.put("value", true);
        call.resolve(result);
    }
    @PluginMethod
    public void getCurrentTime(PluginCall call) {
        getActivity().runOnUiThread(() -> readCurrentTimeOnUi(call));
    }
    /**
     * Resolves with the fragment's getPosition value unchanged.
     */
    private void readCurrentTimeOnUi(PluginCall call) {
        JSObject result = new JSObject();
        result.put("value", player.getPosition());
        call.resolve(result);
    }
    @PluginMethod
    public void getDuration(PluginCall call) {
        getActivity().runOnUiThread(() -> readDurationOnUi(call));
    }
    private void readDurationOnUi(PluginCall call) {
        JSObject result = new JSObject();
        result.put("value", player.getDuration());
        call.resolve(result);
    }
    @PluginMethod
    public void showController(PluginCall call) {
        getActivity().runOnUiThread(() -> showControllerOnUi(call));
    }
    private void showControllerOnUi(PluginCall call) {
        JSObject result = new JSObject();

        // Showing the controls goes through updateControlsVisibility rather than a separate show
        // call.
        player.updateControlsVisibility();
        result.put("value", true);
        call.resolve(result);
    }
    @PluginMethod
    public void hideController(PluginCall call) {
        getActivity().runOnUiThread(() -> hideControllerOnUi(call));
    }
    private void hideControllerOnUi(PluginCall call) {
        JSObject result = new JSObject();
        player.hideControls();
        result.put("value", true);
        call.resolve(result);
    }
    @PluginMethod
    public void changeButton(PluginCall call) {
        getActivity().runOnUiThread(() -> changeButtonOnUi(call));
    }
    /**
     * oldButton and newButton are passed to updateButtons exactly as given; this method does not
     * check them.
     */
    private void changeButtonOnUi(PluginCall call) {
        JSObject result = new JSObject();
        String name = call.getString("oldButton");
        String newName = call.getString("newButton");
        this.player.updateButtons(name, newName);

        result.put("value", true);
        call.resolve(result);
    }
    @PluginMethod
    public void watchFromStart(PluginCall call) {
        getActivity().runOnUiThread(() -> watchFromStartOnUi(call));
    }
    private void watchFromStartOnUi(PluginCall call) {
        JSObject result = new JSObject();
        // Restarts playback by seeking to position 0 without creating a new fragment.
        player.seekTo(0);
        result.put("value", true);
        call.resolve(result);
    }

    @Override
    public void load() {
        // Runs when the bridge loads the plugin, before any plugin method, so every method can
        // rely on the factory and helper being set.
        context = getContext();
        playerFactory = new PlayerFactory(context);
        playerViewHelper = new PlayerViewHelper(getBridge());
    }

    /**
     * Emits a tryCompatiblePlay listener event with isVideoCodecError set to the argument; no
     * plugin call is resolved here.
     */
    public void notifyCompatiblePlayNeeded(boolean codecNotFound) {
        JSObject ret = new JSObject();
        ret.put("isVideoCodecError", codecNotFound);
        notifyListeners("tryCompatiblePlay", ret);
    }

    /**
     * Emits an ffmpegError listener event that carries no data object.
     */
    public void onFFMPEGError() {
        notifyListeners("ffmpegError", null);
    }
}
