/*
 * Plays one video in an Android fragment through a Media3 ExoPlayer and exposes public methods
 * that a Capacitor plugin calls to drive its own controls and two track-picking panels.
 * onCreateView finds and styles the controls, fills labels from pluginCall, pads them from a
 * per-language table and creates the track lists. onStart then calls initPlayer, which builds the
 * player, attaches a listener and starts playback, and onStop releases it. The listener fills the
 * track lists once, swaps play and pause views, seeks to startPosition on first readiness and
 * reports decoder errors to plugin. Changing a track takes two steps: next/previous move an index,
 * then apply* hands that entry to the player.
 */
package app.player;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;
import androidx.media3.exoplayer.hls.HlsMediaSource;
import androidx.media3.ui.DefaultTimeBar;
import androidx.media3.ui.PlayerView;
import androidx.recyclerview.widget.RecyclerView;

import com.getcapacitor.JSObject;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexboxLayout;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.squareup.picasso.Picasso;
import com.zalvilin.exoplayerprogressive.ExoPlayerProgressivePlugin;

import androidx.media3.datasource.DefaultDataSource;
import androidx.media3.datasource.DefaultHttpDataSource;
import androidx.media3.datasource.FileDataSource;

import androidx.media3.exoplayer.source.DefaultMediaSourceFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import androidx.media3.common.C;
import androidx.media3.common.Format;
import androidx.media3.common.MediaItem;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.common.TrackSelectionOverride;
import androidx.media3.common.TrackSelectionParameters;
import androidx.media3.common.Tracks;

import androidx.media3.exoplayer.DefaultLoadControl;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.DefaultRenderersFactory;

import androidx.media3.exoplayer.source.MediaSource;
import androidx.media3.exoplayer.source.ProgressiveMediaSource;
import com.tv.player.R;

/**
 * The public fields must be assigned before the fragment's view is created, because onCreateView
 * and initPlayer read them without null checks; language must be "en" or "fr", the only keys put
 * into labelsByLanguage.
 */
public class PlayerFragment extends Fragment {
    /**
     * Source of the label strings, read by key (Backward, Pause, Resume, Forward, Replay, Audio,
     * Subtitles, None) in onCreateView.
     */
    public JSObject pluginCall;
    /**
     * Receives playback error reports from onPlayerError, through onFFMPEGError or
     * notifyCompatiblePlayNeeded.
     */
    public ExoPlayerProgressivePlugin plugin;

    // User configurable settings
    public String videoUrl;
    public String language;
    public String title;
    public String posterUrl;
    /**
     * Milliseconds, handed to ExoPlayer.seekTo once, on the first STATE_READY; 0 keeps playback at
     * the start.
     */
    public int startPosition;
    /**
     * Chooses the reaction to a MediaCodec renderer error: true calls plugin.onFFMPEGError, false
     * calls plugin.notifyCompatiblePlayNeeded.
     */
    public boolean ffmpegFallback;

    // Global
    private HashMap<String, HashMap<String, Integer>> labelsByLanguage;
    private Context context;
    private PackageManager packageManager;
    private View rootView;
    private ConstraintLayout controlsLayout;
    private ExoPlayer player;
    private Player.Listener playerListener;
    private PlayerView playerView;
    private MediaSource mediaSource;
    private TextView titleView;
    private ImageView posterView;
    private FlexboxLayout bottomBar;
    private DefaultTimeBar timeBar;
    private ImageButton backwardSkipButton;
    private ImageButton backwardButton;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton forwardButton;
    private ImageButton forwardSkipButton;
    private ImageButton watchFromStartButton;
    private ImageButton audioButton;
    private ImageButton subtitlesButton;
    private TextView backwardSkipLabel;
    private TextView backwardLabel;
    private TextView pauseLabel;
    private TextView playLabel;
    private TextView forwardLabel;
    private TextView forwardSkipLabel;
    private TextView replayLabel;
    private TextView audioLabel;
    private TextView subtitlesLabel;
    private FlexboxLayout videoPanel;
    private RecyclerView videoTrackList;
    private VideoTrackAdapter videoTrackAdapter;
    /**
     * Cursor into videoTracks, moved by nextVideoTrack and previousVideoTrack; it can point to a
     * different entry than selectedVideoTrack until applyVideoTrack runs.
     */
    private int selectedVideoIndex;
    /**
     * Entry the player last had selected, either as reported by the first onTracksChanged or as
     * set by applyVideoTrack, which dereferences it first, so it must be set before that call.
     */
    private AudioTrack selectedVideoTrack;
    /**
     * Holds the tracks of type TRACK_TYPE_AUDIO collected by onTracksChanged; videoTrackAdapter is
     * built on this same list, so additions show up after its notifyDataSetChanged.
     */
    private ArrayList<AudioTrack> videoTracks;
    private FlexboxLayout subtitlesPanel;
    private TextView subtitlesTitle;
    private RecyclerView subtitleTrackList;
    private SubtitleTrackAdapter subtitleTrackAdapter;
    /**
     * Cursor into subtitleTracks; index 0 is the "NONE" entry added in onCreateView, which also
     * means subtitles off.
     */
    private int selectedSubtitleIndex;
    private SubtitleTrack selectedSubtitleTrack;
    /**
     * Starts with the "NONE" entry, followed by the text tracks from the first onTracksChanged, in
     * the order the player reports them.
     */
    private ArrayList<SubtitleTrack> subtitleTracks;

