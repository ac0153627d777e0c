/*
 * WireGuard Tunnel with the fixed name "wgtunnel" whose state-change callback does nothing.
 */
package app.vpn;

import com.wireguard.android.backend.Tunnel;

public class DefaultTunnel implements Tunnel {
    @Override
    public String getName() {
        return "wgtunnel";
    }

    @Override
    public void onStateChange(Tunnel.State newState) {

    }
}
