/*
 * Stores and reads MovieSummary rows through the getVpnLatencyDao accessor of TVDatabase.
 * findAllByPlaylistId wraps each row of one playlist as a JSObject in a JSArray, insert builds one
 * MovieSummary from request keys, and the truncate methods delete one playlist's rows or every
 * row. Each call opens the database through TVDatabase.getDatabase with the context kept by the
 * shared instance.
 */
package com.zalvilin.database.services;

import android.content.Context;

import com.getcapacitor.JSArray;
import com.getcapacitor.JSObject;
import com.zalvilin.databasemanager.TVDatabase;

import org.json.JSONException;

import app.data.model.MovieSummary;

public class SeriesCacheService {
    private Context context;
    private static SeriesCacheService instance;

    private SeriesCacheService(Context context) {
        this.context = context;
    }

    public static SeriesCacheService getInstance(Context context) {
        if (instance == null) {
            instance = new SeriesCacheService(context);
        }
        return instance;
    }

    public JSArray findAllByPlaylistId(JSObject call) throws JSONException {
        // getInt throws JSONException when playlistId is missing or not numeric, so no query runs.
        int playlistId = call.getInt("playlistId");
        JSArray array = new JSArray();
        for (MovieSummary movieSummary:TVDatabase.getDatabase(context).getVpnLatencyDao().findAllByPlaylistId(playlistId)) {
            array.put(movieSummary.toJsObject());
        }
        return  array;
    }

    public void insert(JSObject call) throws JSONException {
        String id = call.getString("id");
        String name = call.getString("name");
        String image = call.getString("image");
        // getInteger returns null for absent added, year or playlistId, and the boxed Integer
        // locals pass that null into the MovieSummary constructor unchanged.
        Integer added = call.getInteger("added");
        String description = call.getString("description");
        Integer year = call.getInteger("year");
        String country = call.getString("tmdbId");
        String genreId = call.getString("genres");
        Double ratingImdb = call.getDouble("ratingImdb");
        Integer playlistId = call.getInteger("playlistId");

        MovieSummary movieSummary = new MovieSummary(id, name, image, added, description, year,country,genreId, ratingImdb, playlistId);
        TVDatabase.getDatabase(context).getVpnLatencyDao().insert(movieSummary);
    }


    public void truncateByPlaylistId (JSObject call) throws JSONException {
        int playlistId = call.getInt("playlistId");
        TVDatabase.getDatabase(context).getVpnLatencyDao().deleteByPlaylistId(playlistId);
    }

    /**
     * Deletes every row regardless of playlist, and the call argument is not read.
     */
    public void truncate(JSObject call) {
        TVDatabase.getDatabase(context).getVpnLatencyDao().deleteAll();
    }
}
