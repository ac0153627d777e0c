/*
 * Handles VodItem rows through the getConfigDao accessor of TVDatabase, keyed by vodId and
 * playlistId. One lookup returns a single item as a JSObject or null, and another returns a page
 * of items as a JSArray. insert builds a VodItem from fourteen request keys, deletes work by vod
 * and playlist, by playlist or on every row, and getRowCount returns the DAO's count.
 */
package com.zalvilin.database.services;

import android.content.Context;

import com.getcapacitor.JSArray;
import com.getcapacitor.JSObject;
import com.zalvilin.databasemanager.TVDatabase;

import org.json.JSONException;

import app.data.model.VodItem;

public class VODFavoriteService {
    private Context context;
    private static VODFavoriteService instance;


    private VODFavoriteService(Context context) {
        this.context = context;
    }

    public static VODFavoriteService getInstance(Context context) {
        if (instance == null) {
            instance = new VODFavoriteService(context);
        }
        return instance;
    }

    public JSObject findByVODIdAndPlaylistId(JSObject call) throws JSONException {
        String vodId = call.getString("vodId");
        int playlistId = call.getInt("playlistId");
        VodItem vodItem = TVDatabase.getDatabase(context).getConfigDao().findByVodIdAndPlaylistId(vodId, playlistId);

        // A null result means no item is stored for that vodId in that playlist, and callers get
        // null, not an empty object.
        if (vodItem == null) {
            return null;
        }

        return vodItem.toJsObject();
    }

    public JSArray findAllByPageAndSize(JSObject call) throws JSONException {
        JSArray array = new JSArray();

        int size = call.getInt("size");
        int page = call.getInt("page");
        // page starts at 1: size 25 and page 4 give offset 75, so the first three pages are
        // skipped.
        int offset = (page - 1) * size;

        for (VodItem vod: TVDatabase.getDatabase(context).getConfigDao().findAllPaged(size, offset)) {
            array.put(vod.toJsObject());
        }

        return  array;
    }

    public void insert(JSObject call) throws JSONException {
        String vodId = call.getString("vodId");
        String name = call.getString("name");
        String description = call.getString("description");
        String image = call.getString("image");
        int year = call.getInt("year");
        String tmdbId = call.getString("tmdbId");
        String cmd = call.getString("cmd");
        int duration = call.getInt("duration");
        int addedAt = call.getInt("addedAt");
        String genres = call.getString("genres");
        double rating = call.getDouble("rating");
        // getInt throws JSONException when year, duration, addedAt, createdAt or playlistId is
        // missing, so nothing is inserted; the trailer key fills trailerUrl, and absent strings
        // become null.
        String trailerUrl = call.getString("trailer");
        int createdAt = call.getInt("createdAt");
        int playlistId = call.getInt("playlistId");

        VodItem vodItem = new VodItem(vodId, name, description, image, year, tmdbId, cmd, duration, addedAt, genres, rating, trailerUrl, createdAt, playlistId);

        TVDatabase.getDatabase(context).getConfigDao().insert(vodItem);
    }

    public void truncateByVODIdAndPlaylistId(JSObject call) throws JSONException {
        String vodId = call.getString("vodId");
        int playlistId = call.getInt("playlistId");

        TVDatabase.getDatabase(context).getConfigDao().deleteByVodIdAndPlaylistId(vodId, playlistId);
    }

    public void truncateByPlaylistId (JSObject call) throws JSONException {
        int playlistId = call.getInt("playlistId");
        TVDatabase.getDatabase(context).getConfigDao().deleteByPlaylistId(playlistId);
    }

    /**
     * Removes every row across playlists, and the call argument is unused.
     */
    public void truncate (JSObject call) {
        TVDatabase.getDatabase(context).getConfigDao().deleteAll();
    }

    public int getRowCount(JSObject call) {
        return TVDatabase.getDatabase(context).getConfigDao().getRowCount();
    }

}
