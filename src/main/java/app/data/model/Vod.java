/*
 * Carries one movie's watch-history row, with the position where playback stopped, between the
 * database layer and the web layer through toJson. The short constructor passes 0 as id to the
 * full one for a new row. duration, lastCurrentTime and updatedAt are the only fields with
 * setters, so after construction only the running time, the resume position and the change stamp
 * can move; every other field stays as built.
 */
package app.data.model;

import com.getcapacitor.JSObject;

/**
 * A movie in the watch history (table `vod_history`), with where playback stopped.
 */
public class Vod {

    private int id;
    /**
     * The provider's id for the movie as text, separate from the integer row key id.
     */
    private String vodId;
    private String name;
    private String description;
    private String image;
    private int year;
    private String tmdbId;
    private String cmd;
    private int duration;
    private int addedAt;
    private String genres;
    /**
     * Boxed, so a movie without a rating can carry null; the other numeric fields are primitives
     * and cannot.
     */
    private Double rating;
    private String trailer;
    /**
     * Resume position, in whatever unit the caller stores, since nothing here converts it. Read
     * against duration in the same unit, it tells how far the movie got: 1800 of 5400 is one
     * third.
     */
    private int lastCurrentTime;
    /**
     * createdAt and updatedAt are plain ints; only updatedAt has a setter, so createdAt keeps the
     * value given at construction.
     */
    private int createdAt;
    private int updatedAt;
    private int playlistId;

    public Vod(int id, String vodId, String name, String description, String image, int year, String tmdbId, String cmd, int duration, int addedAt, String genres, Double rating, String trailer, int lastCurrentTime, int createdAt, int updatedAt, int playlistId) {
        this.id = id;
        this.vodId = vodId;
        this.name = name;
        this.description = description;
        this.image = image;
        this.year = year;
        this.tmdbId = tmdbId;
        this.cmd = cmd;
        this.duration = duration;
        this.addedAt = addedAt;
        this.genres = genres;
        this.rating = rating;
        this.trailer = trailer;
        this.lastCurrentTime = lastCurrentTime;
        this.createdAt = createdAt;
        this.updatedAt = updatedAt;
        this.playlistId = playlistId;
    }

    /**
     * id stays 0, so the insert lets SQLite pick it.
     */
    public Vod(String vodId, String name, String description, String image, int year, String tmdbId, String cmd, int duration, int addedAt, String genres, Double rating, String trailer, int lastCurrentTime, int createdAt, int updatedAt, int playlistId) {
        this(0, vodId, name, description, image, year, tmdbId, cmd, duration, addedAt, genres, rating, trailer, lastCurrentTime, createdAt, updatedAt, playlistId);
    }

    public int getId() {
        return id;
    }

    public String getVodId() {
        return vodId;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getImage() {
        return image;
    }

    public int getYear() {
        return year;
    }

    public String getTmdbId() {
        return tmdbId;
    }

    public String getCmd() {
        return cmd;
    }

    public int getDuration() {
        return duration;
    }

    public int getAddedAt() {
        return addedAt;
    }

    public String getGenres() {
        return genres;
    }

    public Double getRating() {
        return rating;
    }

    public String getTrailer() {
        return trailer;
    }

    public int getLastCurrentTime() {
        return lastCurrentTime;
    }

    public int getCreatedAt() {
        return createdAt;
    }

    public int getUpdatedAt() {
        return updatedAt;
    }

    public int getPlaylistId() {
        return playlistId;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setLastCurrentTime(int lastCurrentTime) {
        this.lastCurrentTime = lastCurrentTime;
    }

    public void setUpdatedAt(int updatedAt) {
        this.updatedAt = updatedAt;
    }

    /**
     * Named toJson, unlike toJSObject on the other models. It sends all seventeen fields, the row
     * id included, under keys matching the field names.
     */
    public JSObject toJson() {
        JSObject jsVod = new JSObject();
        jsVod.put("id", id);
        jsVod.put("vodId", vodId);
        jsVod.put("name", name);
        jsVod.put("description", description);
        jsVod.put("image", image);
        jsVod.put("year", year);
        jsVod.put("tmdbId", tmdbId);
        jsVod.put("cmd", cmd);
        jsVod.put("duration", duration);
        jsVod.put("addedAt", addedAt);
        jsVod.put("genres", genres);
        jsVod.put("rating", rating);
        jsVod.put("trailer", trailer);
        jsVod.put("lastCurrentTime", lastCurrentTime);
        jsVod.put("createdAt", createdAt);
        jsVod.put("updatedAt", updatedAt);
        jsVod.put("playlistId", playlistId);

        return jsVod;
    }
}
