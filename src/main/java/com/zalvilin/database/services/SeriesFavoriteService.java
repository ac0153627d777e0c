/*
 * Handles Series rows through the getVodCacheDao accessor of TVDatabase, keyed by serieId and
 * playlistId. Lookups return one row as a JSObject or a page of rows as a JSArray, and insert
 * builds a Series from thirteen request keys. Deletes work by serie and playlist, by playlist or
 * on every row, and getRowCount returns the DAO's count.
 */
package com.zalvilin.database.services;

import android.content.Context;

import com.getcapacitor.JSArray;
import com.getcapacitor.JSObject;
import com.zalvilin.databasemanager.TVDatabase;

import org.json.JSONException;

import app.data.model.Series;

public class SeriesFavoriteService {
    private Context context;
    private static SeriesFavoriteService instance;


    private SeriesFavoriteService(Context context) {
        this.context = context;
    }

    public static SeriesFavoriteService getInstance(Context context) {
        if (instance == null) {
            instance = new SeriesFavoriteService(context);
        }
        return instance;
    }

    /**
     * Returns null rather than an empty object when no row matches, so callers must test for it.
     */
    public JSObject findBySerieIdAndPlaylistId(JSObject call) throws JSONException {
        String serieId = call.getString("serieId");
        int playlistId = call.getInt("playlistId");
        Series series = TVDatabase.getDatabase(context).getVodCacheDao().findBySerieIdAndPlaylistId(serieId, playlistId);

        if (series == null) {
            return null;
        }

        return series.toJsObject();
    }

    public JSArray findAllByPageAndSize(JSObject call) throws JSONException {
        JSArray array = new JSArray();

        int size = call.getInt("size");
        int page = call.getInt("page");
        // Pages count from 1: with size 20, page 1 gives offset 0 and page 3 gives offset 40,
        // which skips the first two pages; page 0 would give a negative offset.
        int offset = (page - 1) * size;

        for (Series series: TVDatabase.getDatabase(context).getVodCacheDao().findAllPaged(size, offset)) {
            array.put(series.toJsObject());
        }

        return  array;
    }

    public void insert(JSObject call) throws JSONException {
        String serieId = call.getString("serieId");
        String name = call.getString("name");
        String description = call.getString("description");
        String image = call.getString("image");
        // getInt throws JSONException when year, addedAt, createdAt or playlistId is missing or
        // not numeric, so no row is written, while missing string keys become null.
        int year = call.getInt("year");
        String tmdbId = call.getString("tmdbId");
        String cmd = call.getString("cmd");
        int addedAt = call.getInt("addedAt");
        String genres = call.getString("genres");
        double rating = call.getDouble("rating");
        // The trailer request key fills trailerUrl.
        String trailerUrl = call.getString("trailer");
        int createdAt = call.getInt("createdAt");
        int playlistId = call.getInt("playlistId");

        Series series = new Series(serieId, name, description, image, year, tmdbId, cmd, addedAt, genres, rating, trailerUrl, createdAt, playlistId);

        TVDatabase.getDatabase(context).getVodCacheDao().insert(series);
    }

    public void truncateByPlaylistId (JSObject call) throws JSONException {
        int playlistId = call.getInt("playlistId");
        TVDatabase.getDatabase(context).getVodCacheDao().deleteByPlaylistId(playlistId);
    }

    public void truncate (JSObject call) {
        TVDatabase.getDatabase(context).getVodCacheDao().deleteAll();
    }

    public void truncateBySerieIdAndPlaylistId(JSObject call) throws JSONException {
        String serieId = call.getString("serieId");
        int playlistId = call.getInt("playlistId");

        TVDatabase.getDatabase(context).getVodCacheDao().deleteBySerieIdAndPlaylistId(serieId, playlistId);
    }

    /**
     * The call argument is unused, and no request key narrows the count.
     */
    public int getRowCount(JSObject call) {
        return TVDatabase.getDatabase(context).getVodCacheDao().getRowCount();
    }

}