    /**
     * Set at the end of the first onTracksChanged so later track events add nothing; nothing in
     * this class clears it, so the lists keep the tracks from the first report even after the
     * player is rebuilt.
     */
    private boolean tracksLoaded = false;
    /**
     * Makes onPlaybackStateChanged seek to startPosition only once; like tracksLoaded it is not
     * cleared when the player is released or rebuilt.
     */
    private boolean positionRestored = false;

    /**
     * Wraps the drawable and mutates it before tinting, so the tint is applied to this button's
     * own copy rather than to drawable state shared with other views loaded from the same
     * resource.
     */
    private void tintButton(final ImageButton imageButton, int color) {
        Drawable buttonImage = DrawableCompat.wrap(imageButton.getDrawable());
        DrawableCompat.setTintList(buttonImage.mutate(), android.content.res.ColorStateList.valueOf(color));
        imageButton.setImageDrawable(buttonImage);
    }

    @Override
    public void onResume() { super.onResume(); }

    @Override
    public void onCreate(Bundle bundle) { super.onCreate(bundle); }

    /**
     * Builds a new player each time the fragment starts; onStop releases it, so each start/stop
     * cycle owns one player.
     */
    @Override
    public void onStart() {
        super.onStart();
        initPlayer();
    }

    @Override
    public void onPause() { super.onPause(); }

    /**
     * Seeks relative to the current position in milliseconds; at 10000 ms, seekBackward(7000) goes
     * to 3000 ms. Without a player the call does nothing.
     */
    public void seekBackward(int value) {
        if(player == null)return;
        player.seekTo(player.getCurrentPosition() - value);
    }

    /**
     * Same as seekBackward but adds value; at 10000 ms, seekForward(30000) targets 40000 ms.
     */
    public void seekForward(int value) {
        if(player == null)return;
        player.seekTo(player.getCurrentPosition() + value);
    }

    /**
     * Maps a control group name to view ids stored as button/label pairs: an even index is an
     * ImageButton and the next odd index its TextView. "play-pause" holds two pairs, play (0, 1)
     * then pause (2, 3). A null or unknown name gives an empty list, so updateButtons does nothing
     * for that side.
     */
    public List<Integer> getButtonIds(String group) {
        if(group == null)return Arrays.asList(new Integer[]{});
        switch(group) {
            case "play-pause":
                return Arrays.asList(new Integer[]{R.id.exo_play, R.id.exo_play_text, R.id.exo_pause, R.id.exo_pause_text});
            case "forward":
                return Arrays.asList(new Integer[]{R.id.exo_forward, R.id.exo_forward_text});
            case "forward-skip":
                return Arrays.asList(new Integer[]{R.id.exo_forward_skip, R.id.exo_forward_skip_text});
            case "backward":
                return Arrays.asList(new Integer[]{R.id.exo_replay, R.id.exo_replay_text});
            case "backward-skip":
                return Arrays.asList(new Integer[]{R.id.exo_rew, R.id.exo_rew_text});
            case "watch-from-start":
                return Arrays.asList(new Integer[]{R.id.exo_watch_from_start, R.id.exo_watch_from_start_text});
            case "audio":
                return Arrays.asList(new Integer[]{R.id.exo_audio, R.id.exo_audio_text});
            case "subtitles":
                return Arrays.asList(new Integer[]{R.id.exo_subtitles, R.id.exo_subtitles_text});
            default:
                return Arrays.asList(new Integer[]{});
        }
    }

    /**
     * Current position in milliseconds, or 0 when no player exists, such as after releasePlayer.
     */
    public long getPosition() {
        if(player == null)return(0);
        return(player.getCurrentPosition());
    }

    /**
     * 0 with no player; while the length is not yet known ExoPlayer reports C.TIME_UNSET.
     */
    public long getDuration() {
        if(player == null)return(0);
        return(player.getDuration());
    }

    public void hideVideoPanel() {
        if(videoPanel == null)return;
        videoPanel.setVisibility(View.GONE);
    }

    public void hideControls() {
        if(playerView == null)return;
        playerView.hideController();
    }

