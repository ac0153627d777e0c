/*
 * Stand-in for WireGuard's GoBackend (com.wireguard.android:tunnel is served by no registry reachable here).
 * A VPN device cannot be had on the JVM: this plain stand-in moves no packets. It keeps the state and the
 * configuration it is given for each tunnel and tells the tunnel about each change, so the app's VPN code runs.
 */
package com.wireguard.android.backend;

import android.content.Context;

import com.wireguard.config.Config;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class GoBackend implements Backend {

    private final Map<String, Tunnel.State> states = new HashMap<>();
    private final Map<String, Config> configs = new HashMap<>();

    public GoBackend(Context context) {
    }

    @Override
    public synchronized Set<String> getRunningTunnelNames() {
        Set<String> names = new HashSet<>();
        for (Map.Entry<String, Tunnel.State> e : states.entrySet()) {
            if (e.getValue() == Tunnel.State.UP) {
                names.add(e.getKey());
            }
        }
        return names;
    }

    @Override
    public synchronized Tunnel.State getState(Tunnel tunnel) {
        Tunnel.State state = states.get(tunnel.getName());
        return state == null ? Tunnel.State.DOWN : state;
    }

    /** The configuration last given for the tunnel (null when none). */
    public synchronized Config getConfig(Tunnel tunnel) {
        return configs.get(tunnel.getName());
    }

    @Override
    public synchronized Tunnel.State setState(Tunnel tunnel, Tunnel.State state, Config config) {
        if (state == Tunnel.State.TOGGLE) {
            state = getState(tunnel) == Tunnel.State.UP ? Tunnel.State.DOWN : Tunnel.State.UP;
        }
        if (state == Tunnel.State.UP && config == null) {
            throw new IllegalArgumentException("no configuration for tunnel " + tunnel.getName());
        }
        states.put(tunnel.getName(), state);
        if (config != null) {
            configs.put(tunnel.getName(), config);
        }
        tunnel.onStateChange(state);
        return state;
    }

    /** The VPN service the backend runs in on a device; declared in the manifest. */
    public static class VpnService extends android.net.VpnService {
    }
}
