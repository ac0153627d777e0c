/*
 * Singleton that drives one Media3 ExoPlayer inside a host activity. It sets up the player views
 * and labelled transport buttons, then on each startPlayback call builds a player and picks a
 * source. When vodMode is true it uses a live timeshift loader, and otherwise a catchup task,
 * chosen by the playlist type. A background thread waits for that loader or task to become ready,
 * then hands a MediaSource built from it to the player on the UI thread. initViews must run before
 * startPlayback and the other UI methods, because they use the view fields it fills. release()
 * clears player, mediaLoader and scheduledTask, which ends the polling threads and turns any
 * pending UI posts into no-ops.
 */
package app.player;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.media3.ui.PlayerView;

import app.data.model.KeyValue;
import app.data.model.Playlist;
import app.timeshift.BaseTimeshiftStream;
import app.timeshift.HlsTimeshiftStream;
import app.timeshift.LiveTimeshiftStream;
import app.timeshift.M3uTimeshiftStream;
import app.timeshift.ModernLiveStream;

import com.norsafen.player.exoplayer.CustomTimeBar;
import com.arthenica.ffmpegkit.FFprobeKit;
import com.getcapacitor.JSObject;
import com.getcapacitor.PluginCall;
import com.google.android.flexbox.FlexboxLayout;
import com.squareup.picasso.Picasso;
import com.zalvilin.databasemanager.TVDatabase;

import androidx.media3.exoplayer.source.MediaSource;

import stream.StreamSource;

import androidx.media3.common.PlaybackException;
import androidx.media3.common.Tracks;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.util.EventLogger;
import com.tv.player.R;

import logging.Logger;

import androidx.media3.exoplayer.DefaultLoadControl;
import androidx.media3.exoplayer.DefaultRenderersFactory;

