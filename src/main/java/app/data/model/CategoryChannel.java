/*
 * Holds one category-to-channel link row as four plain values and turns it into a JSObject whose
 * keys match the field names, for the web layer. The full constructor rebuilds a row read from the
 * table; the short one prepares a new link for insert.
 */
package app.data.model;

import com.getcapacitor.JSObject;

/**
 * A link between a live category and a channel of a playlist (table `category_channels`).
 */
public class CategoryChannel {

    private int id;
    private String categoryId;
    private String channelId;
    private int playlistId;

    public CategoryChannel(int id, String categoryId, String channelId, int playlistId) {
        this.id = id;
        this.categoryId = categoryId;
        this.channelId = channelId;
        this.playlistId = playlistId;
    }

    /**
     * id stays 0, so the insert lets SQLite pick it.
     */
    public CategoryChannel(String categoryId, String channelId, int playlistId) {
        this.categoryId = categoryId;
        this.channelId = channelId;
        this.playlistId = playlistId;
    }

    public int getId() {
        return id;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public String getChannelId() {
        return channelId;
    }

    public int getPlaylistId() {
        return playlistId;
    }

    /**
     * Builds a fresh JSObject on each call. id is 0 for a link made by the short constructor.
     */
    public JSObject toJSObject() {
        JSObject jsCategoryChannel = new JSObject();
        jsCategoryChannel.put("id", id);
        jsCategoryChannel.put("categoryId", categoryId);
        jsCategoryChannel.put("channelId", channelId);
        jsCategoryChannel.put("playlistId", playlistId);

        return jsCategoryChannel;
    }
}
