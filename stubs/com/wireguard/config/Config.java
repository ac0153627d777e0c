/*
 * Stand-in for WireGuard's config classes (com.wireguard.android:tunnel is served by no registry reachable here).
 * Only the members the app calls: a tunnel configuration, one interface and its peers, with builders.
 */
package com.wireguard.config;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class Config {

    private final Interface iface;
    private final List<Peer> peers;

    private Config(Interface iface, List<Peer> peers) {
        this.iface = iface;
        this.peers = Collections.unmodifiableList(peers);
    }

    public Interface getInterface() {
        return iface;
    }

    public List<Peer> getPeers() {
        return peers;
    }

    public static final class Builder {
        private Interface iface;
        private final List<Peer> peers = new ArrayList<>();

        public Builder setInterface(Interface iface) {
            this.iface = iface;
            return this;
        }

        public Builder addPeer(Peer peer) {
            peers.add(peer);
            return this;
        }

        public Config build() {
            if (iface == null) {
                throw new IllegalArgumentException("a configuration needs an interface");
            }
            return new Config(iface, peers);
        }
    }

    /** The local side: private key, addresses, DNS servers and the apps routed through the tunnel (empty: all). */
    public static final class Interface {
        private final String privateKey;
        private final Set<InetNetwork> addresses;
        private final Set<String> dnsServers;
        private final Set<String> includedApplications;

        private Interface(Builder b) {
            privateKey = b.privateKey;
            addresses = Collections.unmodifiableSet(b.addresses);
            dnsServers = Collections.unmodifiableSet(b.dnsServers);
            includedApplications = Collections.unmodifiableSet(b.includedApplications);
        }

        public String getPrivateKey() {
            return privateKey;
        }

        public Set<InetNetwork> getAddresses() {
            return addresses;
        }

        public Set<String> getDnsServers() {
            return dnsServers;
        }

        public Set<String> getIncludedApplications() {
            return includedApplications;
        }

        public static final class Builder {
            private String privateKey;
            private final Set<InetNetwork> addresses = new LinkedHashSet<>();
            private final Set<String> dnsServers = new LinkedHashSet<>();
            private final Set<String> includedApplications = new LinkedHashSet<>();

            /**
             * The key is stored as given, unchecked; the real WireGuard builder decodes it as a
             * base64 key and throws BadConfigException when it is malformed.
             */
            public Builder parsePrivateKey(String key) {
                privateKey = key;
                return this;
            }

            public Builder addAddresses(Collection<InetNetwork> networks) {
                addresses.addAll(networks);
                return this;
            }

            public Builder addDnsServer(String dns) {
                dnsServers.add(dns);
                return this;
            }

            public Builder includeApplications(Collection<String> packages) {
                includedApplications.addAll(packages);
                return this;
            }

            /**
             * A missing key throws IllegalArgumentException here, where the real builder throws
             * BadConfigException.
             */
            public Interface build() {
                if (privateKey == null || privateKey.isEmpty()) {
                    throw new IllegalArgumentException("an interface needs a private key");
                }
                return new Interface(this);
            }
        }
    }

    /** The remote side: public key, endpoint host:port and the networks routed to it. */
    public static final class Peer {
        private final String publicKey;
        private final String endpoint;
        private final Set<InetNetwork> allowedIps;

        private Peer(Builder b) {
            publicKey = b.publicKey;
            endpoint = b.endpoint;
            allowedIps = Collections.unmodifiableSet(b.allowedIps);
        }

        public String getPublicKey() {
            return publicKey;
        }

        public String getEndpoint() {
            return endpoint;
        }

        public Set<InetNetwork> getAllowedIps() {
            return allowedIps;
        }

        public static final class Builder {
            private String publicKey;
            private String endpoint;
            private final Set<InetNetwork> allowedIps = new LinkedHashSet<>();

            /**
             * The key is stored unchecked, unlike the real builder, which decodes it as base64 and
             * throws BadConfigException on a bad key.
             */
            public Builder parsePublicKey(String key) {
                publicKey = key;
                return this;
            }

            /**
             * Kept as a plain string; the real builder parses it into an InetEndpoint and throws
             * BadConfigException if that fails.
             */
            public Builder parseEndpoint(String hostAndPort) {
                endpoint = hostAndPort;
                return this;
            }

            public Builder addAllowedIps(Collection<InetNetwork> networks) {
                allowedIps.addAll(networks);
                return this;
            }

            public Peer build() {
                if (publicKey == null || publicKey.isEmpty()) {
                    throw new IllegalArgumentException("a peer needs a public key");
                }
                return new Peer(this);
            }
        }
    }
}