    public void hideSubtitlesPanel() {
        if(subtitlesPanel == null)return;
        subtitlesPanel.setVisibility(View.GONE);
    }

    /**
     * False before onCreateView has found playerView.
     */
    public boolean isControllerVisible() {
        if(playerView == null)return(false);
        return(playerView.isControllerFullyVisible());
    }

    public boolean isPlaying() {
        if(player == null)return(false);
        return(player.isPlaying());
    }

    /**
     * Moves only the highlight: it clears the initiallySelected flag on the current entry, sets it
     * on the next one and asks the adapter to rebind both rows. The player's choice changes only
     * in applyVideoTrack. It stops at the last entry; with 3 tracks and index 2 nothing happens,
     * and with an empty list the check 0 < -1 fails.
     */
    public void nextVideoTrack() {
        if(selectedVideoIndex < videoTracks.size() - 1) {
            videoTracks.get(selectedVideoIndex).setInitiallySelected(false);
            videoTracks.get(selectedVideoIndex + 1).setInitiallySelected(true);
            videoTrackAdapter.notifyItemChanged(selectedVideoIndex);
            videoTrackAdapter.notifyItemChanged(selectedVideoIndex + 1);
            selectedVideoIndex += 1;
        }
    }

    /**
     * Same cursor move as nextVideoTrack over subtitleTracks; from the "NONE" entry at 0 it moves
     * to the first real text track at 1.
     */
    public void nextSubtitleTrack() {
        if(selectedSubtitleIndex < subtitleTracks.size() - 1) {
            subtitleTracks.get(selectedSubtitleIndex).setInitiallySelected(false);
            subtitleTracks.get(selectedSubtitleIndex + 1).setInitiallySelected(true);
            subtitleTrackAdapter.notifyItemChanged(selectedSubtitleIndex);
            subtitleTrackAdapter.notifyItemChanged(selectedSubtitleIndex + 1);
            selectedSubtitleIndex += 1;
        }
    }

    public void pausePlayer() {
        if(player == null)return;
        player.pause();
    }

    /**
     * Must run after onCreateView, since it uses context, playerView and both track adapters; the
     * fragment lifecycle calls onCreateView before onStart. Each call builds a new player and
     * assigns it to the field, so releasePlayer has to run before it is called again.
     */
    public void initPlayer() {
        DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(context);
        // Decoders from extension modules present in the app are tried before the platform
        // MediaCodec decoders.
        renderersFactory.setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER);

        // Setup load control
        DefaultLoadControl.Builder loadControlBuilder = new DefaultLoadControl.Builder();
        // Arguments are minBuffer, maxBuffer, bufferForPlayback and bufferForPlaybackAfterRebuffer
        // in ms: aim for 50 s of buffered media, start playback without waiting for buffered data,
        // but after a stall wait for 30 s of data before resuming.
        loadControlBuilder.setBufferDurationsMs(50000, 50000, 0, 30000);
        // Keeps 30 s of already played media behind the position, so short backward seeks can be
        // served from memory; false means the kept range is not extended back to a keyframe.
        loadControlBuilder.setBackBuffer(30000, false);
        // Lets the 50 s time target win when it conflicts with the byte-size limit of the load
        // control.
        loadControlBuilder.setPrioritizeTimeOverSizeThresholds(true);

        // Setup media source
        DefaultMediaSourceFactory mediaSourceFactory = new DefaultMediaSourceFactory(requireContext());

