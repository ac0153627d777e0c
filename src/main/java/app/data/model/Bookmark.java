package app.data.model;

/**
 * When the programmes of one channel were last fetched from one EPG source (table
 * `epg_channels_update`).
 */
public class Bookmark {

    private int epgId;
    private String channelId;
    private int lastUpdate;

    public Bookmark(int epgId, String channelId, int lastUpdate) {
        this.epgId = epgId;
        this.channelId = channelId;
        this.lastUpdate = lastUpdate;
    }

    public int getEpgId() {
        return epgId;
    }

    public String getChannelId() {
        return channelId;
    }

    public int getLastUpdate() {
        return lastUpdate;
    }
}
