/*
 * Plays small media files that ffmpeg builds and that are served on the loopback address, through
 * the ExoPlayerProgressive plugin. The plugin is called by method name over the bridge, and the
 * test reads the PlayerFragment's views and its Media3 player directly. Helpers find the fragment
 * by its container id 256, read the selected track language per track type and count rows in the
 * track lists. Waiting never sleeps: waitFor keeps making bridge calls, each of which lets the
 * main looper run, until a condition holds or 20 s pass. Other tests check that the ffmpegError
 * and tryCompatiblePlay events are sent, and that the controls still work after a stop and
 * restart.
 */
package com.zalvilin.exoplayerprogressive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import androidx.fragment.app.FragmentActivity;
import androidx.media3.common.C;
import androidx.media3.common.Player;
import androidx.media3.common.Tracks;
import androidx.media3.ui.PlayerView;
import androidx.recyclerview.widget.RecyclerView;
import app.player.MediaFixtures;
import app.player.PlayerFragment;
import com.tv.player.BridgeHarness;
import com.tv.player.R;
import com.tv.player.ShadowRealTimeAudioTrack;
import com.tv.player.ShadowServiceWorkerController;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** ExoPlayerProgressive as the web UI calls it, on files made by ffmpeg and served on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowServiceWorkerController.class, ShadowRealTimeAudioTrack.class})
public class ExoPlayerProgressivePluginTest {
    // One plugin id serves both for calls and for the event listeners.
    private static final String ID = "ExoPlayerProgressive";
    private MediaFixtures media;
    private BridgeHarness h;

    @Before
    public void setUp() throws Exception {
        // Media files and their local server are set up before the harness starts; tearDown closes
        // them last.
        media = new MediaFixtures();
        h = BridgeHarness.start(com.norsafen.player.exoplayer.NorsaFenPlayerExoPlayerPlugin.class, ExoPlayerProgressivePlugin.class);
    }

    @After
    public void tearDown() throws Exception {
        // codecs a test registered are static: later test classes must not get them
        org.robolectric.shadows.ShadowMediaCodecList.reset();
        // Robolectric's decoders and Media3's decoder info cache are cleared together, so a cached
        // lookup cannot point at a decoder that is gone.
        org.robolectric.shadows.ShadowMediaCodec.clearCodecs();
        androidx.media3.exoplayer.mediacodec.MediaCodecUtil.clearDecoderInfoCache();
        h.stop();
        media.close();
    }

    private JSONObject playOptions(String url) throws Exception {
        // Labels the player UI shows; "None" becomes the Off row that heads the subtitle list.
        JSONObject texts = new JSONObject().put("Backward", "Back").put("Pause", "Pause").put("Resume", "Resume")
                .put("Forward", "Forward").put("Replay", "Replay").put("Audio", "Audio")
                .put("Subtitles", "Subtitles").put("None", "Off");
        // A currentTime of 1000 ms is where playback must resume once the player first reaches
        // READY.
        return new JSONObject().put("url", url).put("translatedTexts", texts).put("mediaPoster", "")
                .put("name", "The film").put("currentTime", 1000).put("isCompatiblePlay", false).put("language", "en");
    }

    private PlayerFragment fragment() {
        // Looked up by container id 256; null before play has added the fragment and again after
        // exit has removed it.
        return (PlayerFragment) ((FragmentActivity) h.activity()).getSupportFragmentManager().findFragmentById(256);
    }

    private Player player() {
        // The Media3 player is read from the fragment's PlayerView; the stop/restart test waits
        // for it to be non-null again.
        return ((PlayerView) fragment().getView().findViewById(R.id.player_view)).getPlayer();
    }

    private Object value(String method, JSONObject opts) throws Exception {
        // Returns the value field of the bridge answer, the way the web UI reads it.
        return h.resolve(ID, method, opts).get("value");
    }

