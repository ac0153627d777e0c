/*
 * Describes one guide source: its URL, refresh interval, last update time and status, priority, a
 * provider flag held as an int, and the playlist it belongs to, all serialized to a Capacitor
 * JSObject. Interval, last status, last update, priority and url have setters, so they can change
 * on an existing object while id, name and playlistId stay as built.
 */
package app.data.model;

import com.getcapacitor.JSObject;

public class EpgSource {

    private int id;
    private String name;
    private String url;
    private int interval;
    private int lastUpdate;
    private String lastStatus;
    private int priority;
    private int isProviderEpg;
    private int playlistId;

    public EpgSource(int id, String name, String url, int interval, int lastUpdate, String lastStatus, int priority, int isProviderEpg, int playlistId) {
        this.id = id;
        this.name = name;
        this.url = url;
        this.interval = interval;
        this.lastUpdate = lastUpdate;
        this.lastStatus = lastStatus;
        this.priority = priority;
        this.isProviderEpg = isProviderEpg;
        this.playlistId = playlistId;
    }

    /**
     * Starts the source as never updated, with lastUpdate 0 and lastStatus "COMPLETED". As with
     * every constructor here that takes no id, id stays 0.
     */
    public EpgSource(String name, String url, int interval, int priority, int isProviderEpg, int playlistId) {
        this.name = name;
        this.url = url;
        this.interval = interval;
        this.lastUpdate = 0;
        this.lastStatus = "COMPLETED";
        this.priority = priority;
        this.isProviderEpg = isProviderEpg;
        this.playlistId = playlistId;
    }

    /**
     * Like the constructor above, but lastUpdate and lastStatus come from the caller; id is left
     * at 0.
     */
    public EpgSource(String name, String url, int interval, int lastUpdate, String lastStatus, int priority, int isProviderEpg, int playlistId) {
        this.name = name;
        this.url = url;
        this.interval = interval;
        this.lastUpdate = lastUpdate;
        this.lastStatus = lastStatus;
        this.priority = priority;
        this.isProviderEpg = isProviderEpg;
        this.playlistId = playlistId;
    }

    public int getId() {
        return id;
    }

    public int getInterval() {
        return interval;
    }

    /**
     * Returns the int flag, not a boolean, despite the is prefix.
     */
    public int isProviderEpg() {
        return isProviderEpg;
    }

    /**
     * id is written even when it is 0, as it is for objects built without one.
     */
    public JSObject toJSObject() {
        JSObject jsEpgSource = new JSObject();
        jsEpgSource.put("id", id);
        jsEpgSource.put("name", name);
        jsEpgSource.put("url", url);
        jsEpgSource.put("interval", interval);
        jsEpgSource.put("lastUpdate", lastUpdate);
        jsEpgSource.put("lastStatus", lastStatus);
        jsEpgSource.put("priority", priority);
        // The key is spelled isProviderEPG, unlike the field and the getter, so the JavaScript
        // side must read this exact casing.
        jsEpgSource.put("isProviderEPG", isProviderEpg);
        jsEpgSource.put("playlistId", playlistId);

        return jsEpgSource;
    }

    public String getLastStatus() {
        return lastStatus;
    }

    public int getLastUpdate() {
        return lastUpdate;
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

    public String getUrl() {
        return url;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public void setLastStatus(String lastStatus) {
        this.lastStatus = lastStatus;
    }

    public void setLastUpdate(int lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
