/*
 * Pairs an int id with a channel id string, and serializes both to a Capacitor JSObject.
 */
package app.data.model;

import com.getcapacitor.JSObject;

public class FavoriteChannel {

    private int id;
    private String channelId;

    public FavoriteChannel(int id, String channelId) {
        this.id = id;
        this.channelId = channelId;
    }

    /**
     * Leaves id at 0, which toJSObject still writes out.
     */
    public FavoriteChannel(String channelId) {
        this.channelId = channelId;
    }

    public String getChannelId() {
        return channelId;
    }

    public int getId() {
        return id;
    }

    public JSObject toJSObject() {
        JSObject jsFavoriteChannel = new JSObject();
        jsFavoriteChannel.put("id", id);
        jsFavoriteChannel.put("channelId", channelId);

        return jsFavoriteChannel;
    }
}
