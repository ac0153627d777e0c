/*
 * Holds the same details as Movie except duration, under a string id, and serializes them to a
 * Capacitor JSObject. Numeric fields are boxed, so any of them may be null, and there are no
 * setters.
 */
package app.data.model;

import com.getcapacitor.JSObject;

public class MovieSummary {

    private String id;
    private String name;
    private String image;
    private Integer added;
    private String description;
    private Integer year;
    private String tmdbId;
    private String genres;
    private Double ratingImdb;
    /**
     * A boxed Integer, whereas the category models hold playlistId as an int.
     */
    private Integer playlistId;

    /**
     * Every nullable column (added, year, ratingImdb, playlistId) may be null.
     */
    public MovieSummary(String id, String name, String image, Integer added, String description, Integer year, String tmdbId, String genres, Double ratingImdb, Integer playlistId) {
        this.id = id;
        this.name = name;
        this.image = image;
        this.added = added;
        this.description = description;
        this.year = year;
        this.tmdbId = tmdbId;
        this.genres = genres;
        this.ratingImdb = ratingImdb;
        this.playlistId = playlistId;
    }

    /**
     * Returns null when no added value was given; assigning that to an int throws
     * NullPointerException.
     */
    public Integer getAdded() {
        return added;
    }

    public String getDescription() {
        return description;
    }

    public String getGenres() {
        return genres;
    }

    public String getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    /**
     * Writes ten keys matching the field names; there is no duration key, so code that reads a
     * summary must not expect one.
     */
    public JSObject toJsObject() {
        JSObject jsMovieSummary = new JSObject();
        jsMovieSummary.put("id", id);
        jsMovieSummary.put("name", name);
        jsMovieSummary.put("image", image);
        jsMovieSummary.put("added", added);
        jsMovieSummary.put("description", description);
        jsMovieSummary.put("year", year);
        jsMovieSummary.put("tmdbId", tmdbId);
        jsMovieSummary.put("genres", genres);
        jsMovieSummary.put("ratingImdb", ratingImdb);
        jsMovieSummary.put("playlistId", playlistId);

        return jsMovieSummary;
    }

    public String getName() {
        return name;
    }

    public Integer getPlaylistId() {
        return playlistId;
    }

    public Double getRatingImdb() {
        return ratingImdb;
    }

    public String getTmdbId() {
        return tmdbId;
    }

    public Integer getYear() {
        return year;
    }
}
