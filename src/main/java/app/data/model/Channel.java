/*
 * Keeps one channel's category, names, logo, flags, priority, censored value and playlist id under
 * a UUID, and turns them into a Capacitor JSObject for the JavaScript side. Of its fields, only
 * censored can change after construction, through setCensored.
 */
package app.data.model;

import com.getcapacitor.JSObject;

import java.util.UUID;

public class Channel {

    private UUID id;
    private String categoryId;
    private String name;
    private String customName;
    private String logo;
    private boolean hidden;
    private boolean custom;
    private int priority;
    /**
     * Held as an int, not a boolean like hidden and custom, and written to the JSObject as that
     * number.
     */
    private int censored;
    private int playlistId;

    /**
     * Draws a fresh random UUID, so two channels built from the same values still get different
     * ids; the other constructor keeps an id that already exists.
     */
    public Channel(String categoryId, String name, String customName, String logo, boolean hidden, boolean custom, int priority, int censored, int playlistId) {
        this.id = UUID.randomUUID();
        this.categoryId = categoryId;
        this.name = name;
        this.customName = customName;
        this.logo = logo;
        this.hidden = hidden;
        this.custom = custom;
        this.priority = priority;
        this.censored = censored;
        this.playlistId = playlistId;
    }

    public Channel(UUID id, String categoryId, String name, String customName, String logo, boolean hidden, boolean custom, int priority, int censored, int playlistId) {
        this.id = id;
        this.categoryId = categoryId;
        this.name = name;
        this.customName = customName;
        this.logo = logo;
        this.hidden = hidden;
        this.custom = custom;
        this.priority = priority;
        this.censored = censored;
        this.playlistId = playlistId;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public int getCensored() {
        return censored;
    }

    public String getCustomName() {
        return customName;
    }

    public UUID getId() {
        return id;
    }

    /**
     * Writes id in its string form and custom under the key isCustom; every other key matches its
     * field name, and string fields are passed to put as they are, null included.
     */
    public JSObject toJsObject() {
        JSObject jsChannel = new JSObject();
        jsChannel.put("id", id.toString());
        jsChannel.put("categoryId", categoryId);
        jsChannel.put("name", name);
        jsChannel.put("customName", customName);
        jsChannel.put("logo", logo);
        jsChannel.put("hidden", hidden);
        jsChannel.put("isCustom", custom);
        jsChannel.put("priority", priority);
        jsChannel.put("censored", censored);
        jsChannel.put("playlistId", playlistId);

        return jsChannel;
    }

    public String getLogo() {
        return logo;
    }

    public String getName() {
        return name;
    }

    public int getPlaylistId() {
        return playlistId;
    }

    public int getPriority() {
        return priority;
    }

    public boolean isCustom() {
        return custom;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setCensored(int censored) {
        this.censored = censored;
    }
}
