/*
 * Holds one live channel row and hands it to the web layer as a JSObject. The nine-value
 * constructor draws a new random UUID and passes it to the ten-value one, so every new record gets
 * its own id even when channelId, name and playlist repeat. The ten-value constructor keeps the id
 * it is given, as when a row is read back.
 */
package app.data.model;

import com.getcapacitor.JSObject;

import java.util.UUID;

/**
 * A live channel of a playlist (table `channels`). channelId is the provider's id; id is the row's
 * own UUID.
 */
public class ChannelRecord {

    /**
     * Must not be null, because toJSObject calls toString on it.
     */
    private UUID id;
    private String channelId;
    private String xmlTvId;
    private String name;
    private String number;
    private String cmd;
    private String categoryId;
    private String logo;
    private int catchupDuration;
    private int playlistId;

    /**
     * Each call yields a different id, so building the same provider channel twice gives two
     * records that differ only in id.
     */
    public ChannelRecord(String channelId, String xmlTvId, String name, String number, String cmd, String categoryId, String logo, int catchupDuration, int playlistId) {
        this(UUID.randomUUID(), channelId, xmlTvId, name, number, cmd, categoryId, logo, catchupDuration, playlistId);
    }

    public ChannelRecord(UUID id, String channelId, String xmlTvId, String name, String number, String cmd, String categoryId, String logo, int catchupDuration, int playlistId) {
        this.id = id;
        this.channelId = channelId;
        this.xmlTvId = xmlTvId;
        this.name = name;
        this.number = number;
        this.cmd = cmd;
        this.categoryId = categoryId;
        this.logo = logo;
        this.catchupDuration = catchupDuration;
        this.playlistId = playlistId;
    }

    public UUID getId() {
        return id;
    }

    public String getChannelId() {
        return channelId;
    }

    public String getXmlTvId() {
        return xmlTvId;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }

    public String getCmd() {
        return cmd;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public String getLogo() {
        return logo;
    }

    public int getCatchupDuration() {
        return catchupDuration;
    }

    public int getPlaylistId() {
        return playlistId;
    }

    public JSObject toJSObject() {
        JSObject jsChannel = new JSObject();
        // The UUID goes out as its text form, the same form UuidConverter stores; the other fields
        // go in as they are, nulls included.
        jsChannel.put("id", id.toString());
        jsChannel.put("channelId", channelId);
        jsChannel.put("xmlTvId", xmlTvId);
        jsChannel.put("name", name);
        jsChannel.put("number", number);
        jsChannel.put("cmd", cmd);
        jsChannel.put("categoryId", categoryId);
        jsChannel.put("logo", logo);
        jsChannel.put("catchupDuration", catchupDuration);
        jsChannel.put("playlistId", playlistId);

        return jsChannel;
    }
}
