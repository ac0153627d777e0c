/*
 * Carries one playlist row to the database layer and, through toJSObject, to the web layer. The
 * first constructor restores a row with its id; the second passes 0 as id to the first for a new
 * row. Besides one getter per column, alias getters expose the same stored values under other
 * names, so several callers read one column: type, url, mac, playbackMethod and the three app
 * device ids each back more than one getter. There are no setters, so nothing changes after
 * construction.
 */
package app.data.model;

import com.getcapacitor.JSObject;

/**
 * A playlist (table `playlists`): the provider account with its sync stamps and playback settings.
 */
public class Playlist {

    /**
     * 0 for a playlist built with the short constructor.
     */
    private int id;
    private String name;
    private String type;
    private String url;
    private String username;
    private String password;
    private String mac;
    /**
     * active and manuallyDisabled are kept as the ints stored in the table rather than as
     * booleans, and nothing here limits them to 0 or 1.
     */
    private int active;
    private int manuallyDisabled;
    /**
     * The sync stamps and expiresAt are plain ints passed through unchanged; nothing here converts
     * or checks them.
     */
    private int lastSync;
    private int lastVodSync;
    private int lastSeriesSync;
    private int expiresAt;
    private String playbackMethod;
    private String bufferSize;
    /**
     * The Rtc getters below read these three slots too, so changing what goes into slot 1, 2 or 3
     * changes what they return.
     */
    private String appDeviceId1;
    private String appDeviceId2;
    private String appDeviceId3;
    private String lastError;

    public Playlist(int id, String name, String type, String url, String username, String password, String mac, int active, int manuallyDisabled, int lastSync, int lastVodSync, int lastSeriesSync, int expiresAt, String playbackMethod, String bufferSize, String appDeviceId1, String appDeviceId2, String appDeviceId3, String lastError) {
        this.id = id;
        this.name = name;
        this.type = type;
        this.url = url;
        this.username = username;
        this.password = password;
        this.mac = mac;
        this.active = active;
        this.manuallyDisabled = manuallyDisabled;
        this.lastSync = lastSync;
        this.lastVodSync = lastVodSync;
        this.lastSeriesSync = lastSeriesSync;
        this.expiresAt = expiresAt;
        this.playbackMethod = playbackMethod;
        this.bufferSize = bufferSize;
        this.appDeviceId1 = appDeviceId1;
        this.appDeviceId2 = appDeviceId2;
        this.appDeviceId3 = appDeviceId3;
        this.lastError = lastError;
    }

    /**
     * id stays 0, so the insert lets SQLite pick it.
     */
    public Playlist(String name, String type, String url, String username, String password, String mac, int active, int manuallyDisabled, int lastSync, int lastVodSync, int lastSeriesSync, int expiresAt, String playbackMethod, String bufferSize, String appDeviceId1, String appDeviceId2, String appDeviceId3, String lastError) {
        // Chaining keeps the field assignments in one constructor, so a new column needs adding
        // only there and in this argument list.
        this(0, name, type, url, username, password, mac, active, manuallyDisabled, lastSync, lastVodSync, lastSeriesSync, expiresAt, playbackMethod, bufferSize, appDeviceId1, appDeviceId2, appDeviceId3, lastError);
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public String getMac() {
        return mac;
    }

    public int getActive() {
        return active;
    }

    public int getManuallyDisabled() {
        return manuallyDisabled;
    }

    public int getLastSync() {
        return lastSync;
    }

    public int getLastVodSync() {
        return lastVodSync;
    }

    public int getLastSeriesSync() {
        return lastSeriesSync;
    }

    public int getExpiresAt() {
        return expiresAt;
    }

    public String getPlaybackMethod() {
        return playbackMethod;
    }

    public String getBufferSize() {
        return bufferSize;
    }

    public String getAppDeviceId1() {
        return appDeviceId1;
    }

    public String getAppDeviceId2() {
        return appDeviceId2;
    }

    public String getAppDeviceId3() {
        return appDeviceId3;
    }

    public String getLastError() {
        return lastError;
    }

    // Names the players and recorders use for the same columns.
    public String getProviderType() {
        return type;
    }

    /**
     * getProviderType and getServerType both return type, so they can never disagree.
     */
    public String getServerType() {
        return type;
    }

    public String getServerUrl() {
        return url;
    }

    public String getMacAddress() {
        return mac;
    }

    // The playback method, "CLASSIC" or "MODERN", decides the stream format everywhere.
    public String getMode() {
        return playbackMethod;
    }

    /**
     * Like getMode, these four return playbackMethod unchanged, so one stored value drives the
     * timeshift mode, stream type, output format and API version at once.
     */
    public String getTimeshiftMode() {
        return playbackMethod;
    }

    public String getStreamType() {
        return playbackMethod;
    }

    public String getOutputFormat() {
        return playbackMethod;
    }

    public String getApiVersion() {
        return playbackMethod;
    }

    // An RTC account keeps its user id, device id and secret in the three app device id columns.
    public String getRtcUserId() {
        return appDeviceId1;
    }

    public String getRtcDeviceId() {
        return appDeviceId2;
    }

    public String getRtcSecret() {
        return appDeviceId3;
    }

    // The playlists table keeps no session token, user agent or referer; null leaves each to the
    // caller's default.
    public String getToken() {
        return null;
    }

    public String getUserAgent() {
        return null;
    }

    public String getReferer() {
        return null;
    }

    /**
     * Sends every column, password and device ids included, under keys named after the fields,
     * except lastVodSync, which goes out as lastVODSync; a reader on the web side must use that
     * spelling. The alias getters add no keys.
     */
    public JSObject toJSObject() {
        JSObject jsPlaylist = new JSObject();
        jsPlaylist.put("id", id);
        jsPlaylist.put("name", name);
        jsPlaylist.put("type", type);
        jsPlaylist.put("url", url);
        jsPlaylist.put("username", username);
        jsPlaylist.put("password", password);
        jsPlaylist.put("mac", mac);
        jsPlaylist.put("active", active);
        jsPlaylist.put("manuallyDisabled", manuallyDisabled);
        jsPlaylist.put("lastSync", lastSync);
        jsPlaylist.put("lastVODSync", lastVodSync);
        jsPlaylist.put("lastSeriesSync", lastSeriesSync);
        jsPlaylist.put("expiresAt", expiresAt);
        jsPlaylist.put("playbackMethod", playbackMethod);
        jsPlaylist.put("bufferSize", bufferSize);
        jsPlaylist.put("appDeviceId1", appDeviceId1);
        jsPlaylist.put("appDeviceId2", appDeviceId2);
        jsPlaylist.put("appDeviceId3", appDeviceId3);
        jsPlaylist.put("lastError", lastError);

        return jsPlaylist;
    }
}
