/*
 * Tracks Episode rows through the getSeriesCacheDao accessor of TVDatabase, where one row is
 * identified by serieId, seasonNumber, episodeNumber and playlistId. Callers fetch one episode,
 * all episodes of a serie, or a page across all episodes. insert writes a full Episode from
 * eighteen request keys, while update rewrites only duration, lastCurrentTime and updatedAt of an
 * existing row. Deletes work per playlist or on every row, and getRowCount returns the DAO's
 * count.
 */
package com.zalvilin.database.services;

import android.content.Context;

import com.getcapacitor.JSArray;
import com.getcapacitor.JSObject;
import com.zalvilin.databasemanager.TVDatabase;

import org.json.JSONException;

import app.data.model.Episode;

public class SeriesHistoryService {
    private Context context;
    private static SeriesHistoryService instance;


    private SeriesHistoryService(Context context) {
        this.context = context;
    }

    public static SeriesHistoryService getInstance(Context context) {
        if (instance == null) {
            instance = new SeriesHistoryService(context);
        }
        return instance;
    }

    /**
     * Matches on seasonNumber and episodeNumber as well as serieId and playlistId, and returns
     * null when no row matches all four.
     */
    public JSObject findBySerieIdAndPlaylistId(JSObject call) throws JSONException {
        String serieId = call.getString("serieId");
        int seasonNumber = call.getInt("seasonNumber");
        int episodeNumber = call.getInt("episodeNumber");
        int playlistId = call.getInt("playlistId");
        Episode episode = TVDatabase.getDatabase(context).getSeriesCacheDao().findBySerieIdAndSeasonAndEpisodeAndPlaylistId(serieId, seasonNumber, episodeNumber, playlistId);

        if (episode == null) {
            return null;
        }

        return episode.toJsObject();

    }

    public JSArray findAllBySerieIdAndPlaylistId(JSObject call) throws JSONException {
        JSArray array = new JSArray();
        String serieId = call.getString("serieId");
        int playlistId = call.getInt("playlistId");

        for (Episode episode: TVDatabase.getDatabase(context).getSeriesCacheDao().findAllBySerieIdAndPlaylistId(serieId, playlistId)) {
            array.put(episode.toJsObject());
        }
        return  array;
    }

    public JSArray findAllByPageAndSize(JSObject call) throws JSONException {
        JSArray array = new JSArray();

        int size = call.getInt("size");
        int page = call.getInt("page");
        // The offset skips whole pages counted from 1: size 10 and page 2 give offset 10, so rows
        // 11 to 20 are requested, in whatever order the DAO uses.
        int offset = (page - 1) * size;

        for (Episode episode: TVDatabase.getDatabase(context).getSeriesCacheDao().findAllPaged(size, offset)) {
            array.put(episode.toJsObject());
        }

        return  array;
    }

    public void insert(JSObject call) throws JSONException {
        String serieId = call.getString("serieId");
        String name = call.getString("name");
        String description = call.getString("description");
        String image = call.getString("image");
        int year = call.getInt("year");
        String tmdbId = call.getString("tmdbId");
        String cmd = call.getString("cmd");
        int seasonNumber = call.getInt("seasonNumber");
        int episodeNumber = call.getInt("episodeNumber");
        int duration = call.getInt("duration");
        int lastCurrentTime = call.getInt("lastCurrentTime");
        int addedAt = call.getInt("addedAt");
        String genres = call.getString("genres");
        double rating = call.getDouble("rating");
        String trailerUrl = call.getString("trailer");
        int createdAt = call.getInt("createdAt");
        // getInt throws JSONException on a missing numeric key, so a request without updatedAt or
        // any other int field writes nothing.
        int updatedAt = call.getInt("updatedAt");
        int playlistId = call.getInt("playlistId");

        Episode episode = new Episode(
                serieId, name, description, image, year, tmdbId,
                cmd, seasonNumber, episodeNumber, duration, lastCurrentTime, addedAt,
                genres, rating, trailerUrl, createdAt, updatedAt, playlistId
        );

        TVDatabase.getDatabase(context).getSeriesCacheDao().insert(episode);
    }

    /**
     * Works as read-modify-write: the row is loaded by its four identifying keys, only duration,
     * lastCurrentTime and updatedAt are changed, and the whole entity goes back through the DAO's
     * update, so its other columns keep their stored values.
     */
    public void update(JSObject call) throws JSONException {
        String serieId = call.getString("serieId");
        int seasonNumber = call.getInt("seasonNumber");
        int episodeNumber = call.getInt("episodeNumber");
        int duration = call.getInt("duration");
        int lastCurrentTime = call.getInt("lastCurrentTime");
        int updatedAt = call.getInt("updatedAt");
        int playlistId = call.getInt("playlistId");

        // The handle is fetched once, so the lookup and the update go through the same database
        // reference.
        TVDatabase db = TVDatabase.getDatabase(context);
        Episode episode = db.getSeriesCacheDao().findBySerieIdAndSeasonAndEpisodeAndPlaylistId(serieId, seasonNumber, episodeNumber, playlistId);

        // When no episode matches, nothing is written and no error is raised, so insert must
        // create the row first.
        if (episode != null) {
            episode.setDuration(duration);
            episode.setLastCurrentTime(lastCurrentTime);
            episode.setUpdatedAt(updatedAt);

            db.getSeriesCacheDao().update(episode);
        }
    }

    public void truncateByPlaylistId (JSObject call) throws JSONException {
        int playlistId = call.getInt("playlistId");
        TVDatabase.getDatabase(context).getSeriesCacheDao().deleteByPlaylistId(playlistId);
    }

    public void truncate (JSObject call) {
        TVDatabase.getDatabase(context).getSeriesCacheDao().deleteAll();
    }

    public int getRowCount(JSObject call) {
        return TVDatabase.getDatabase(context).getSeriesCacheDao().getRowCount();
    }

}
