/*
 * Holds one movie's details under a string id, and serializes them to a Capacitor JSObject. Its
 * numeric fields are boxed Integer and Double, so unlike the int-based models any of them may be
 * null. None of its fields has a setter.
 */
package app.data.model;

import com.getcapacitor.JSObject;

public class Movie {

    /**
     * A string, unlike the int ids of Episode, Series and VodItem.
     */
    private String id;
    private String name;
    private String image;
    private Integer duration;
    private Integer added;
    private String description;
    private Integer year;
    private String tmdbId;
    private String genres;
    /**
     * The IMDb rating as a Double, the only number here that is not an Integer.
     */
    private Double ratingImdb;
    private Integer playlistId;

    /**
     * Every nullable column (duration, added, year, ratingImdb, playlistId) may be null.
     */
    public Movie(String id, String name, String image, Integer duration, Integer added, String description, Integer year, String tmdbId, String genres, Double ratingImdb, Integer playlistId) {
        this.id = id;
        this.name = name;
        this.image = image;
        this.duration = duration;
        this.added = added;
        this.description = description;
        this.year = year;
        this.tmdbId = tmdbId;
        this.genres = genres;
        this.ratingImdb = ratingImdb;
        this.playlistId = playlistId;
    }

    /**
     * Returns the boxed value; unboxing a null into an int throws NullPointerException.
     */
    public Integer getAdded() {
        return added;
    }

    public String getDescription() {
        return description;
    }

    public Integer getDuration() {
        return duration;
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
     * Keys match the field names; the boxed numbers go to put without unboxing, so no null is
     * turned into 0 here.
     */
    public JSObject toJsObject() {
        JSObject jsMovie = new JSObject();
        jsMovie.put("id", id);
        jsMovie.put("name", name);
        jsMovie.put("image", image);
        jsMovie.put("duration", duration);
        jsMovie.put("added", added);
        jsMovie.put("description", description);
        jsMovie.put("year", year);
        jsMovie.put("tmdbId", tmdbId);
        jsMovie.put("genres", genres);
        jsMovie.put("ratingImdb", ratingImdb);
        jsMovie.put("playlistId", playlistId);

        return jsMovie;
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
