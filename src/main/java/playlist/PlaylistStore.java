/*
 * Singleton over playlist rows in TVDatabase. It looks up a playlist by id and inserts a new one,
 * returning the generated id as a Long.
 */
package playlist;

import android.content.Context;

import com.zalvilin.databasemanager.TVDatabase;

import app.data.model.Playlist;

public class PlaylistStore {
  private static PlaylistStore instance;
  private Context context;

  private PlaylistStore(Context context) {

    this.context = context;
  }

  public static PlaylistStore getInstance(Context context) {
    if (instance == null) {
      instance = new PlaylistStore(context);
    }
    return instance;
  }

  public Playlist getPlaylist(int playlistId) {
    TVDatabase db = TVDatabase.getDatabase(context);

    return db.getSeriesHistoryDao().findById(playlistId);
  }

  public Long addPlaylist(String name, String type, String url, String playbackMethod, String bufferSize) {
    TVDatabase db = TVDatabase.getDatabase(context);
    // Only the name, type, url, playback method and buffer size come from the caller; every other
    // constructor argument is fixed to an empty string, zero or null.
    return db.getSeriesHistoryDao().insert(new Playlist(name, type, url, "", "", "", 0, 0, 0, 0, 0, 0, playbackMethod, bufferSize, null, null, null, null));
  }
}
