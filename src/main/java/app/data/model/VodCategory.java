/*
 * Holds one VOD category's category id, name, display order and playlist id under a UUID, and
 * serializes them to a Capacitor JSObject in the same shape as ChannelCategory. Nothing changes
 * after construction.
 */
package app.data.model;

import com.getcapacitor.JSObject;

import java.util.UUID;

public class VodCategory {

    private UUID id;
    private String categoryId;
    private String name;
    private int order;
    private int playlistId;

    /**
     * Gives the category a new random UUID each time; the other constructor keeps an id passed in.
     */
    public VodCategory(String categoryId, String name, int order, int playlistId) {
        this.id = UUID.randomUUID();
        this.categoryId = categoryId;
        this.name = name;
        this.order = order;
        this.playlistId = playlistId;
    }

    public VodCategory(UUID id, String categoryId, String name, int order, int playlistId) {
        this.id = id;
        this.categoryId = categoryId;
        this.name = name;
        this.order = order;
        this.playlistId = playlistId;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public UUID getId() {
        return id;
    }

    /**
     * The UUID is written in its string form.
     */
    public JSObject toJsObject() {
        JSObject jsVodCategory = new JSObject();
        jsVodCategory.put("id", id.toString());
        jsVodCategory.put("categoryId", categoryId);
        jsVodCategory.put("name", name);
        jsVodCategory.put("order", order);
        jsVodCategory.put("playlistId", playlistId);

        return jsVodCategory;
    }

    public String getName() {
        return name;
    }

    public int getOrder() {
        return order;
    }

    public int getPlaylistId() {
        return playlistId;
    }
}
