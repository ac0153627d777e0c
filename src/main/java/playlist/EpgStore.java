/*
 * Singleton over EPG source rows in TVDatabase. It lists all of them for the export and inserts
 * one EpgSource per call when a playlist is imported.
 */
package playlist;

import android.content.Context;

import com.zalvilin.databasemanager.TVDatabase;

import java.util.List;

import app.data.model.EpgSource;

public class EpgStore {
  private Context context;
  private static EpgStore instance;

  private EpgStore(Context context) {

    this.context = context;
  }

  public static EpgStore getInstance(Context context) {
    if (instance == null) {
      instance = new EpgStore(context);
    }
    return instance;
  }

  public List<EpgSource> getEpgs() {
    TVDatabase db = TVDatabase.getDatabase(context);
    return db.getEpgDao().getAll();
  }

  /**
   * Every argument is stored as given; importPlaylist always passes 0 for lastUpdate and the new
   * playlist's id.
   */
  public void addEpg(String name, String url, int interval, int lastUpdate, String lastStatus, int priority, int isProviderEPG, int playlistId) {
    TVDatabase db = TVDatabase.getDatabase(context);
    db.getEpgDao().insert(new EpgSource(
      name,
      url,
      interval,
      lastUpdate,
      lastStatus,
      priority,
      isProviderEPG,
      playlistId));
  }
}
