/*
 * Stores and reads Movie rows through the getNetworkShareDao accessor of TVDatabase.
 * findAllByPlaylistId returns one playlist's movies as a JSArray of JSObjects, insert builds a
 * Movie from request keys, and the truncate methods delete one playlist's rows or all rows. The
 * shared instance keeps the first Context it was given, and each method passes it to
 * TVDatabase.getDatabase.
 */
package com.zalvilin.database.services;

import android.content.Context;

import com.getcapacitor.JSArray;
import com.getcapacitor.JSObject;
import com.zalvilin.databasemanager.TVDatabase;

import org.json.JSONException;

import app.data.model.Movie;

public class VODCacheService {
    private Context context;
    private static VODCacheService instance;

    private VODCacheService(Context context) {
        this.context = context;
    }

    public static VODCacheService getInstance(Context context) {
        if (instance == null) {
            instance = new VODCacheService(context);
        }
        return instance;
    }

    public JSArray findAllByPlaylistId(JSObject call) throws JSONException {
        // getInt throws JSONException when playlistId is missing, so no query runs.
        int playlistId = call.getInt("playlistId");
        JSArray array = new JSArray();
        for (Movie movie:TVDatabase.getDatabase(context).getNetworkShareDao().findAllByPlaylistId(playlistId)) {
            array.put(movie.toJsObject());
        }
        return  array;
    }

    public void insert(JSObject call) throws JSONException {
        String id = call.getString("id");
        String name = call.getString("name");
        String image = call.getString("image");
        // getInteger returns null for absent duration, added, year or playlistId, and the boxed
        // Integer locals hand that null to the Movie constructor.
        Integer duration = call.getInteger("duration");
        Integer added = call.getInteger("added");
        String description = call.getString("description");
        Integer year = call.getInteger("year");
        String country = call.getString("tmdbId");
        String genreId = call.getString("genres");
        Double ratingImdb = call.getDouble("ratingImdb");
        Integer playlistId = call.getInteger("playlistId");

        Movie movie = new Movie(id, name, image, duration, added, description, year,country,genreId, ratingImdb, playlistId);
        TVDatabase.getDatabase(context).getNetworkShareDao().insert(movie);
    }

    public void truncateByPlaylistId (JSObject call) throws JSONException {
        int playlistId = call.getInt("playlistId");
        TVDatabase.getDatabase(context).getNetworkShareDao().deleteByPlaylistId(playlistId);
    }

    /**
     * The call argument is not read, and every row is removed.
     */
    public void truncate(JSObject call) {
        TVDatabase.getDatabase(context).getNetworkShareDao().deleteAll();
    }
}
