/*
 * Holds one series episode, tied to its series by serieId and to a playlist. It also keeps season
 * and episode numbers, media details, a playback command, the duration and the last playback
 * position, and serializes every field to a Capacitor JSObject. Duration, lastCurrentTime and
 * updatedAt have setters; all other fields stay as built. Rating is a boxed Double and may be
 * null, while the other numbers are primitive ints.
 */
package app.data.model;

import com.getcapacitor.JSObject;

public class Episode {

    private int id;
    /**
     * Held as a string, the same type as Series.serieId, and separate from the int id.
     */
    private String serieId;
    private String name;
    private String description;
    private String image;
    private int year;
    private String tmdbId;
    private String cmd;
    private int seasonNumber;
    private int episodeNumber;
    private int duration;
    /**
     * The position to resume from; it changes only through setLastCurrentTime.
     */
    private int lastCurrentTime;
    private int addedAt;
    private String genres;
    /**
     * A boxed Double, the only field besides the strings that can be null.
     */
    private Double rating;
    private String trailer;
    private int createdAt;
    private int updatedAt;
    private int playlistId;

    /**
     * Takes the int id from the caller; the constructor below omits it and leaves id at 0.
     */
    public Episode(int id, String serieId, String name, String description, String image, int year, String tmdbId, String cmd, int seasonNumber, int episodeNumber, int duration, int lastCurrentTime, int addedAt, String genres, Double rating, String trailer, int createdAt, int updatedAt, int playlistId) {
        this.id = id;
        this.serieId = serieId;
        this.name = name;
        this.description = description;
        this.image = image;
        this.year = year;
        this.tmdbId = tmdbId;
        this.cmd = cmd;
        this.seasonNumber = seasonNumber;
        this.episodeNumber = episodeNumber;
        this.duration = duration;
        this.lastCurrentTime = lastCurrentTime;
        this.addedAt = addedAt;
        this.genres = genres;
        this.rating = rating;
        this.trailer = trailer;
        this.createdAt = createdAt;
        this.updatedAt = updatedAt;
        this.playlistId = playlistId;
    }

    /**
     * Has the same fields as the constructor above except id, which stays at the int default 0 and
     * is written to the JSObject as 0.
     */
    public Episode(String serieId, String name, String description, String image, int year, String tmdbId, String cmd, int seasonNumber, int episodeNumber, int duration, int lastCurrentTime, int addedAt, String genres, Double rating, String trailer, int createdAt, int updatedAt, int playlistId) {
        this.serieId = serieId;
        this.name = name;
        this.description = description;
        this.image = image;
        this.year = year;
        this.tmdbId = tmdbId;
        this.cmd = cmd;
        this.seasonNumber = seasonNumber;
        this.episodeNumber = episodeNumber;
        this.duration = duration;
        this.lastCurrentTime = lastCurrentTime;
        this.addedAt = addedAt;
        this.genres = genres;
        this.rating = rating;
        this.trailer = trailer;
        this.createdAt = createdAt;
        this.updatedAt = updatedAt;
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

    public int getEpisodeNumber() {
        return episodeNumber;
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
     * Writes all nineteen fields under keys equal to the field names; the int fields always
     * appear, and rating goes through as the Double object.
     */
    public JSObject toJsObject() {
        JSObject jsEpisode = new JSObject();
        jsEpisode.put("id", id);
        jsEpisode.put("serieId", serieId);
        jsEpisode.put("name", name);
        jsEpisode.put("description", description);
        jsEpisode.put("image", image);
        jsEpisode.put("year", year);
        jsEpisode.put("tmdbId", tmdbId);
        jsEpisode.put("cmd", cmd);
        jsEpisode.put("seasonNumber", seasonNumber);
        jsEpisode.put("episodeNumber", episodeNumber);
        jsEpisode.put("duration", duration);
        jsEpisode.put("lastCurrentTime", lastCurrentTime);
        jsEpisode.put("addedAt", addedAt);
        jsEpisode.put("genres", genres);
        jsEpisode.put("rating", rating);
        jsEpisode.put("trailer", trailer);
        jsEpisode.put("createdAt", createdAt);
        jsEpisode.put("updatedAt", updatedAt);
        jsEpisode.put("playlistId", playlistId);

        return jsEpisode;
    }

    public int getLastCurrentTime() {
        return lastCurrentTime;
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

    public int getSeasonNumber() {
        return seasonNumber;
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

    public int getUpdatedAt() {
        return updatedAt;
    }

    public int getYear() {
        return year;
    }

    /**
     * None of the three setters touches another field, so changing lastCurrentTime leaves
     * updatedAt unchanged until setUpdatedAt is called.
     */
    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setLastCurrentTime(int lastCurrentTime) {
        this.lastCurrentTime = lastCurrentTime;
    }

    public void setUpdatedAt(int updatedAt) {
        this.updatedAt = updatedAt;
    }
}