    private void waitFor(java.util.function.BooleanSupplier cond) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            value("getDuration", null); // idles the main looper through a bridge round trip
        }
    }

    private String selected(int type) {
        // Returns the language of the first selected group of that type, or null when none is
        // selected, such as subtitles set to Off; Media3 reports the metadata's eng/fre/ger as
        // en/fr/de.
        for (Tracks.Group g : player().getCurrentTracks().getGroups()) {
            if (g.getType() == type && g.isSelected()) return g.getTrackFormat(0).language;
        }
        return null;
    }

    private int count(int listId) {
        // Counts the rows of a track list through its RecyclerView adapter.
        return ((RecyclerView) fragment().getView().findViewById(listId)).getAdapter().getItemCount();
    }

    private int visibility(int id) {
        return fragment().getView().findViewById(id).getVisibility();
    }

    @Test
    public void playsVodFileWithTracksControlsAndExit() throws Exception {
        // Each subtitle file has one cue spanning the whole 300 s clip, so a selected text track
        // always shows a cue.
        media.write("en.srt", "1\n00:00:00,000 --> 00:05:00,000\nHello\n");
        media.write("fr.srt", "1\n00:00:00,000 --> 00:05:00,000\nBonjour\n");
        // Two 300 s PCM sine tracks tagged eng and fre, plus the two SRT files as eng and fre
        // subtitle tracks, are muxed into one Matroska file.
        media.ffmpeg("-f", "lavfi", "-i", "sine=frequency=440:duration=300:sample_rate=8000", "-f", "lavfi", "-i", "sine=frequency=660:duration=300:sample_rate=8000",
                "-i", "en.srt", "-i", "fr.srt", "-map", "0", "-map", "1", "-map", "2", "-map", "3",
                "-c:a", "pcm_s16le", "-c:s", "srt", "-metadata:s:a:0", "language=eng", "-metadata:s:a:1", "language=fre",
                "-metadata:s:s:0", "language=eng", "-metadata:s:s:1", "language=fre", "film.mkv");

        assertEquals(true, value("play", playOptions(media.url("film.mkv"))));
        // The list named video_track_list holds the audio tracks: two rows here, three for the
        // three-track file below.
        waitFor(() -> fragment() != null && fragment().getView() != null && count(R.id.video_track_list) == 2);
        // the audio track plays in real time (ShadowRealTimeAudioTrack), as a device's does
        long end = System.currentTimeMillis() + 20000;
        // Polled by bridge calls, so the looper keeps running while the real-time audio track
        // starts consuming data; the loop fails after 20 s.
        while (!Boolean.TRUE.equals(value("isPlaying", null))) {
            assertTrue("never played", System.currentTimeMillis() < end);
        }
        // the first READY seeks to currentTime
        assertTrue(((Number) value("getCurrentTime", null)).intValue() >= 1000);
        value("pause", null);
        assertEquals(false, value("isPlaying", null));
        // A duration of 300 000 ms, from the 300 s sines, with 100 ms of tolerance.
        assertEquals(300000, ((Number) value("getDuration", null)).intValue(), 100);

        // audio tracks: listed, panel shown, the second one highlighted and applied
        assertEquals("en", selected(C.TRACK_TYPE_AUDIO));
        value("showAudioTracks", null);
        assertEquals(View.VISIBLE, visibility(R.id.video_panel));
        // next and prev only move a highlight cursor in the panel; nothing changes until
        // selectAudioTrack applies it.
        value("nextAudioTrack", null);
        value("selectAudioTrack", null);
        waitFor(() -> "fr".equals(selected(C.TRACK_TYPE_AUDIO)));
        value("prevAudioTrack", null);
        value("selectAudioTrack", null);
        waitFor(() -> "en".equals(selected(C.TRACK_TYPE_AUDIO)));
        value("hideAudioTracks", null);
        assertEquals(View.GONE, visibility(R.id.video_panel));

        // subtitles: off at start, "Off" plus two tracks listed; next turns the first one on, prev turns them off
        assertEquals(3, count(R.id.subtitle_track_list));
        assertNull(selected(C.TRACK_TYPE_TEXT));
        value("showSubtitleTracks", null);
        assertEquals(View.VISIBLE, visibility(R.id.subtitles_panel));
        // The cursor starts on Off, so two steps down reach the second subtitle track, fr.
        value("nextSubtitleTrack", null);
        value("nextSubtitleTrack", null);
        value("selectSubtitleTrack", null);
        waitFor(() -> "fr".equals(selected(C.TRACK_TYPE_TEXT)));
        value("prevSubtitleTrack", null);
        // Two steps back return the cursor to Off, so this select clears the text selection.
        value("prevSubtitleTrack", null);
        value("selectSubtitleTrack", null);
        waitFor(() -> selected(C.TRACK_TYPE_TEXT) == null);
        value("hideSubtitleTracks", null);
        assertEquals(View.GONE, visibility(R.id.subtitles_panel));

        // controller and buttons
        value("showController", null);
        waitFor(() -> fragment().isControllerVisible());
        assertEquals(true, value("isControllerVisible", null));
        // Before changeButton, the play-pause text is visible and the audio one is gone; the call
        // swaps both.
        assertEquals(View.VISIBLE, visibility(R.id.exo_play_text));
        assertEquals(View.GONE, visibility(R.id.exo_audio_text));
        value("changeButton", new JSONObject().put("oldButton", "play-pause").put("newButton", "audio"));
        assertEquals(View.GONE, visibility(R.id.exo_play_text));
        assertEquals(View.VISIBLE, visibility(R.id.exo_audio_text));
        value("hideController", null);
        assertEquals(false, value("isControllerVisible", null));

        // transport (paused)
        value("watchFromStart", null);
        // While paused the position only moves by these calls: 0 after watchFromStart, 0 + 3000 =
        // 3000 after forwardSkip, and 3000 − 1000 = 2000 after backwardSkip, each within 50 ms.
        assertEquals(0, ((Number) value("getCurrentTime", null)).intValue());
        value("forwardSkip", new JSONObject().put("duration", 3000));
        assertEquals(3000, ((Number) value("getCurrentTime", null)).intValue(), 50);
        value("backwardSkip", new JSONObject().put("duration", 1000));
        assertEquals(2000, ((Number) value("getCurrentTime", null)).intValue(), 50);
        value("resume", null);
        waitFor(() -> fragment().isPlaying());

        // exit removes the overlay and the fragment, and releases the player
        PlayerFragment f = fragment();
        // f is taken before exit, so the released fragment's playing state can still be checked
        // once it is gone.
        assertEquals(true, value("exit", null));
        waitFor(() -> fragment() == null);
        // The overlay container with id 256 is gone from the activity as well.
        assertNull(h.activity().findViewById(256));
        assertFalse(f.isPlaying());
    }

    @Test
    public void audioCursorStartsOnTheDefaultTrackAndControlsSurviveAStop() throws Exception {
        // three audio tracks, a group each; the file's default is the second
        media.ffmpeg("-f", "lavfi", "-i", "sine=frequency=440:duration=60:sample_rate=8000", "-f", "lavfi", "-i", "sine=frequency=550:duration=60:sample_rate=8000",
                "-f", "lavfi", "-i", "sine=frequency=660:duration=60:sample_rate=8000", "-map", "0", "-map", "1", "-map", "2", "-c:a", "pcm_s16le",
                "-metadata:s:a:0", "language=eng", "-metadata:s:a:1", "language=fre", "-metadata:s:a:2", "language=ger",
                "-disposition:a:0", "0", "-disposition:a:1", "default", "-disposition:a:2", "0", "three.mkv");
        // With the disposition set, the French track starts selected, so one next plus a select
        // moves to ger, reported as de.
        assertEquals(true, value("play", playOptions(media.url("three.mkv"))));
        waitFor(() -> fragment() != null && fragment().getView() != null && count(R.id.video_track_list) == 3);
        assertEquals("fr", selected(C.TRACK_TYPE_AUDIO));
        value("nextAudioTrack", null);
        value("selectAudioTrack", null);
        waitFor(() -> "de".equals(selected(C.TRACK_TYPE_AUDIO)));

        // the app leaves the screen, which releases the player, and comes back
        h.controller.pause().stop();
        assertEquals(true, value("showController", null));
        h.controller.restart().resume();
        // After restart a new player is built; the check waits for it to reach READY before
        // calling showController again.
        waitFor(() -> player() != null && player().getPlaybackState() == Player.STATE_READY);
        assertEquals(true, value("showController", null));
    }

    @Test
    public void unreadableSourceSendsFfmpegError() throws Exception {
        // 43 characters × 200 = 8600 bytes of text, which no extractor recognises as media.
        media.write("broken.mkv", "this is not a media file at all, just text\n".repeat(200));
        // The listener is registered before play, and from marks the point from which the event is
        // searched.
        String listener = h.listen(ID, "ffmpegError");
        int from = h.sent.size();
        assertEquals(true, value("play", playOptions(media.url("broken.mkv"))));
        assertNotNull(h.await(listener, from, 20000));
    }

    @Test
    public void failingVideoDecoderAsksForCompatiblePlay() throws Exception {
        // the device's only MPEG-2 video decoder fails on its first frame
        android.media.MediaFormat format = new android.media.MediaFormat();
        format.setString(android.media.MediaFormat.KEY_MIME, "video/mpeg2");
        org.robolectric.shadows.ShadowMediaCodecList.addCodec(org.robolectric.shadows.MediaCodecInfoBuilder.newBuilder()
                .setName("test.mpeg2.decoder")
                .setCapabilities(org.robolectric.shadows.MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(format).setIsEncoder(false)
                        .setColorFormats(new int[] {android.media.MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible}).build())
                .build());
        // Input and output buffers of 1 << 20 bytes; the callback throws a CodecException with
        // ERROR_RECLAIMED on the first buffer it processes.
        org.robolectric.shadows.ShadowMediaCodec.addDecoder("test.mpeg2.decoder", new org.robolectric.shadows.ShadowMediaCodec.CodecConfig(1 << 20, 1 << 20, (in, out) -> {
            try {
                // CodecException has no public constructor, so it is built by reflection from its
                // (errorCode, actionCode, detail) constructor.
                java.lang.reflect.Constructor<android.media.MediaCodec.CodecException> c =
                        android.media.MediaCodec.CodecException.class.getDeclaredConstructor(int.class, int.class, String.class);
                c.setAccessible(true);
                throw c.newInstance(0, android.media.MediaCodec.CodecException.ERROR_RECLAIMED, "decoder failed");
            } catch (ReflectiveOperationException e) {
                // Rethrown unchecked because the codec callback cannot throw checked reflection
                // errors.
                throw new IllegalStateException(e);
            }
        }));
        // Five seconds of MPEG-2 test pattern with no audio, so the failing decoder is the only
        // one playback needs.
        media.ffmpeg("-f", "lavfi", "-i", "testsrc=size=160x90:rate=25", "-t", "5", "-c:v", "mpeg2video", "clip.mkv");
        String listener = h.listen(ID, "tryCompatiblePlay");
        int from = h.sent.size();
        assertEquals(true, value("play", playOptions(media.url("clip.mkv"))));
        // The event's data marks the failure as a video codec error.
        assertEquals(true, h.await(listener, from, 20000).getJSONObject("data").getBoolean("isVideoCodecError"));
    }
}
