package com.tv.player;

import com.getcapacitor.Plugin;

import java.util.List;

/**
 * The Capacitor plugins of the app that both launcher activities register before the bridge is
 * built (nothing else registers them: there is no capacitor.plugins.json).
 */
public final class AppPlugins {

    public static final List<Class<? extends Plugin>> ALL = List.of(
            com.zalvilin.database.DatabasePlugin.class,
            com.zalvilin.recordingmanager.RecordingManagerPlugin.class,
            com.tv.player.xtream.XtreamPlugin.class,
            com.tv.player.rtc.RTCPlugin.class,
            com.tv.player.ebox.EBOXPlugin.class,
            com.tv.player.tuner.TunerPlugin.class,
            com.zalvilin.stalker.StalkerPortalPlugin.class,
            com.zalvilin.utils.UtilsPlugin.class,
            com.zalvilin.epgmanager.EPGManagerPlugin.class,
            com.zalvilin.updatemanager.UpdateManagerPlugin.class,
            com.norsafen.player.exoplayer.NorsaFenPlayerExoPlayerPlugin.class,
            com.zalvilin.exoplayerprogressive.ExoPlayerProgressivePlugin.class
    );

    private AppPlugins() {
    }
}
