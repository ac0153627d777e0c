package app.database.dao;

import app.data.model.LatencyRecord;

import java.util.List;

/**
 * Measured VPN relay latencies (table `vpn_latencies`).
 */
public interface VpnLatencyDao {

    /**
     * A row with the same (cn, ip) is replaced.
     */
    void insert(LatencyRecord record);

    List<LatencyRecord> getAll();
}
