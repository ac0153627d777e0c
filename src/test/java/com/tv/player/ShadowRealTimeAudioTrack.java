package com.tv.player;

import android.media.AudioTrack;
import android.os.SystemClock;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAudioTrack;

/**
 * Robolectric's AudioTrack counts each frame as played as soon as it is written, even while paused: a player
 * then empties its whole buffer at once and can stay buffering with nothing left to read or load. This one
 * plays what it was given at the speed of the clock, and only while playing, as a device's does.
 */
@Implements(AudioTrack.class)
public class ShadowRealTimeAudioTrack extends ShadowAudioTrack {
    @RealObject private AudioTrack track;
    private long played;
    private long lastMs = -1;

    @Implementation
    @Override
    protected void play() {
        lastMs = SystemClock.uptimeMillis();
        super.play();
    }

    @Implementation
    @Override
    protected int getPlaybackHeadPosition() {
        long now = SystemClock.uptimeMillis();
        if (lastMs >= 0 && track.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
            played += (now - lastMs) * track.getSampleRate() / 1000;
        }
        lastMs = now;
        played = Math.min(played, super.getPlaybackHeadPosition()); // never past what was written; flush empties it
        return (int) played;
    }
}
