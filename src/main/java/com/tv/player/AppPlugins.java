package com.tv.player;

import com.getcapacitor.Plugin;

import java.util.List;

/**
 * The Capacitor plugins of the app that both launcher activities register before the bridge is
 * built (nothing else registers them: there is no capacitor.plugins.json).
 */
public final class AppPlugins {

    public static final List<Class<? extends Plugin>> ALL = List.of(
            com.zalvilin.database.DatabasePlugin.class
    );

    private AppPlugins() {
    }
}
