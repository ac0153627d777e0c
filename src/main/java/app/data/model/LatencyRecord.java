package app.data.model;

/**
 * The measured latency of one VPN relay (table `vpn_latencies`), keyed by the relay's cn and ip.
 * getHost and getRegion give the two key parts in that order, cn then ip.
 */
public class LatencyRecord {

    private String cn;
    private String ip;
    private Integer latency;

    public LatencyRecord(String cn, String ip, Integer latency) {
        this.cn = cn;
        this.ip = ip;
        this.latency = latency;
    }

    public String getHost() {
        return cn;
    }

    public String getRegion() {
        return ip;
    }

    public Integer getLatency() {
        return latency;
    }
}
