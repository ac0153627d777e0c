/*
 * Holds one series' catalogue details under both an int id and a string serieId, together with a
 * playlist id, and serializes every field to a Capacitor JSObject. It has the same shape as
 * VodItem, with serieId in place of vodId and no duration, and none of its fields has a setter.
 * Rating is a boxed Double and may be null; the other numbers are ints that default to 0.
 */
package app.data.model;

import com.getcapacitor.JSObject;

public class Series {

    private int id;
    /**
     * A string id kept apart from the int id; both are written to the JSObject.
     */
    private String serieId;
    private String name;
    private String description;
    private String image;
    private int year;
    private String tmdbId;
    /**
     * Kept and written out unchanged; this class never reads it.
     */
    private String cmd;
    private int addedAt;
    private String genres;
    /**
     * The only nullable number in this class.
     */
    private Double rating;
    private String trailer;
    private int createdAt;
    private int playlistId;

    /**
     * Takes the int id; the constructor below leaves it at 0.
     */
    public Series(int id, String serieId, String name, String description, String image, int year, String tmdbId, String cmd, int addedAt, String genres, Double rating, String trailer, int createdAt, int playlistId) {
        this.id = id;
        this.serieId = serieId;
        this.name = name;
        this.description = description;
        this.image = image;
        this.year = year;
        this.tmdbId = tmdbId;
        this.cmd = cmd;
        this.addedAt = addedAt;
        this.genres = genres;
        this.rating = rating;
        this.trailer = trailer;
        this.createdAt = createdAt;
        this.playlistId = playlistId;
    }

    /**
     * Has no id parameter, so id stays 0, and toJsObject writes 0 for it.
     */
    public Series(String serieId, String name, String description, String image, int year, String tmdbId, String cmd, int addedAt, String genres, Double rating, String trailer, int createdAt, int playlistId) {
        this.serieId = serieId;
        this.name = name;
        this.description = description;
        this.image = image;
        this.year = year;
        this.tmdbId = tmdbId;
        this.cmd = cmd;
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
     * Writes fourteen keys named after the fields; rating goes in as the Double object, and the
     * rest as strings or ints.
     */
    public JSObject toJsObject() {
        JSObject jsSeries = new JSObject();
        jsSeries.put("id", id);
        jsSeries.put("serieId", serieId);
        jsSeries.put("name", name);
        jsSeries.put("description", description);
        jsSeries.put("image", image);
        jsSeries.put("year", year);
        jsSeries.put("tmdbId", tmdbId);
        jsSeries.put("cmd", cmd);
        jsSeries.put("addedAt", addedAt);
        jsSeries.put("genres", genres);
        jsSeries.put("rating", rating);
        jsSeries.put("trailer", trailer);
        jsSeries.put("createdAt", createdAt);
        jsSeries.put("playlistId", playlistId);

        return jsSeries;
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

    public String getSerieId() {
        return serieId;
    }

    public String getTmdbId() {
        return tmdbId;
    }

    public String getTrailer() {
        return trailer;
    }

    public int getYear() {
        return year;
    }
}
