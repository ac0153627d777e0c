/*
 * Converts JSObject request payloads into calls on the vod history DAO of the shared Room
 * database, and converts the Vod rows it returns back into JSON. One service instance is created
 * lazily on the first getInstance call and keeps the context given then. Every method fetches the
 * database again through TVDatabase.getDatabase, which hands back a single shared instance. Read
 * methods build their results with Vod.toJson. Every method except getRowCount and truncate reads
 * numeric keys with getInt, which throws JSONException when a key is missing or not numeric.
 */
package com.zalvilin.database.services;

import android.content.Context;

import com.getcapacitor.JSArray;
import com.getcapacitor.JSObject;
import com.zalvilin.databasemanager.TVDatabase;

import org.json.JSONException;

import java.util.List;

import app.data.model.Vod;

public class VODHistoryService {
  private Context context;
  /**
   * Set on the first getInstance call; later calls return this object and ignore their own context
   * argument.
   */
  private static VODHistoryService instance;

  private VODHistoryService(Context context) {
    this.context = context;
  }

  public static VODHistoryService getInstance(Context context) {
    if (instance == null) {
      instance = new VODHistoryService(context);
    }

    return instance;
  }

  /**
   * Pages are 1-based: the DAO receives size and then (page - 1) * size, so page 3 with size 20
   * passes 40 and yields the rows after the first 40. A page of 0 gives a negative second
   * argument.
   */
  public JSArray findAllByPageAndSize(JSObject data) throws JSONException {
    JSArray ret = new JSArray();
    int size = data.getInt("size");
    int page = data.getInt("page");
    List<Vod> list = TVDatabase.getDatabase(this.context).getVodHistoryDao().getPage(size, (page - 1) * size);
    for (Vod vod : list) {
      ret.put(vod.toJson());
    } 
    return ret;
  }

  public JSArray findAllByPlaylistId(JSObject data) throws JSONException {
    int playlistId = data.getInt("playlistId");
    JSArray ret = new JSArray();
    List<Vod> list = TVDatabase.getDatabase(this.context).getVodHistoryDao().getByPlaylistId(playlistId);
    for (Vod vod : list) {
      ret.put(vod.toJson());
    } 
    return ret;
  }

  /**
   * Returns null, not an empty object, when no row matches the vodId and playlistId pair.
   */
  public JSObject findByVODIdAndPlaylistId(JSObject data) throws JSONException {
    String vodId = data.getString("vodId");
    int playlistId = data.getInt("playlistId");
    Vod vod = TVDatabase.getDatabase(this.context).getVodHistoryDao().findByVodAndPlaylist(vodId, playlistId);
    return (vod == null) ? null : vod.toJson();
  }

  /**
   * The data argument is unused; the result is whatever the DAO's count query returns.
   */
  public int getRowCount(JSObject data) {
    return TVDatabase.getDatabase(this.context).getVodHistoryDao().count();
  }

  /**
   * Payload keys do not all match field names: "description", "addedAt", "rating" and "playlistId"
   * feed desc, added, ratingImdb and listId.
   */
  public void insert(JSObject data) throws JSONException {
    String vodId, name, desc, image;
    int year;
    String tmdbId, cmd;
    int duration, added;
    String genres;
    double ratingImdb;
    String trailer;
    int lastCurrentTime, createdAt, updatedAt, listId;
    // Every key is read before the Vod is built, so a missing numeric key throws here and nothing
    // is written.
    vodId = data.getString("vodId");
    name = data.getString("name");
    desc = data.getString("description");
    image = data.getString("image");
    year = data.getInt("year");
    tmdbId = data.getString("tmdbId");
    cmd = data.getString("cmd");
    duration = data.getInt("duration");
    added = data.getInt("addedAt");
    genres = data.getString("genres");
    ratingImdb = data.getDouble("rating");
    trailer = data.getString("trailer");
    lastCurrentTime = data.getInt("lastCurrentTime");
    createdAt = data.getInt("createdAt");
    updatedAt = data.getInt("updatedAt");
    listId = data.getInt("playlistId");

    // Arguments are positional, so their order must match the Vod constructor exactly.
    Vod vod = new Vod(vodId, name, desc, image, year, tmdbId, cmd, duration, added, genres, Double.valueOf(ratingImdb), trailer, lastCurrentTime, createdAt, updatedAt, listId);
    TVDatabase.getDatabase(this.context).getVodHistoryDao().insert(vod);
  }

  /**
   * Ignores data and removes every vod history row through deleteAll.
   */
  public void truncate(JSObject data) {
    TVDatabase.getDatabase(this.context).getVodHistoryDao().deleteAll();
  }

  public void truncateByPlaylistId(JSObject data) throws JSONException {
    int listId = data.getInt("playlistId");
    TVDatabase.getDatabase(this.context).getVodHistoryDao().deleteByPlaylistId(listId);
  }

  /**
   * All five keys are required even though only vodId and playlistId are used for the lookup.
   */
  public void update(JSObject data) throws JSONException {
    String vodId = data.getString("vodId");
    int playlistId = data.getInt("playlistId");
    int updatedAt = data.getInt("updatedAt");
    int lastCurrentTime = data.getInt("lastCurrentTime");
    int duration = data.getInt("duration");
    // Holds the database, not a DAO; the DAO is fetched from it on each use.
    TVDatabase dao = TVDatabase.getDatabase(this.context);
    Vod vod = dao.getVodHistoryDao().findByVodAndPlaylist(vodId, playlistId);
    // If no row matches, the method returns quietly and writes nothing; otherwise it changes only
    // updatedAt, lastCurrentTime and duration and leaves the other columns as stored.
    if (vod != null) {
      vod.setUpdatedAt(updatedAt);
      vod.setLastCurrentTime(lastCurrentTime);
      vod.setDuration(duration);
      dao.getVodHistoryDao().update(vod);
    } 
  }
}
