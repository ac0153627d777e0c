package app.vpn;

import b7.f_2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;

/**
 * entries and tags start empty; items stays null until assigned.
 */
public class ServerInfo {
    public String name;
    public String label;
    public Collection<f_2> entries = new ArrayList<f_2>();
    public Collection<f_2> items;
    public Collection<String> tags = new HashSet<String>();
    public String region;
    public boolean enabled;
    public String host;
}
