/*
 * Process-wide holder, created lazily by getInstance under the class lock, for a WireGuard
 * GoBackend stored via setBackend and a DefaultTunnel.
 */
package app.vpn;

import com.wireguard.android.backend.GoBackend;

public class BackendHolder {

  private GoBackend backend;

  private static BackendHolder instance;
  private DefaultTunnel tunnel;

  // singleton
  public static synchronized BackendHolder getInstance() {
    if (BackendHolder.instance == null) {
      instance = new BackendHolder();
    }
    return instance;
  }

  public GoBackend getBackend() {
    return this.backend;
  }

  public DefaultTunnel getTunnel() {

    // Calling getName on a null tunnel throws, which creates the tunnel on the first call.
    try {
      tunnel.getName();
    } catch (NullPointerException e) {
      tunnel = new DefaultTunnel();
    }

    return tunnel;
  }

  public void setBackend(GoBackend backend)
  {
    this.backend = backend;
  }

}