        // Create player
        player = new ExoPlayer.Builder(context)
            .setRenderersFactory(renderersFactory)
            .setLoadControl(loadControlBuilder.build())
            .setMediaSourceFactory(mediaSourceFactory)
            .build();
        playerListener = new Player.Listener() {
            @Override
            public void onPlayerError(PlaybackException error) {
                // Sorts errors by their message text. A MediaCodec audio or video renderer failure
                // goes to onFFMPEGError when ffmpegFallback is set, otherwise to
                // notifyCompatiblePlayNeeded. Any other error whose cause class name contains
                // UnrecognizedInputFormatException also goes to onFFMPEGError. Other errors are
                // not passed to the plugin.
                Player.Listener.super.onPlayerError(error);

                // Switch to FFMPEG
                if(error.getMessage().contains("MediaCodecAudioRenderer") || error.getMessage().contains("MediaCodecVideoRenderer")) {
                    if(ffmpegFallback){
                        plugin.onFFMPEGError();
                    } else {
                        // The flag is true when the video renderer failed and false when only the
                        // audio renderer did.
                        plugin.notifyCompatiblePlayNeeded(error.getMessage().contains("MediaCodecVideoRenderer"));
                    }
                }

                // Switch to FFMPEG
                else if(error.getCause().getClass().getName().contains("UnrecognizedInputFormatException")) {
                    plugin.onFFMPEGError();
                }
            }

            @Override
            public void onIsPlayingChanged(boolean isPlaying) {
                // Keeps the screen on only while playing and shows one of the play and pause
                // buttons, whichever starts the other state.
                Player.Listener.super.onIsPlayingChanged(isPlaying);
                // Update buttons
                if(isPlaying) {
                    playerView.setKeepScreenOn(true);

                    playButton.setVisibility(View.GONE);
                    pauseButton.setVisibility(View.VISIBLE);
                } else {
                    playerView.setKeepScreenOn(false);

                    playButton.setVisibility(View.VISIBLE);
                    pauseButton.setVisibility(View.GONE);
                }

                // Update labels if track panel not visible
                if(playLabel.getVisibility() == View.VISIBLE || pauseLabel.getVisibility() == View.VISIBLE) {
                    // The labels are swapped only when one of them was already showing, which is
                    // the case while play-pause holds the focus; when both are hidden they stay
                    // hidden.
                    if(isPlaying) {
                        playLabel.setVisibility(View.GONE);
                        pauseLabel.setVisibility(View.VISIBLE);
                    } else {
                        playLabel.setVisibility(View.VISIBLE);
                        pauseLabel.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onTracksChanged(Tracks tracks) {
                // Called on every track change, but only the first call adds entries, gated by
                // tracksLoaded. Audio tracks go to videoTracks, text tracks go after the "NONE"
                // entry in subtitleTracks, and other track types are skipped.
                for (Tracks.Group group : tracks.getGroups()) {
                    int trackType = group.getType();
                    group.isSupported();
                    group.isSelected();

                    for (int i = 0; i < group.length; i++) {
                        boolean initiallySelected = group.isTrackSelected(i);
                        // Both flags start from the player's current selection, so a new entry
                        // begins with equal values.
                        boolean selected = group.isTrackSelected(i);
                        Format format = group.getTrackFormat(i);

                        if (trackType == C.TRACK_TYPE_AUDIO && !tracksLoaded) {
                            // The index i is the track's position within its group, not within
                            // videoTracks.
                            AudioTrack videoTrack = new AudioTrack(i, group, format.language, format.channelCount, format.sampleMimeType, group.isTrackSupported(i), initiallySelected);
                            videoTracks.add(videoTrack);
                            // If several audio tracks report as selected, the last one wins; with
                            // tracks 0 and 1 where 1 is selected, selectedVideoIndex becomes 1.
                            if(selected) {
                                selectedVideoTrack = videoTrack;
                                selectedVideoIndex = videoTracks.size() - 1;
                            }
                        }

                        // Subtitle track
                        else if (trackType == C.TRACK_TYPE_TEXT && !tracksLoaded) {
                            // The first argument is i + 1, so numbering within each group starts
                            // at 1, above the 0 given to the "NONE" entry; selectedSubtitleIndex
                            // is left unchanged here.
                            SubtitleTrack subtitleTrack = new SubtitleTrack(i + 1, group, format.id, format.label, initiallySelected, selected);
                            subtitleTracks.add(subtitleTrack);
                        }
                    }
                }
                videoTrackAdapter.notifyDataSetChanged();
                subtitleTrackAdapter.notifyDataSetChanged();
                tracksLoaded = true;
            }

            @Override
            public void onPlaybackStateChanged(int playbackState) {
                Player.Listener.super.onPlaybackStateChanged(playbackState);

                // Seek to the start position once, the first time the state reaches 3
                if(playbackState == Player.STATE_READY && !positionRestored) {
                    // STATE_READY is first reached after prepare has loaded enough media, so the
                    // jump happens once the source can seek; startPosition 120000 starts playback
                    // at 2:00.
                    player.seekTo(startPosition != 0 ? startPosition : 0);
                    positionRestored = true;
                }
            }
        };
        // The listener is kept in a field so releasePlayer can remove this same instance.
        player.addListener(playerListener);

        // Disable track type 3 by default
        TrackSelectionParameters trackStrategy = player.getTrackSelectionParameters()
            .buildUpon()
            .setTrackTypeDisabled(C.TRACK_TYPE_TEXT, true)
            .build();
        // Subtitles start off, which matches the "NONE" entry marked selected in onCreateView;
        // applySubtitleTrack enables the text type again.
        player.setTrackSelectionParameters(trackStrategy);

        playerView.setPlayer(player);
        // Together with the zero show timeout set in onCreateView, the controller appears only
        // when code calls showController, as updateControlsVisibility does.
        playerView.setControllerAutoShow(false);

        if(videoUrl.startsWith("/storage")) {
            if(videoUrl.endsWith(".ts")) {
                ProgressiveMediaSource.Factory sourceFactory = new ProgressiveMediaSource.Factory(new FileDataSource.Factory());
                mediaSource = sourceFactory.createMediaSource(MediaItem.fromUri(videoUrl));
            } else if (videoUrl.endsWith(".m3u8")) {
                HlsMediaSource.Factory sourceFactory = new HlsMediaSource.Factory(new DefaultDataSource.Factory(context));
                mediaSource = sourceFactory.setAllowChunklessPreparation(false).createMediaSource(MediaItem.fromUri("file://" + videoUrl));
            } else {
                DefaultHttpDataSource.Factory dataSourceFactory = new DefaultHttpDataSource.Factory();
                dataSourceFactory.setUserAgent("com.tv.player");
                // Connect timeout is 8 s and read timeout 1800000 ms, that is 30 minutes;
                // redirects between http and https are followed.
                dataSourceFactory.setConnectTimeoutMs(8000);
                dataSourceFactory.setReadTimeoutMs(1800000);
                dataSourceFactory.setAllowCrossProtocolRedirects(true);
                DefaultDataSource.Factory defaultDataSourceFactory = new DefaultDataSource.Factory(context, dataSourceFactory);
                ProgressiveMediaSource.Factory sourceFactory = new ProgressiveMediaSource.Factory(defaultDataSourceFactory);
                mediaSource = sourceFactory.createMediaSource(MediaItem.fromUri(videoUrl));
            }
        } else {
            // Remote URLs get a default HTTP factory, without the custom user agent and timeouts
            // of the branch above.
            DefaultHttpDataSource.Factory dataSourceFactory = new DefaultHttpDataSource.Factory();
            ProgressiveMediaSource.Factory sourceFactory = new ProgressiveMediaSource.Factory(dataSourceFactory);
            mediaSource = sourceFactory.createMediaSource(MediaItem.fromUri(videoUrl));
        }
        player.setMediaSource(mediaSource);
        // prepare starts loading asynchronously, and the following play() sets play-when-ready, so
        // playback begins as soon as the first STATE_READY is reached.
        player.prepare();

        // Auto play video
        player.play();
    }

    /**
     * Mirror of nextVideoTrack; it stops at index 0.
     */
    public void previousVideoTrack() {
        if(selectedVideoIndex > 0) {
            videoTracks.get(selectedVideoIndex).setInitiallySelected(false);
            videoTracks.get(selectedVideoIndex - 1).setInitiallySelected(true);
            videoTrackAdapter.notifyItemChanged(selectedVideoIndex);
            videoTrackAdapter.notifyItemChanged(selectedVideoIndex - 1);
            selectedVideoIndex -= 1;
        }
    }

    /**
     * Mirror of nextSubtitleTrack; moving down can reach index 0, the "NONE" entry.
     */
    public void previousSubtitleTrack() {
        if(selectedSubtitleIndex > 0) {
            subtitleTracks.get(selectedSubtitleIndex).setInitiallySelected(false);
            subtitleTracks.get(selectedSubtitleIndex - 1).setInitiallySelected(true);
            subtitleTrackAdapter.notifyItemChanged(selectedSubtitleIndex);
            subtitleTrackAdapter.notifyItemChanged(selectedSubtitleIndex - 1);
            selectedSubtitleIndex -= 1;
        }
    }

    /**
     * A second call only clears mediaSource again because player is already null. After it, every
     * public method that checks player returns without effect until initPlayer runs.
     */
    public void releasePlayer() {
        if(player != null) {
            player.removeListener(playerListener);
            player.release();
            player = null;
        }
        mediaSource = null;
    }

    public void resumePlayer() {
        if(player == null)return;
        player.play();
    }

    /**
     * Absolute position in milliseconds, unlike seekForward and seekBackward.
     */
    public void seekTo(int value) {
        if(player == null)return;
        player.seekTo(value);
    }

    /**
     * Turns the cursor from next/previousVideoTrack into the player's choice: it clears the old
     * entry's selected flag, builds an override that picks track index 0 of the new entry's group,
     * and then redraws the whole list. It needs tracks to be loaded and selectedVideoTrack to be
     * set before it is called.
     */
    public void applyVideoTrack() {
        // Reset any existing track
        selectedVideoTrack.setSelected(false);

        // Set new track
        selectedVideoTrack = videoTracks.get(selectedVideoIndex);
        TrackSelectionOverride override = new TrackSelectionOverride(selectedVideoTrack.getGroup().getMediaTrackGroup(), 0);

        TrackSelectionParameters trackStrategy = player.getTrackSelectionParameters()
        .buildUpon()
        .setOverrideForType(override)
        .build();

        player.setTrackSelectionParameters(trackStrategy);
        selectedVideoTrack.setSelected(true);
        videoTrackAdapter.notifyDataSetChanged();

        // The pause and resume pair runs only while playback is active, so a paused player stays
        // paused.
        if(player.isPlaying()) {
            pausePlayer();
            resumePlayer();
        }
    }

    /**
     * The "NONE" entry disables the text track type; any other entry enables text again and
     * overrides it with track index 0 of the entry's group. The null check on getId sends entries
     * without an id to the override branch, which needs a group, so the "NONE" entry, created with
     * a null group, must keep its id.
     */
    public void applySubtitleTrack() {
        TrackSelectionParameters trackSelectionParameters;

        // Reset existing track
        selectedSubtitleTrack.setSelected(false);

        // Set new track
        selectedSubtitleTrack = subtitleTracks.get(selectedSubtitleIndex);

        // Subtitle off
        if(selectedSubtitleTrack.getId() != null && selectedSubtitleTrack.getId().equals("NONE")) {
            trackSelectionParameters = player.getTrackSelectionParameters()
                .buildUpon()
                .setTrackTypeDisabled(C.TRACK_TYPE_TEXT, true)
                .build();

        // Subtitle on
        } else {
            TrackSelectionOverride override = new TrackSelectionOverride(selectedSubtitleTrack.getGroup().getMediaTrackGroup(), 0);
            trackSelectionParameters = player.getTrackSelectionParameters()
                .buildUpon()
                .setTrackTypeDisabled(C.TRACK_TYPE_TEXT, false)
                .setOverrideForType(override)
                .build();
        }

        player.setTrackSelectionParameters(trackSelectionParameters);
        // The selected flag moves from the old entry to the new one before the list is redrawn, so
        // only one entry shows as selected.
        selectedSubtitleTrack.setSelected(true);
        subtitleTrackAdapter.notifyDataSetChanged();
    }

    /**
     * Moves the focus look between control groups: for the previous group it hides the label and
     * dims the icon, then for the new group it shows the label and tints the icon white. For
     * play-pause only the pair that matches the current state is used: pause (indices 2, 3) while
     * playing, play (0, 1) otherwise; its focused icon keeps the dimmed tint. For example,
     * "forward" to "audio" hides exo_forward_text, dims exo_forward, shows exo_audio_text and
     * whitens exo_audio.
     */
    public void updateButtons(String preFocus, String focus) {
        if(player == null)return;

        // Retrieve focus and preFocus button ids
        List<Integer> preFocusButtons = getButtonIds(preFocus);
        List<Integer> focusButtons = getButtonIds(focus);

        for(int i = 0; i < preFocusButtons.size(); i++) {
            // Only even indices start a step, each handling one button/label pair; for a null or
            // unknown name the list is empty, so preFocus.equals is never reached with null.
            if(i % 2 == 0) {
                ImageButton preFocusButton = null;
                TextView preFocusLabel = null;
                if(preFocus.equals("play-pause")) {
                    if(player.isPlaying()) {
                        preFocusButton = playerView.findViewById(preFocusButtons.get(2));
                        preFocusLabel = playerView.findViewById(preFocusButtons.get(3));
                    } else {
                        preFocusButton = playerView.findViewById(preFocusButtons.get(0));
                        preFocusLabel = playerView.findViewById(preFocusButtons.get(1));
                    }
                } else {
                    preFocusButton = playerView.findViewById(preFocusButtons.get(i));
                    preFocusLabel = playerView.findViewById(preFocusButtons.get(i + 1));
                }
                preFocusLabel.setVisibility(View.GONE);
                tintButton(preFocusButton, Color.parseColor("#ABFFFFFF"));
            }
        }

        for(int i = 0; i < focusButtons.size(); i++) {
            if(i % 2 == 0) {
                ImageButton focusButton = null;
                TextView focusLabel = null;
                if(focus.equals("play-pause")) {
                    if(player.isPlaying()) {
                        focusButton = playerView.findViewById(focusButtons.get(2));
                        focusLabel = playerView.findViewById(focusButtons.get(3));
                    } else {
                        focusButton = playerView.findViewById(focusButtons.get(0));
                        focusLabel = playerView.findViewById(focusButtons.get(1));
                    }
                    focusLabel.setVisibility(View.VISIBLE);
                    tintButton(focusButton, Color.parseColor("#ABFFFFFF"));
                }   else {
                    focusButton = playerView.findViewById(focusButtons.get(i));
                    focusLabel = playerView.findViewById(focusButtons.get(i + 1));
                    focusLabel.setVisibility(View.VISIBLE);
                    tintButton(focusButton, Color.parseColor("#ffffff"));
                }
            }
        }
    }

    public void showVideoPanel() {
        if(videoPanel == null)return;
        videoPanel.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the controller in its resting state: every label is hidden except the play or pause
     * label that matches the current state, together with its button, so play-pause looks focused,
     * matching what updateButtons expects as the starting point.
     */
    public void updateControlsVisibility() {
        if(playerView == null)return;
        if(player == null)return;
        playerView.showController();

        backwardSkipLabel.setVisibility(View.GONE);
        backwardLabel.setVisibility(View.GONE);
        forwardLabel.setVisibility(View.GONE);
        forwardSkipLabel.setVisibility(View.GONE);
        replayLabel.setVisibility(View.GONE);
        audioLabel.setVisibility(View.GONE);
        subtitlesLabel.setVisibility(View.GONE);

        if(player.isPlaying()) {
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

    public void showSubtitlesPanel() {
        if(subtitlesPanel == null)return;
        subtitlesPanel.setVisibility(View.VISIBLE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Uses the container's context, so the fragment has to be attached with a non-null
        // container.
        this.context = container.getContext();
        this.packageManager = context.getPackageManager();
        rootView = inflater.inflate(R.layout.fragment_player, container, false);

        controlsLayout = rootView.findViewById(R.id.root);
        playerView = controlsLayout.findViewById(R.id.player_view);
        // A timeout of 0 keeps the controller from hiding on its own; it is hidden only through
        // hideControls.
        playerView.setControllerShowTimeoutMs(0);
        playerView.setControllerAutoShow(false);

        // Create label hashmap
        labelsByLanguage = new HashMap<String, HashMap<String, Integer>>();
        // Left padding in pixels for each label, keyed by label name and applied as given further
        // down; "fr" uses the same keys as "en".
        HashMap<String, Integer> en = new HashMap<String, Integer>();
        en.put("Pause", 881);
        en.put("Resume", 869);
        en.put("Forward", 1011);
        en.put("+30s", 1173);
        en.put("Audio", 1591);
        en.put("Subtitles", 1714);
        en.put("Backward", 717);
        en.put("-7s", 617);
        en.put("Replay", 29);
        HashMap<String, Integer> fr = new HashMap<String, Integer>();
        fr.put("Pause", 881);
        fr.put("Resume", 856);
        fr.put("Forward", 1011);
        fr.put("+30s", 1173);
        fr.put("Audio", 1591);
        fr.put("Subtitles", 1702);
        fr.put("Backward", 731);
        fr.put("-7s", 617);
        fr.put("Replay", 0);
        labelsByLanguage.put("en", en);
        labelsByLanguage.put("fr", fr);

        // The controller views live inside PlayerView's layout, so they are looked up through
        // playerView.
        backwardSkipButton = playerView.findViewById(R.id.exo_rew);
        backwardButton = playerView.findViewById(R.id.exo_replay);
        playButton = playerView.findViewById(R.id.exo_play);
        pauseButton = playerView.findViewById(R.id.exo_pause);
        forwardButton = playerView.findViewById(R.id.exo_forward);
        forwardSkipButton = playerView.findViewById(R.id.exo_forward_skip);
        watchFromStartButton = playerView.findViewById(R.id.exo_watch_from_start);
        audioButton = playerView.findViewById(R.id.exo_audio);
        subtitlesButton = playerView.findViewById(R.id.exo_subtitles);

        // Every icon starts dimmed, the unfocused look that updateButtons restores when focus
        // leaves a group.
        tintButton(backwardSkipButton, Color.parseColor("#ABFFFFFF"));
        tintButton(backwardButton, Color.parseColor("#ABFFFFFF"));
        tintButton(playButton, Color.parseColor("#ABFFFFFF"));
        tintButton(pauseButton, Color.parseColor("#ABFFFFFF"));
        tintButton(forwardButton, Color.parseColor("#ABFFFFFF"));
        tintButton(forwardSkipButton, Color.parseColor("#ABFFFFFF"));
        tintButton(watchFromStartButton, Color.parseColor("#ABFFFFFF"));
        tintButton(audioButton, Color.parseColor("#ABFFFFFF"));
        tintButton(subtitlesButton, Color.parseColor("#ABFFFFFF"));

        backwardSkipLabel = playerView.findViewById(R.id.exo_rew_text);
        backwardLabel = playerView.findViewById(R.id.exo_replay_text);
        pauseLabel = playerView.findViewById(R.id.exo_pause_text);
        playLabel = playerView.findViewById(R.id.exo_play_text);
        forwardLabel = playerView.findViewById(R.id.exo_forward_text);
        forwardSkipLabel = playerView.findViewById(R.id.exo_forward_skip_text);
        replayLabel = playerView.findViewById(R.id.exo_watch_from_start_text);
        audioLabel = playerView.findViewById(R.id.exo_audio_text);
        subtitlesLabel = playerView.findViewById(R.id.exo_subtitles_text);

        titleView = playerView.findViewById(R.id.exo_title);
        titleView.setText(title);
        posterView = playerView.findViewById(R.id.exo_poster);
        // Picasso loads the poster asynchronously; a null or empty URL leaves the view as the
        // layout defines it.
        if(posterUrl != null && !posterUrl.equals("")) {
            Picasso.get().load(posterUrl).into(posterView);
        }

        bottomBar = playerView.findViewById(R.id.exo_bottom_bar);
        timeBar = playerView.findViewById(R.id.exo_progress);
        // Colors for the seek bar: white for the unplayed part, grey for the buffered part and
        // blue for the played part.
        timeBar.setUnplayedColor(Color.parseColor("#ffffff"));
        timeBar.setBufferedColor(Color.parseColor("#5c5b5b"));
        timeBar.setPlayedColor(Color.parseColor("#2c82c9"));

        // The -7s and +30s labels get no text here, only padding below.
        backwardLabel.setText(pluginCall.getString("Backward"));
        pauseLabel.setText(pluginCall.getString("Pause"));
        playLabel.setText(pluginCall.getString("Resume"));
        forwardLabel.setText(pluginCall.getString("Forward"));
        replayLabel.setText(pluginCall.getString("Replay"));
        audioLabel.setText(pluginCall.getString("Audio"));
        subtitlesLabel.setText(pluginCall.getString("Subtitles"));

        // Null for a language other than "en" or "fr", and each get below would then fail, so
        // language must match a key.
        HashMap<String, Integer> labels = labelsByLanguage.get(language);
        pauseLabel.setPadding(labels.get("Pause"), 0, 0, 0);
        playLabel.setPadding(labels.get("Resume"), 0, 0, 0);
        backwardLabel.setPadding(labels.get("Backward"), 0, 0, 0);
        backwardSkipLabel.setPadding(labels.get("-7s"), 0, 0, 0);
        replayLabel.setPadding(labels.get("Replay"), 0, 0, 0);
        forwardSkipLabel.setPadding(labels.get("+30s"), 0, 0, 0);
        forwardLabel.setPadding(labels.get("Forward"), 0, 0, 0);
        audioLabel.setPadding(labels.get("Audio"), 0, 0, 0);
        subtitlesLabel.setPadding(labels.get("Subtitles"), 0, 0, 0);

        // Video panel
        videoTracks = new ArrayList<AudioTrack>();
        // The cursor starts at 0; the first onTracksChanged moves it to the audio track the player
        // selected.
        selectedVideoIndex = 0;
        videoPanel = rootView.findViewById(R.id.video_panel);
        videoTrackList = videoPanel.findViewById(R.id.video_track_list);
        // The adapter shares the videoTracks list, so onTracksChanged only has to add entries and
        // call notifyDataSetChanged.
        videoTrackAdapter = new VideoTrackAdapter(context, videoTracks);
        FlexboxLayoutManager videoTrackListLayoutmanager = new FlexboxLayoutManager(requireContext());
        videoTrackListLayoutmanager.setFlexDirection(FlexDirection.COLUMN);
        videoTrackList.setLayoutManager(videoTrackListLayoutmanager);
        videoTrackList.setAdapter(videoTrackAdapter);

        // Subtitle panel
        subtitleTracks = new ArrayList<SubtitleTrack>();
        // The "NONE" entry is created selected at index 0, with a null group, to match text tracks
        // being disabled at start in initPlayer.
        SubtitleTrack noSubtitleTrack = new SubtitleTrack(0, null, "NONE", pluginCall.getString("None"), true, true);
        subtitleTracks.add(noSubtitleTrack);
        selectedSubtitleTrack = noSubtitleTrack;
        selectedSubtitleIndex = 0;
        subtitlesPanel = rootView.findViewById(R.id.subtitles_panel);
        subtitlesTitle = subtitlesPanel.findViewById(R.id.subtitles_title);
        subtitlesTitle.setText(pluginCall.getString("Subtitles"));
        subtitleTrackList = subtitlesPanel.findViewById(R.id.subtitle_track_list);
        subtitleTrackAdapter = new SubtitleTrackAdapter(context, subtitleTracks);
        FlexboxLayoutManager subtitleTrackListLayoutmanager = new FlexboxLayoutManager(requireContext());
        subtitleTrackListLayoutmanager.setFlexDirection(FlexDirection.COLUMN);
        subtitleTrackList.setLayoutManager(subtitleTrackListLayoutmanager);
        subtitleTrackList.setAdapter(subtitleTrackAdapter);
        return rootView;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Releasing here pairs with initPlayer in onStart, so no player outlives a stopped
        // fragment.
        releasePlayer();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only rootView is cleared; the other view fields keep their references until onCreateView
        // assigns them again.
        rootView = null;
    }

    @Override
    public void onDestroy() { super.onDestroy(); }
}
