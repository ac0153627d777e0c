/*
 * Stand-in for WireGuard's tunnel library (com.wireguard.android:tunnel is served by no registry reachable here).
 * A plain stand-in: only the members the app calls. See GoBackend.
 */
package com.wireguard.android.backend;

import com.wireguard.config.Config;

import java.util.Set;

/** Brings tunnels up and down. */
public interface Backend {

    Set<String> getRunningTunnelNames();

    Tunnel.State getState(Tunnel tunnel) throws Exception;

    Tunnel.State setState(Tunnel tunnel, Tunnel.State state, Config config) throws Exception;
}
