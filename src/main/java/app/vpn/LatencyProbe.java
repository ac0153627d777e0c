/*
 * Holds one server's descriptive fields and its latency. updateLatency reuses a latency from a
 * caller-supplied map when cn and ip match, and otherwise runs one system ping and stores a
 * successful result through the database. toJsonObject reports the fields, with latency null until
 * updateLatency has found a value.
 */
package app.vpn;

import android.content.Context;

import com.getcapacitor.JSObject;
import com.zalvilin.databasemanager.TVDatabase;

import app.data.model.LatencyRecord;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;

public class LatencyProbe {
    private String serverName;
    private String country;
    private String metaIp;
    private String metaCn;
    private String ip;
    private String cn;

    /**
     * Still null after updateLatency when the ping gave no time.
     */
    private Integer latency;

    public LatencyProbe(String serverName, String country, String metaIp,
            String metaCn, String ip, String cn) {
        this.serverName = serverName;
        this.country = country;
        this.metaIp = metaIp;
        this.metaCn = metaCn;
        this.ip = ip;
        this.cn = cn;
        this.latency = null;
    }

    private Integer ping()
    {
        Runtime runtime = Runtime.getRuntime();
        BufferedReader bufferedReader = null;
        String line = null;
        // Passed as an argument array, so no shell parses the address; -c 1 sends one packet.
        String[] ping = {"ping", "-c", "1", this.ip};
        try {
            Process p = runtime.exec(ping);

            //Parse string
            bufferedReader = new BufferedReader(new InputStreamReader(p.getInputStream()));
            while ((line = bufferedReader.readLine()) != null) {
                if(line.contains("time=")){
                    // Takes the text between "time=" and " ms" and keeps whole milliseconds:
                    // "time=12.7 ms" gives "12.7", which is split at the dot into "12" and
                    // returned as 12. A line where " ms" is absent or comes earlier fails start <
                    // end and is skipped.
                    int start = line.indexOf("time=")+5;
                    int end = line.indexOf(" ms");
                    if(start < end) return Integer.parseInt(line.substring(start, end).split("\\.")[0]);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(bufferedReader!=null) {
                try {
                    bufferedReader.close();
                } catch (IOException ioException) {
                    ioException.printStackTrace();
                }
            }
        }
        return null;
    }

    public void updateLatency(Context ctx, HashMap<String, LatencyRecord> thelookupTable )
    {
        TVDatabase db = TVDatabase.getDatabase(ctx);

        // The key is cn, a hyphen, then ip; a hit skips the ping.
        LatencyRecord record = thelookupTable.get( cn+"-"+this.ip );

        if( record != null ) {
            this.latency = record.getLatency();
        } else {
            this.latency = ping();
            // Only successful pings are stored; the map itself is not changed here.
            if (this.latency != null) {
                LatencyRecord rec = new LatencyRecord(cn, this.ip, this.latency);
                db.getSeriesFavoriteDao().insert(rec);
            }

        }
    }

    public JSObject toJsonObject()
    {
        JSObject root = new JSObject();
        root
                .put("name", this.serverName)
                .put("country", this.country)
                .put("metaCn", this.metaCn)
                .put("metaIp", this.metaIp)
                .put("cn", this.cn)
                .put("ip", this.ip)
                .put("latency", this.latency);

        return root;
    }

    public Integer getLatency() {
        return this.latency;
    }
}
