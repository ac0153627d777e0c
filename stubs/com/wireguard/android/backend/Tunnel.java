/*
 * Stand-in for WireGuard's tunnel library (com.wireguard.android:tunnel is served by no registry reachable here).
 * A plain stand-in: only the members the app calls. See GoBackend.
 */
package com.wireguard.android.backend;

/** A named tunnel that is told when its state changes. */
public interface Tunnel {

    enum State { DOWN, TOGGLE, UP }

    String getName();

    void onStateChange(State newState);
}
