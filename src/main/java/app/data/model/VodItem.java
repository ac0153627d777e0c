/*
 * Holds one video-on-demand item's details under an int id and a string vodId, with duration,
 * rating, trailer, times and playlist id, and serializes all of them to a Capacitor JSObject. None
 * of the fields has a setter. Rating is a boxed Double that may be null; every other number is an
 * int that defaults to 0.
 */
package app.data.model;

import com.getcapacitor.JSObject;

public class VodItem {

    private int id;
    /**
     * A string id separate from the int id; both go into the JSObject.
     */
    private String vodId;
    private String name;
    private String description;
    private String image;
    private int year;
    private String tmdbId;
    /**
     * Passed through unchanged; this class never reads it.
     */
    private String cmd;
    /**
     * Kept as an int and written out unchanged; unlike Movie's boxed duration, it cannot be null.
     */
    private int duration;
    private int addedAt;
    private String genres;
    /**
     * Boxed, so it may be null, unlike year and duration.
     */
    private Double rating;
    private String trailer;
    private int createdAt;
    private int playlistId;

    /**
     * Takes the int id; the constructor below, for when no id exists, leaves it at 0.
     */
    public VodItem(int id, String vodId, String name, String description, String image, int year, String tmdbId, String cmd, int duration, int addedAt, String genres, Double rating, String trailer, int createdAt, int playlistId) {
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
        this.createdAt = createdAt;
        this.playlistId = playlistId;
    }

    /**
     * Has the same parameters except id, so id stays 0 and is still written out as 0.
     */
    public VodItem(String vodId, String name, String description, String image, int year, String tmdbId, String cmd, int duration, int addedAt, String genres, Double rating, String trailer, int createdAt, int playlistId) {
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
        this.createdAt = createdAt;
        this.playlistId = playlistId;
    }

    public int getAddedAt() {
        return addedAt;
    }

    public String getCmd() {
        return cmd;
    }

    public int getCreatedAt() {
        return createdAt;
    }

    public String getDescription() {
        return description;
    }

    public int getDuration() {
        return duration;
    }

    public String getGenres() {
        return genres;
    }

    public int getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    /**
     * Writes fifteen keys named after the fields; among the numbers, only rating can be null.
     */
    public JSObject toJsObject() {
        JSObject jsVodItem = new JSObject();
        jsVodItem.put("id", id);
        jsVodItem.put("vodId", vodId);
        jsVodItem.put("name", name);
        jsVodItem.put("description", description);
        jsVodItem.put("image", image);
        jsVodItem.put("year", year);
        jsVodItem.put("tmdbId", tmdbId);
        jsVodItem.put("cmd", cmd);
        jsVodItem.put("duration", duration);
        jsVodItem.put("addedAt", addedAt);
        jsVodItem.put("genres", genres);
        jsVodItem.put("rating", rating);
        jsVodItem.put("trailer", trailer);
        jsVodItem.put("createdAt", createdAt);
        jsVodItem.put("playlistId", playlistId);

        return jsVodItem;
    }

    public String getName() {
        return name;
    }

    public int getPlaylistId() {
        return playlistId;
    }

    public Double getRating() {
        return rating;
    }

    public String getTmdbId() {
        return tmdbId;
    }

    public String getTrailer() {
        return trailer;
    }

    public String getVodId() {
        return vodId;
    }

    public int getYear() {
        return year;
    }
}
