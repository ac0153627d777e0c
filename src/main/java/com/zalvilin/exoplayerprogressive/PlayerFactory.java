/*
 * Turns the plugin's play parameters into a configured PlayerFragment without attaching it to any
 * view; the plugin attaches it afterwards through PlayerViewHelper.
 */
package com.zalvilin.exoplayerprogressive;

import android.content.Context;

import app.player.PlayerFragment;

import com.getcapacitor.JSObject;

/**
 * Создаёт фрагмент плеера и заполняет его переданными параметрами.
 */
public class PlayerFactory {
    private final Context context;

    PlayerFactory(Context context) {
        this.context = context;
    }

    /**
     * Only copies fields onto a new fragment: translatedTexts from the plugin arrives as
     * pluginCall and ffmpegFallback carries isCompatiblePlay. Nothing is validated, and each call
     * returns a new fragment.
     */
    public PlayerFragment createPlayer(
            ExoPlayerProgressivePlugin plugin,
            String url,
            JSObject pluginCall,
            String mediaTitle,
            String mediaPoster,
            int startPosition,
            boolean ffmpegFallback,
            String language
    ) {
        PlayerFragment f = new PlayerFragment();
        f.videoUrl = url;
        f.pluginCall = pluginCall;
        f.title = mediaTitle;
        f.posterUrl = mediaPoster;
        f.startPosition = startPosition;
        f.ffmpegFallback = ffmpegFallback;
        f.plugin = plugin;
        f.language = language;
        return f;
    }
}
