/*
 * Mutable settings for one WireGuard server in public fields: key pair, endpoint, DNS server,
 * enabled flag, address and allowed-IP networks, and allowed apps.
 */
package app.vpn;

import com.wireguard.config.InetNetwork;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;

/**
 * allowedIps and allowedApps start empty; addresses stays null until assigned.
 */
public class ServerInfo {
    public String privateKey;
    public String publicKey;
    public Collection<InetNetwork> allowedIps = new ArrayList<InetNetwork>();
    public Collection<InetNetwork> addresses;
    /**
     * A HashSet, so repeated app names collapse to one.
     */
    public Collection<String> allowedApps = new HashSet<String>();
    public String endpoint;
    public boolean enabled;
    public String dnsServer;
}
