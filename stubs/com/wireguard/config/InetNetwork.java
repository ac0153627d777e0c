/*
 * Stand-in for WireGuard's config classes (com.wireguard.android:tunnel is served by no registry reachable here).
 * Only the members the app calls.
 */
package com.wireguard.config;

/** An address with a prefix length, such as 10.0.0.2/32 or 0.0.0.0/0. */
public final class InetNetwork {

    private final String address;
    private final int mask;

    private InetNetwork(String address, int mask) {
        this.address = address;
        this.mask = mask;
    }

    public static InetNetwork parse(String network) {
        String s = network.trim();
        int slash = s.indexOf('/');
        String address = slash < 0 ? s : s.substring(0, slash);
        boolean v6 = address.contains(":");
        int max = v6 ? 128 : 32;
        int mask = slash < 0 ? max : Integer.parseInt(s.substring(slash + 1));
        if (address.isEmpty() || mask < 0 || mask > max) {
            throw new IllegalArgumentException("bad network: " + network);
        }
        return new InetNetwork(address, mask);
    }

    public String getAddress() {
        return address;
    }

    public int getMask() {
        return mask;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof InetNetwork && toString().equals(o.toString());
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }

    @Override
    public String toString() {
        return address + "/" + mask;
    }
}
