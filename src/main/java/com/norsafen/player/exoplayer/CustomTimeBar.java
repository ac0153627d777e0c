package com.norsafen.player.exoplayer;

import android.content.Context;
import android.util.AttributeSet;

import androidx.media3.common.util.Util;
import androidx.media3.ui.DefaultTimeBar;

import java.util.Formatter;
import java.util.Locale;

/** The live/catch-up player's time bar (media3's DefaultTimeBar at exo_progress), with its time format. */
public class CustomTimeBar extends DefaultTimeBar {
    public CustomTimeBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Milliseconds as media3 writes them: "m:ss", or "h:mm:ss" from an hour on. */
    public static String formatTime(long ms) {
        StringBuilder builder = new StringBuilder();
        return Util.getStringForTime(builder, new Formatter(builder, Locale.getDefault()), ms);
    }
}
