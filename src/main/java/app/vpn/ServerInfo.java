package app.vpn;

import com.wireguard.config.InetNetwork;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;

/**
 * entries and tags start empty; items stays null until assigned.
 */
public class ServerInfo {
    public String name;
    public String label;
    public Collection<InetNetwork> entries = new ArrayList<InetNetwork>();
    public Collection<InetNetwork> items;
    public Collection<String> tags = new HashSet<String>();
    public String region;
    public boolean enabled;
    public String host;
}
