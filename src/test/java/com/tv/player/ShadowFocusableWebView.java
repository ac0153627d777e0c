package com.tv.player;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.graphics.Rect;
import android.view.View;
import android.webkit.WebView;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Robolectric's WebView has no engine behind it: it has no size and never takes focus, so keys never reach
 * it. This lets it be laid out and take focus as a View does, as the web view has it on a device, and records the keys it is given.
 */
@Implements(WebView.class)
public class ShadowFocusableWebView extends ShadowWebView {
    @RealObject private WebView real;

    @Implementation
    protected boolean requestFocus(int direction, Rect previouslyFocusedRect) {
        return reflector(ViewReflector.class, real).requestFocus(direction, previouslyFocusedRect);
    }

    @Implementation
    protected boolean setFrame(int left, int top, int right, int bottom) {
        return reflector(ViewReflector.class, real).setFrame(left, top, right, bottom);
    }

    /** The keys the web view's engine was given, in order. */
    public final java.util.List<android.view.KeyEvent> keys = new java.util.ArrayList<>();

    @Implementation
    protected boolean dispatchKeyEvent(android.view.KeyEvent event) {
        keys.add(event);
        return false;
    }

    @ForType(View.class)
    interface ViewReflector {
        @Direct
        boolean requestFocus(int direction, Rect previouslyFocusedRect);

        @Direct
        boolean setFrame(int left, int top, int right, int bottom);
    }
}