import xtream.catchup.CatchupStream;
import xtream.catchup.RtcCatchupStream;
import xtream.catchup.ScheduledTask;
import xtream.catchup.StalkerCatchupStream;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class PlayerController {
    /**
     * Log tag used when the player listener reports a reload after an I/O error.
     */
    private static String TAG = "Player";
    /**
     * The one shared controller; stays null until getOrCreateInstance first runs.
     */
    private static PlayerController instance = null;
    private Context context;
    private AppCompatActivity activity;
    private ExoPlayer player;
    /**
     * Kept in a field so release() can detach the same listener object that startPlayback
     * attached.
     */
    private Player.Listener playerListener;
    private CoordinatorLayout overlayLayout;
    private FlexboxLayout loadingLayout;
    private TextView titleView, subtitleView, durationView, positionView, statusView;
    private ProgressBar progressBar;
    private CustomTimeBar timeBar;
    private FlexboxLayout topControls, messageContainer;
    private LinearLayout miniPlayerLayout;
    /**
     * Rebuilt by each startPlayback with startWith as its first entry; addItem appends to it, so
     * startPlayback must have run before addItem is called.
     */
    private List<StreamSource> items;
    private Playlist currentChannel;
    /**
     * Set by startPlayback and again by every bindItem call, so it always names the item whose
     * cover and titles are on screen.
     */
    private StreamSource currentItem;
    /**
     * Catchup task of the current session; the polling thread re-reads this field, so release()
     * nulling it ends the wait.
     */
    private ScheduledTask scheduledTask;
    /**
     * Live timeshift loader of the current session; release() stops it and nulls the field, which
     * ends the polling loop in startPlayback.
     */
    private BaseTimeshiftStream mediaLoader;
    private MediaSource mediaSource;
    /**
     * URL passed to ffprobe on every track change; startPlayback sets it to the stream URL.
     */
    private String playbackUrl;

    /**
     * Label texts looked up by the keys "Backward", "Pause", "Resume", "Forward", "GoToLive" and
     * "WatchFromStart" in initViews; only the first creation of the singleton sets it.
     */
    private JSObject localizedStrings;
    /**
     * Key into labelPaddings; it stays null when the constructor receives null.
     */
    private String language;

    /**
     * Session flags set by startPlayback. In this class, prepared guards the one-time initial seek
     * and timeshiftEnabled switches on the playedMillis bookkeeping in pause, resume and seek.
     */
    private boolean prepared, isReleased, started, isPlayingLive, vodMode, catchupMode, timeshiftEnabled, hasRewind;
    private boolean isPreparing, isBuffering;
    private int catchupDuration;
    /**
     * These four statics are reset by every startPlayback, with currentCatchupDuration copying the
     * catchup duration and the other three cleared, so they can be read without the instance.
     */
    public static int currentCatchupDuration;
    public static int seekOffset;
    public static boolean reloadPending;
    public static boolean errorShown;
    private String streamId;
    private String streamUrl;
    /**
     * Offset in ms that grows with paused time and backward seeks and shrinks with forward seeks
     * while timeshift is on; a jump to the live edge resets it to 0.
     */
    private long playedMillis;
    /**
     * Wall-clock ms of the last pause in timeshift mode (or of the startPlayback call);
     * resumePlayback measures the paused span from it.
     */
    private long playStartMillis;
    private boolean lowBandwidthMode;
    private String timeshiftPath;
    private String filesDir;
    private int windowSize;
    private String catchupPath;
    private String cacheDir;
    /**
     * Left padding in pixels for each control label, keyed first by language code and then by
     * label key; initViews reads it.
     */
    private HashMap<String, HashMap<String, Integer>> labelPaddings = new HashMap();

    {
        // Instance initializer, so both maps exist before the constructor body runs; the keys
        // match those initViews reads, and only "en" and "fr" are filled.
        HashMap<String, Integer> enPaddings = new HashMap();
        enPaddings.put("Pause", 881);
        enPaddings.put("Resume", 869);
        enPaddings.put("Forward", 1011);
        enPaddings.put("+30s", 1173);
        enPaddings.put("GoToLive", 1287);
        enPaddings.put("Backward", 717);
        enPaddings.put("-7s", 617);
        enPaddings.put("WatchFromStart", 390);

        HashMap<String, Integer> frPaddings = new HashMap();
        frPaddings.put("Pause", 881);
        frPaddings.put("Resume", 856);
        frPaddings.put("Forward", 1011);
        frPaddings.put("+30s", 1173);
        frPaddings.put("GoToLive", 1261);
        frPaddings.put("Backward", 731);
        frPaddings.put("-7s", 617);
        frPaddings.put("WatchFromStart", 340);

        labelPaddings.put("en", enPaddings);
        labelPaddings.put("fr", frPaddings);
    }

    /**
     * Private so instances only come from getOrCreateInstance; the four state flags start false.
     */
    private PlayerController(AppCompatActivity activity, Context context, JSObject localizedStrings, String language) {
        this.activity = activity;
        this.context = context;
        if (language != null) {
            this.language = language;
        }
        this.localizedStrings = localizedStrings;
        isReleased = false;
        isPreparing = false;
        isBuffering = false;
        isPlayingLive = false;
    }

    /**
     * Returns null until getOrCreateInstance has run at least once.
     */
    public static synchronized PlayerController getInstance() {
        return instance;
    }

    /**
     * On later calls only activity and context are replaced, so the strings and language from the
     * first call remain in use; synchronized on the class so two callers can't both create an
     * instance.
     */
    public static synchronized PlayerController getOrCreateInstance(AppCompatActivity activity, Context context, JSObject localizedStrings, String language) {
        if (instance == null) {
            instance = new PlayerController(activity, context, localizedStrings, language);
        } else {
            instance.setActivity(activity);
            instance.setContext(context);
        }
        return instance;
    }

    public TextView getDurationView() {
        return durationView;
    }

    public TextView getPositionView() {
        return positionView;
    }

    /**
     * Returns 0 when no player exists, such as before startPlayback or after release().
     */
    public long getDuration() {
        return player != null ? player.getDuration() : 0;
    }

    /**
     * Queries the database on every call rather than using the lowBandwidthMode field; a missing
     * row means false, and only the stored value "1" means true.
     */
    public boolean isLowBandwidthMode() {
        KeyValue pref = TVDatabase.getDatabase(context).getWatchHistoryDao().getByKey("LOW_BANDWIDTH_MODE");
        if (pref == null) {
            return false;
        } else {
            return pref.getValue().equals("1");
        }
    }

    public long getPlayedMs() {
        return playedMillis;
    }

    public Playlist getChannel(int id) {
        return TVDatabase.getDatabase(context).getSeriesHistoryDao().getById(id);
    }

    public List<StreamSource> getItems() {
        return items;
    }

    /**
     * Reads the stored setting each call and is independent of the timeshiftEnabled field that
     * startPlayback sets; only "1" counts as on.
     */
    public boolean isTimeshiftEnabled() {
        KeyValue timeshift = TVDatabase.getDatabase(context).getWatchHistoryDao().getByKey("TIMESHIFT");
        if (timeshift == null) {
            return false;
        } else {
            return timeshift.getValue().equals("1");
        }
    }

    /**
     * Falls back to 7200 when no row exists; a stored value that is not an integer makes parseInt
     * throw NumberFormatException.
     */
    public int getTimeshiftDuration() {
        KeyValue timeshift = TVDatabase.getDatabase(context).getWatchHistoryDao().getByKey("TIMESHIFT_DURATION");
        if (timeshift == null) {
            return 7200;
        } else {
            return Integer.parseInt(timeshift.getValue());
        }
    }

    /**
     * INVISIBLE rather than GONE, so the overlay keeps its place in the layout and showOverlay can
     * restore it as it was.
     */
    public void hideOverlay() {
        if (overlayLayout != null)
            overlayLayout.setVisibility(View.INVISIBLE);
    }

    public void hideControllerView() {
        if (playerView != null)
            playerView.hideController();
    }

    /**
     * Declared here but filled by initViews; the null checks in the methods above cover calls made
     * before that.
     */
    private PlayerView playerView;

    /**
     * Must run once the activity layout holds these ids and before startPlayback. It looks up
     * every view, tints the buttons, and sets the localized label texts with per-language
     * paddings.
     */
    public void initViews() {
        topControls = activity.findViewById(R.id.top_controls);
        miniPlayerLayout = activity.findViewById(R.id.mini_player);
        overlayLayout = activity.findViewById(R.id.overlay);
        playerView = activity.findViewById(R.id.player_view);
        messageContainer = activity.findViewById(R.id.message_container);
        // A timeout of 0 stops the controller from hiding itself, so it stays until
        // hideControllerView is called.
        playerView.setControllerShowTimeoutMs(0);
        playerView.setVisibility(View.GONE);
        loadingLayout = activity.findViewById(R.id.loader_view);
        progressBar = activity.findViewById(R.id.loading_progress);
        progressBar.setVisibility(View.GONE);
        statusView = activity.findViewById(R.id.streaming_status);
        statusView.setVisibility(View.GONE);
        timeBar = activity.findViewById(R.id.exo_progress);
        // ARGB colors: white for the unplayed part, grey for the buffered part, blue for the
        // played part.
        timeBar.setUnplayedColor(0xFFFFFFFF);
        timeBar.setBufferedColor(0xFF5C5B5B);
        timeBar.setPlayedColor(0xFF2C82C9);
        titleView = activity.findViewById(R.id.item_title);
        subtitleView = activity.findViewById(R.id.item_subtitle);
        durationView = activity.findViewById(R.id.exo_duration);
        positionView = activity.findViewById(R.id.exo_position);
        // Secondary buttons get a partly transparent white, and play and pause get full white;
        // updateButtonVisibility uses the same two tints to mark which control is active.
        tintButton(activity.findViewById(R.id.backward_skip), 0xABFFFFFF);
        tintButton(activity.findViewById(R.id.backward), 0xABFFFFFF);
        tintButton(activity.findViewById(R.id.play), 0xFFFFFFFF);
        tintButton(activity.findViewById(R.id.pause), 0xFFFFFFFF);
        tintButton(activity.findViewById(R.id.forward), 0xABFFFFFF);
        tintButton(activity.findViewById(R.id.forward_skip), 0xABFFFFFF);
        tintButton(activity.findViewById(R.id.go_to_live), 0xABFFFFFF);
        tintButton(activity.findViewById(R.id.watch_from_start), 0xABFFFFFF);
        TextView backwardSkipLabel = activity.findViewById(R.id.backward_skip_label);
        // The language must be "en" or "fr", the only keys in labelPaddings; otherwise
        // langPaddings is null and the next line throws NullPointerException.
        HashMap<String, Integer> langPaddings = labelPaddings.get(language);
        // The skip labels only get padding; their text is not set from localizedStrings.
        backwardSkipLabel.setPadding(langPaddings.get("-7s"), 0, 0, 0);
        TextView forwardSkipLabel = activity.findViewById(R.id.forward_skip_label);
        forwardSkipLabel.setPadding(langPaddings.get("+30s"), 0, 0, 0);
        TextView backwardLabel = activity.findViewById(R.id.backward_label);
        backwardLabel.setText(localizedStrings.getString("Backward"));
        backwardLabel.setPadding(langPaddings.get("Backward"), 0, 0, 0);
        TextView pauseLabel = activity.findViewById(R.id.pause_label);
        pauseLabel.setText(localizedStrings.getString("Pause"));
        pauseLabel.setPadding(langPaddings.get("Pause"), 0, 0, 0);
        TextView resumeLabel = activity.findViewById(R.id.play_label);
        resumeLabel.setText(localizedStrings.getString("Resume"));
        resumeLabel.setPadding(langPaddings.get("Resume"), 0, 0, 0);
        TextView forwardLabel = activity.findViewById(R.id.forward_label);
        forwardLabel.setText(localizedStrings.getString("Forward"));
        forwardLabel.setPadding(langPaddings.get("Forward"), 0, 0, 0);
        TextView goToLiveLabel = activity.findViewById(R.id.go_to_live_label);
        goToLiveLabel.setText(localizedStrings.getString("GoToLive"));
        goToLiveLabel.setPadding(langPaddings.get("GoToLive"), 0, 0, 0);
        TextView watchFromStartLabel = activity.findViewById(R.id.watch_from_start_label);
        watchFromStartLabel.setText(localizedStrings.getString("WatchFromStart"));
        watchFromStartLabel.setPadding(langPaddings.get("WatchFromStart"), 0, 0, 0);
        playerView.setBackgroundColor(0xFF000000);
        // Starting mini-player position; setFullscreen(false) returns it to the same spot.
        miniPlayerLayout.setX(80);
        miniPlayerLayout.setY(100);
    }

    public boolean isControllerVisible() {
        return playerView != null ? playerView.isControllerFullyVisible() : false;
    }

    public boolean isVodContent() {
        return vodMode;
    }

    public boolean isPlayingNow() {
        return player != null ? player.isPlaying() : false;
    }

    /**
     * In timeshift mode it records when the pause began, so resumePlayback can add the paused span
     * to playedMillis.
     */
    public void pausePlayback() {
        if (player != null) {
            if (vodMode && timeshiftEnabled)
                playStartMillis = System.currentTimeMillis();
            player.pause();
        }
    }

    /**
     * Resets all session state, sets button visibility for the mode, and builds a new ExoPlayer
     * with mode-specific buffering. It then starts a loader or task chosen by playlist type and
     * resolves call once that source is ready or cancelled. Playback itself starts later on the UI
     * thread. Each call creates a new player and assigns the field without releasing the old one,
     * so callers run release() first.
     */
    public void startPlayback(PluginCall call, String streamId, String streamUrl, boolean vodMode, boolean catchupMode, StreamSource startWith, boolean hasRewind, int catchupDuration, int seekTo, Playlist playlist, boolean lowBandwidthMode, boolean enableTimeshift, String timeshiftPath, String filesDir, int windowSize, String catchupPath, String cacheDir) {
        // A new list per session, holding only the starting item until addItem adds more.
        items = new ArrayList<>();
        currentItem = startWith;
        items.add(startWith);
        currentChannel = playlist;
        this.streamId = streamId;
        this.streamUrl = streamUrl;
        this.playbackUrl = streamUrl;
        // Cleared so the first STATE_READY of a catchup session applies seekTo exactly once.
        prepared = false;
        this.hasRewind = hasRewind;
        this.catchupDuration = catchupDuration;
        started = true;
        isPlayingLive = false;
        // Starts the timing baseline for playedMillis bookkeeping at zero offset.
        playStartMillis = System.currentTimeMillis();
        playedMillis = 0;
        this.lowBandwidthMode = lowBandwidthMode;
        timeshiftEnabled = enableTimeshift;
        this.timeshiftPath = timeshiftPath;
        this.filesDir = filesDir;
        this.windowSize = windowSize;
        this.catchupPath = catchupPath;
        this.cacheDir = cacheDir;
        // The shared statics are reset here so values from a previous session can't leak into this
        // one.
        currentCatchupDuration = catchupDuration;
        seekOffset = 0;
        reloadPending = false;
        errorShown = false;
        // Update UI
        this.vodMode = vodMode;
        this.catchupMode = catchupMode;
        loadingLayout.setVisibility(View.VISIBLE);
        playerView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        statusView.setVisibility(View.GONE);
        if (vodMode) {
            durationView.setVisibility(View.VISIBLE);
            positionView.setVisibility(View.VISIBLE);
            titleView.setVisibility(View.GONE);
            subtitleView.setVisibility(View.GONE);
            // Elapsed time of the program so far. Example: a program that started 600000 ms ago
            // and runs 3600000 ms shows 600000 as position and 3600000 as duration, formatted by
            // CustomTimeBar.
            long position = System.currentTimeMillis() - startWith.getStart();
            long duration = startWith.getEnd() - startWith.getStart();
            positionView.setText(CustomTimeBar.formatTime(position));
            durationView.setText(CustomTimeBar.formatTime(duration));
            // The transport buttons are hidden first and shown again below only when timeshift is
            // enabled.
            activity.findViewById(R.id.backward_skip).setVisibility(View.INVISIBLE);
            activity.findViewById(R.id.backward).setVisibility(View.INVISIBLE);
            activity.findViewById(R.id.forward).setVisibility(View.INVISIBLE);
            activity.findViewById(R.id.forward_skip).setVisibility(View.INVISIBLE);
            activity.findViewById(R.id.go_to_live).setVisibility(View.INVISIBLE);
            // Watch-from-start is offered only for non-CLASSIC playlists that support rewind.
            if (!playlist.getMode().equals("CLASSIC") && hasRewind) {
                activity.findViewById(R.id.watch_from_start).setVisibility(View.VISIBLE);
            } else {
                activity.findViewById(R.id.watch_from_start).setVisibility(View.INVISIBLE);
            }
            View pauseButton = activity.findViewById(R.id.pause);
            if (enableTimeshift) {
                pauseButton.setVisibility(View.VISIBLE);
                activity.findViewById(R.id.play).setVisibility(View.INVISIBLE);
                activity.findViewById(R.id.backward_skip).setVisibility(View.VISIBLE);
                activity.findViewById(R.id.backward).setVisibility(View.VISIBLE);
                activity.findViewById(R.id.forward).setVisibility(View.VISIBLE);
                activity.findViewById(R.id.forward_skip).setVisibility(View.VISIBLE);
                activity.findViewById(R.id.go_to_live).setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.INVISIBLE);
                activity.findViewById(R.id.play).setVisibility(View.INVISIBLE);
            }
        } else {
            // Catchup mode shows titles instead of times and always offers every transport button;
            // watch-from-start depends only on hasRewind.
            durationView.setVisibility(View.GONE);
            positionView.setVisibility(View.GONE);
            titleView.setVisibility(View.VISIBLE);
            subtitleView.setVisibility(View.VISIBLE);
            activity.findViewById(R.id.backward_skip).setVisibility(View.VISIBLE);
            activity.findViewById(R.id.backward).setVisibility(View.VISIBLE);
            activity.findViewById(R.id.forward).setVisibility(View.VISIBLE);
            activity.findViewById(R.id.forward_skip).setVisibility(View.VISIBLE);
            activity.findViewById(R.id.go_to_live).setVisibility(View.VISIBLE);
            if (hasRewind) {
                activity.findViewById(R.id.watch_from_start).setVisibility(View.VISIBLE);
            } else {
                activity.findViewById(R.id.watch_from_start).setVisibility(View.INVISIBLE);
            }
        }
        // Fills the cover and the title views for the starting item before the player exists.
        bindItem(currentItem);

        // Create player
        DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(context);
        // Extension decoders are tried before the platform ones.
        renderersFactory.setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER);
        // Maximum buffer duration: 50 s when vodMode is true, 4 min otherwise.
        int bufferMax = vodMode ? 50000 : 240_000; // 50s : 4min

        DefaultLoadControl.Builder loadControl = new DefaultLoadControl.Builder();
        // Minimum buffer duration; when vodMode is true it equals bufferMax, so the buffer target
        // is a fixed 50 s.
        int bufMin = 50000;
        int minBuffer = getBufferSizeMs(playlist.getBufferSize());
        if ((playlist.getType().equals("XTREAM") || playlist.getType().equals("STALKER")) && playlist.getMode().equals("CLASSIC") && vodMode) { // for VOD prebuffer 10s
            minBuffer = 10_000;
        }
        // Only the last argument takes the 10 s override; the third always comes from the playlist
        // buffer size. For a SMALL playlist in classic XTREAM VOD the arguments are (50000, 50000,
        // 3000, 10000).
        loadControl.setBufferDurationsMs(bufMin, bufferMax, getBufferSizeMs(playlist.getBufferSize()), minBuffer);
        // Keeps 30 s of already-played media for quick backward seeks; false means the back buffer
        // is not extended back to a keyframe.
        loadControl.setBackBuffer(30000, false);
        // Buffer durations, not byte size limits, decide when loading stops.
        loadControl.setPrioritizeTimeOverSizeThresholds(true);
        player = new ExoPlayer.Builder(context).setRenderersFactory(renderersFactory).setLoadControl(loadControl.build()).build();

        // Listener that matches the refresh rate, performs the one-time initial seek, retries on
        // I/O errors and swaps play and pause buttons.
        playerListener = new Player.Listener() {
            @Override
            public void onTracksChanged(Tracks tracks) {
                Player.Listener.super.onTracksChanged(tracks);
                // Match the display refresh rate to the stream frame rate reported by ffprobe
                String value = FFprobeKit.execute("-v error -select_streams v:0 -show_entries stream=r_frame_rate -of default=noprint_wrappers=1:nokey=1 \"" + playbackUrl + "\"").getOutput().split("\n")[0];
                // The first output line is a rational rate. Example: "50/1" gives 50.0 and
                // "30000/1001" gives about 29.97. A missing "/" or a non-numeric part throws
                // inside the try, and the catch drops it, leaving the window unchanged.
                if (value != null) {
                    try {
                        String[] frames = value.split("/");
                        float frameRate = (float) Integer.parseInt(frames[0]) / Integer.parseInt(frames[1]);
                        // The refresh rate is a hint in the window attributes; reassigning the
                        // attributes makes the window apply it.
                        WindowManager.LayoutParams layoutParams = activity.getWindow().getAttributes();
                        layoutParams.preferredRefreshRate = frameRate;
                        activity.getWindow().setAttributes(layoutParams);
                    } catch (Exception e) {

                    }
                }
            }

            @Override
            public void onPlaybackStateChanged(int state) {
                Player.Listener.super.onPlaybackStateChanged(state);
                // When vodMode is true, readiness only sets isPlayingLive. In catchup mode the
                // first ready state seeks to seekTo ms, and both seek methods set prepared first
                // so this initial seek can't override a user seek.
                if (state == Player.STATE_READY) {
                    if (vodMode) {
                        isPlayingLive = true;
                        return;
                    }
                    if (!prepared) {
                        player.seekTo(seekTo != 0 ? seekTo : 0);
                        prepared = true;
                    }
                }
            }

            @Override
            public void onPlayerError(PlaybackException error) {
                // Only error code 2000 is logged and answered with prepare(); other codes are ignored
                // here.
                if (error.errorCode == PlaybackException.ERROR_CODE_IO_UNSPECIFIED) {
                    Logger.info(TAG, "Player error, trying to reload");
                    // prepare() reloads the current media source with the same player.
                    getPlayer().prepare();
                }
            }

            // Keeps the screen on while playing. The play and pause buttons swap only when
            // timeshift is on or in catchup mode, and the labels swap only if one of them is
            // already shown, which marks play-pause as the focused control.
            @Override
            public void onIsPlayingChanged(boolean isPlaying) {
                Player.Listener.super.onIsPlayingChanged(isPlaying);
                ImageButton playButton = getActivity().findViewById(R.id.play);
                TextView playLabel = getActivity().findViewById(R.id.play_label);
                ImageButton pauseButton = getActivity().findViewById(R.id.pause);
                TextView pauseLabel = getActivity().findViewById(R.id.pause_label);
                FrameLayout playerFrame = getPlayerView();

                if (isPlaying) {
                    playerFrame.setKeepScreenOn(true);
                    if (enableTimeshift || !vodMode) {
                        pauseButton.setVisibility(View.VISIBLE);
                        playButton.setVisibility(View.GONE);
                    }
                } else {
                    playerFrame.setKeepScreenOn(false);
                    if (enableTimeshift || !vodMode) {
                        pauseButton.setVisibility(View.GONE);
                        playButton.setVisibility(View.VISIBLE);
                    }
                }
                if (playLabel.getVisibility() == View.VISIBLE || pauseLabel.getVisibility() == View.VISIBLE) {
                    if (enableTimeshift || !vodMode) {
                        if (isPlaying) {
                            playLabel.setVisibility(View.GONE);
                            pauseLabel.setVisibility(View.VISIBLE);
                        } else {
                            playLabel.setVisibility(View.VISIBLE);
                            pauseLabel.setVisibility(View.GONE);
                        }
                    }
                }
            }
        };
        // EventLogger writes the player's analytics events to the log.
        player.addListener(playerListener);
        player.addAnalyticsListener(new EventLogger());
        playerView.setPlayer(player);
        // The controller appears only through showControls, not on playback events.
        playerView.setControllerAutoShow(false);
        // Picks the loader by playlist type: STALKER, XTREAM, RTC and M3U each have their own
        // class, and EBOX builds a source at once. Any other type leaves mediaLoader null and
        // returns before any view or call is touched.
        if (vodMode) {
            BaseTimeshiftStream loader = null;
            if (currentChannel.getType().equals("STALKER")) {
                loader = new HlsTimeshiftStream(context, timeshiftPath, filesDir, playlist, streamId, streamUrl, windowSize);
            } else if (currentChannel.getType().equals("XTREAM")) {
                loader = new LiveTimeshiftStream(context, timeshiftPath, filesDir, playlist, streamId, windowSize);
            } else if (currentChannel.getType().equals("RTC")) {
                loader = new ModernLiveStream(context, timeshiftPath, filesDir, playlist, streamId, windowSize);
            } else if (currentChannel.getType().equals("M3U")) {
                loader = new M3uTimeshiftStream(context, timeshiftPath, filesDir, playlist, streamUrl, windowSize);
            } else if (currentChannel.getType().equals("EBOX")) {
                // EBOX needs no loader or polling. The source is built right away.
                activity.runOnUiThread(() -> {
                    loadingLayout.setVisibility(View.GONE);
                    playerView.setVisibility(View.VISIBLE);
                });
                mediaSource = MediaSourceFactory.getInstance(context).createEboxLiveSource(streamUrl, streamId, currentChannel);
                activity.runOnUiThread(() -> {
                    player.setMediaSource(mediaSource);
                    player.prepare();
                    player.play();
                });
                if (null != call) call.resolve(new JSObject().put("value", true));
                return;
            }
            mediaLoader = loader;
            if (null == mediaLoader)
                return;
            // Starts loading before the polling thread begins checking isReady.
            mediaLoader.startStream();
            new Thread(() -> {
                // The loop re-reads mediaLoader on every 200 ms pass, so the wait ends when
                // release() nulls it, when a cancel is requested, or when the loader becomes
                // ready. Each pass reads the field once, since release() may null it meanwhile.
                BaseTimeshiftStream waited;
                while (null != (waited = mediaLoader) && !waited.getCancelRequested() && !waited.isReady()) {
                    try {
                        Thread.sleep(200);
                    } catch (Exception e) {}
                }
                // The caller is resolved however the wait ends, even on cancel or release, so it
                // is never left waiting.
                if (null != call) {
                    JSObject result = new JSObject();
                    result.put("value", true);
                    call.resolve(result);
                }
                // A non-null loader that was not cancelled means the loop ended because the loader
                // was ready.
                if (null != waited && !waited.getCancelRequested()) {
                    activity.runOnUiThread(() -> {
                        loadingLayout.setVisibility(View.GONE);
                        playerView.setVisibility(View.VISIBLE);
                    });
                    // The source is built off the UI thread and stored in the field so release()
                    // can clear it.
                    mediaSource = MediaSourceFactory.getInstance(context).createTimeshiftSource(waited);
                    activity.runOnUiThread(() -> {
                        // release() may have run since, and its player is gone
                        if (player == null) return;
                        player.setMediaSource(mediaSource);
                        player.prepare();
                        player.play();
                    });
                }
            }).start();
        } else {
            // Picks the catchup task by playlist type, passing the program start and the catchup
            // duration. M3U and any unknown type leave task null and return, and EBOX builds its
            // catchup source directly.
            ScheduledTask task = null;
            if (currentChannel.getType().equals("STALKER")) {
                task = new StalkerCatchupStream(context, catchupPath, cacheDir, playlist, streamId, streamUrl, startWith.getStart(), catchupDuration);
            } else if (currentChannel.getType().equals("XTREAM")) {
                task = new CatchupStream(context, catchupPath, cacheDir, playlist, streamId, startWith.getStart(), catchupDuration);
            } else if (currentChannel.getType().equals("RTC")) {
                task = new RtcCatchupStream(context, catchupPath, cacheDir, playlist, streamId, streamUrl, startWith.getStart(), catchupDuration);
            } else if (currentChannel.getType().equals("EBOX")) {
                activity.runOnUiThread(() -> {
                    loadingLayout.setVisibility(View.GONE);
                    playerView.setVisibility(View.VISIBLE);
                });
                mediaSource = MediaSourceFactory.getInstance(context).createEboxCatchupSource(streamUrl, streamId, currentChannel, startWith);
                activity.runOnUiThread(() -> {
                    player.setMediaSource(mediaSource);
                    player.prepare();
                    player.play();
                });
                if (null != call) call.resolve(new JSObject().put("value", true));
                return;
            }
            scheduledTask = task;
            if (null == scheduledTask)
                return;
            scheduledTask.start();
            new Thread(() -> {
                ScheduledTask waited;
                // Same wait as the timeshift branch: each pass reads scheduledTask once and stops
                // on release, cancel or readiness.
                while (null != (waited = scheduledTask) && !waited.getCancelRequested() && !waited.isReady()) {
                    try {
                        Thread.sleep(200);
                    } catch (Exception e) {}
                }
                if (null != call) {
                    JSObject result = new JSObject();
                    result.put("value", true);
                    call.resolve(result);
                }
                // Only a ready task that was not cancelled leads to a source and playback.
                if (null != waited && !waited.getCancelRequested()) {
                    activity.runOnUiThread(() -> {
                        loadingLayout.setVisibility(View.GONE);
                        playerView.setVisibility(View.VISIBLE);
                    });
                    mediaSource = MediaSourceFactory.getInstance(context).createCatchupSource(waited);
                    activity.runOnUiThread(() -> {
                        if (player == null) return;
                        player.setMediaSource(mediaSource);
                        player.prepare();
                        player.play();
                    });
                }
            }).start();
        }
    }

    /**
     * These private accessors let the listener read the current fields when it runs, not values
     * captured when it was created.
     */
    private PlayerView getPlayerView() {
        return playerView;
    }

    private AppCompatActivity getActivity() {
        return activity;
    }

    private ExoPlayer getPlayer() {
        return player;
    }

    /**
     * Adds the paused span to playedMillis. Example: paused at 1000000 ms and resumed at 1012000
     * ms gives +12000. playStartMillis is then zeroed, so each resume needs a pausePlayback before
     * it.
     */
    public void resumePlayback() {
        if (player != null) {
            if (vodMode && timeshiftEnabled) {
                playedMillis = playedMillis + (System.currentTimeMillis() - playStartMillis);
                playStartMillis = 0;
            }
            player.play();
        }
    }

    /**
     * Moves the label highlight from one control group to another. Groups hold button and label
     * ids in pairs, so only even indices are handled. For play-pause, the pause pair (indices 2,
     * 3) is used while playing and the play pair otherwise. A null or unknown name gives an empty
     * list, and that loop does nothing.
     */
    public void updateButtonVisibility(String hideButtonId, String showButtonId) {
        if (player == null) return;
        List<Integer> hideIds = getButtonIds(hideButtonId);
        List<Integer> showIds = getButtonIds(showButtonId);

        for (int i = 0; i < hideIds.size(); i++) {
            if (i % 2 == 0) {
                ImageButton button;
                TextView label;
                if (hideButtonId.equals("play-pause")) {
                    if (player.isPlaying()) {
                        button = activity.findViewById(hideIds.get(2));
                        label = activity.findViewById(hideIds.get(3));
                    } else {
                        button = activity.findViewById(hideIds.get(0));
                        label = activity.findViewById(hideIds.get(1));
                    }
                } else {
                    button = activity.findViewById(hideIds.get(i));
                    label = activity.findViewById(hideIds.get(i + 1));
                }
                label.setVisibility(View.GONE);
                // Hidden controls get the dim tint; a shown ordinary button gets full white, while
                // a shown play or pause button keeps the dim tint.
                tintButton(button, 0xABFFFFFF);
            }
        }

        for (int i = 0; i < showIds.size(); i++) {
            if (i % 2 == 0) {
                ImageButton button;
                TextView label;
                if (showButtonId.equals("play-pause")) {
                    if (player.isPlaying()) {
                        button = activity.findViewById(showIds.get(2));
                        label = activity.findViewById(showIds.get(3));
                    } else {
                        button = activity.findViewById(showIds.get(0));
                        label = activity.findViewById(showIds.get(1));
                    }
                    label.setVisibility(View.VISIBLE);
                    tintButton(button, 0xABFFFFFF);
                } else {
                    button = activity.findViewById(showIds.get(i));
                    label = activity.findViewById(showIds.get(i + 1));
                    label.setVisibility(View.VISIBLE);
                    tintButton(button, 0xFFFFFFFF);
                }
            }
        }
    }

    public void setActivity(AppCompatActivity activity) {
        this.activity = activity;
    }

    /**
     * A null message clears the text and hides the container; any other value is shown.
     */
    public void setMessage(String message) {
        TextView errorMessage = activity.findViewById(R.id.message);
        if (message == null) {
            errorMessage.setText("");
            messageContainer.setVisibility(View.INVISIBLE);
        } else {
            errorMessage.setText(message);
            messageContainer.setVisibility(View.VISIBLE);
        }
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Fullscreen pins the mini player to the origin at full size; otherwise it goes back to 80,100
     * at 280 by 157 dp.
     */
    public void setFullscreen(boolean value) {
        if (value) {
            ViewUtils.moveTo(miniPlayerLayout, 0, 0);
            miniPlayerLayout.getLayoutParams().width = LinearLayout.LayoutParams.MATCH_PARENT;
            miniPlayerLayout.getLayoutParams().height = LinearLayout.LayoutParams.MATCH_PARENT;
        } else {
            ViewUtils.moveTo(miniPlayerLayout, 80, 100);
            miniPlayerLayout.getLayoutParams().width = (int) ViewUtils.dpToPx(context, 280);
            miniPlayerLayout.getLayoutParams().height = (int) ViewUtils.dpToPx(context, 157);
        }
        // The params were changed in place, so passing them back is what makes the layout update.
        miniPlayerLayout.setLayoutParams(miniPlayerLayout.getLayoutParams());
    }

    /**
     * Only x is converted from dp to pixels; y is passed through unchanged.
     */
    public void setMiniPosition(int x, int y) {
        ViewUtils.moveTo(miniPlayerLayout, ViewUtils.dpToPx(context, x), y);
    }


    /**
     * mutate() gives this button its own drawable state, so the tint does not spread to other
     * views sharing the same icon.
     */
    private void tintButton(ImageButton button, int color) {
        Drawable icon = androidx.core.graphics.drawable.DrawableCompat.wrap(button.getDrawable());
        androidx.core.graphics.drawable.DrawableCompat.setTintList(icon.mutate(), ColorStateList.valueOf(color));
        button.setImageDrawable(icon);
    }

    /**
     * A null or empty image URL shows the placeholder; otherwise Picasso loads the image into the
     * cover asynchronously. The title and subtitle filled here are different views from the
     * item_title and item_subtitle views that startPlayback shows or hides.
     */
    public void bindItem(StreamSource item) {
        ImageView cover = activity.findViewById(R.id.cover);
        if (item.getImage() != null && !item.getImage().equals("")) {
            Picasso.get().load(item.getImage()).into(cover);
        } else {
            cover.setImageDrawable(activity.getDrawable(R.drawable.video_placeholder_thumbnail));
        }
        TextView title = activity.findViewById(R.id.title);
        title.setText(item.getTitle());
        TextView subtitle = activity.findViewById(R.id.subtitle);
        subtitle.setText(item.getSubtitle());
        currentItem = item;
    }

    public void showOverlay() {
        if (this.overlayLayout != null)
            overlayLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Opens the controller with every secondary label hidden. Only the play or pause label that
     * matches the current state is shown. When vodMode is true and timeshift is off, play and
     * pause are hidden and watch-from-start is labelled if rewind exists. The other branch reads
     * player directly, so it needs startPlayback to have run.
     */
    public void showControls() {
        if (playerView != null) {
            playerView.showController();
            activity.findViewById(R.id.backward_skip_label).setVisibility(View.GONE);
            activity.findViewById(R.id.backward_label).setVisibility(View.GONE);
            activity.findViewById(R.id.forward_label).setVisibility(View.GONE);
            activity.findViewById(R.id.forward_skip_label).setVisibility(View.GONE);
            activity.findViewById(R.id.go_to_live_label).setVisibility(View.GONE);
            activity.findViewById(R.id.watch_from_start_label).setVisibility(View.GONE);
            ImageButton playButton = activity.findViewById(R.id.play);
            TextView playLabel = activity.findViewById(R.id.play_label);
            ImageButton pauseButton = activity.findViewById(R.id.pause);
            TextView pauseLabel = activity.findViewById(R.id.pause_label);
            ImageButton watchFromStartButton = activity.findViewById(R.id.watch_from_start);
            TextView watchFromStartLabel = activity.findViewById(R.id.watch_from_start_label);
            if (!timeshiftEnabled && vodMode) {
                if (hasRewind) {
                    watchFromStartButton.setVisibility(View.VISIBLE);
                    watchFromStartLabel.setVisibility(View.VISIBLE);
                }
                playButton.setVisibility(View.GONE);
                playLabel.setVisibility(View.GONE);
                pauseButton.setVisibility(View.INVISIBLE);
                pauseLabel.setVisibility(View.INVISIBLE);
            } else {
                // Show current state buttons
                if (player.isPlaying()) {
                    playButton.setVisibility(View.GONE);
                    playLabel.setVisibility(View.GONE);
                    pauseButton.setVisibility(View.VISIBLE);
                    pauseLabel.setVisibility(View.VISIBLE);
                } else {
                    playButton.setVisibility(View.VISIBLE);
                    playLabel.setVisibility(View.VISIBLE);
                    pauseButton.setVisibility(View.GONE);
                    pauseLabel.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Throws if startPlayback has never run, since items is created there.
     */
    public void addItem(StreamSource item) {
        items.add(item);
    }

    /**
     * Setting prepared stops a pending initial seek from overriding this one. In timeshift mode a
     * target before 0 is ignored. Example: position 40000 with ms 7000 seeks to 33000 and adds
     * 7000 to playedMillis, while ms 50000 would give -10000 and return.
     */
    public void seekBackward(int ms) {
        if (player != null) {
            prepared = true;
            long currentPosition = player.getCurrentPosition();
            long newPosition = currentPosition - ms;
            if (vodMode && timeshiftEnabled) {
                if (newPosition < 0) return;
                this.playedMillis += ms;
            }
            player.seekTo(newPosition);
        }
    }

    /**
     * Releases the player first, then stops the loader and the task; nulling them ends the polling
     * loops and makes the queued UI runnables return early. The singleton survives, and a later
     * startPlayback builds a new player.
     */
    public void release() {
        isReleased = false;
        isPreparing = false;
        if (player != null) {
            player.removeListener(playerListener);
            player.release();
            player = null;
            mediaSource = null;
        }
        if (mediaLoader != null) {
            mediaLoader.stop();
            mediaLoader = null;
        }
        if (scheduledTask != null) {
            scheduledTask.release();
            scheduledTask = null;
        }
    }

    /**
     * In timeshift mode the live edge is taken as 60 s before the duration. ms 0, or a target past
     * that edge, jumps to the edge and resets playedMillis. Example: duration 3600000, position
     * 3500000 and ms 30000 seek to 3530000 and subtract 30000; from 3520000 the target 3550000
     * exceeds 3540000, so it seeks to 3540000.
     */
    public void seekForward(int ms) {
        if (player != null) {
            prepared = true;
            long currentPosition = player.getCurrentPosition();
            long newPosition = currentPosition + ms;
            if (vodMode && timeshiftEnabled) {
                long livePosition = player.getDuration() - 60_000;
                if (ms == 0 || newPosition > livePosition) {
                    player.seekTo(livePosition);
                    playedMillis = 0;
                    return;
                }
                this.playedMillis -= ms;
            }
            player.seekTo(newPosition);
        }
    }

    /**
     * A key other than SMALL, MEDIUM or LARGE yields 0, and a null key makes the string switch
     * throw NullPointerException.
     */
    public int getBufferSizeMs(String key) {
        switch(key) {
            case "SMALL":           // 3s
                return 3000;
            case "MEDIUM":          // 5s
                return 5000;
            case "LARGE":           // 10s
                return 10000;
            default:
                return 0;
        }
    }

    /**
     * Each list alternates button id and label id; play-pause holds two pairs, play then pause,
     * and updateButtonVisibility depends on that order.
     */
    public List<Integer> getButtonIds(String name) {
        if (name == null)
            return Arrays.asList();
        switch(name) {
            case "backward-skip":
                return Arrays.asList(R.id.backward_skip, R.id.backward_skip_label);
            case "backward":
                return Arrays.asList(R.id.backward, R.id.backward_label);
            case "play-pause":
                return Arrays.asList(R.id.play, R.id.play_label, R.id.pause, R.id.pause_label);
            case "forward":
                return Arrays.asList(R.id.forward, R.id.forward_label);
            case "forward-skip":
                return Arrays.asList(R.id.forward_skip, R.id.forward_skip_label);
            case "go-to-live":
                return Arrays.asList(R.id.go_to_live, R.id.go_to_live_label);
            case "watch-from-start":
                return Arrays.asList(R.id.watch_from_start, R.id.watch_from_start_label);
            default:
                return Arrays.asList();
        }
    }

    public StreamSource getCurrentItem() {
        return currentItem;
    }

    /**
     * Returns 0 when no player exists, such as before startPlayback or after release().
     */
    public long getCurrentPosition() {
        if (player != null) {
            return player.getCurrentPosition();
        }
        return 0;
    }
}
