/*
 * Singleton gateway to category rows in TVDatabase. Each call fetches the database for the stored
 * Context and delegates to its category DAO, either to list all rows, to list one playlist's rows
 * or to insert one row built from the given fields.
 */
package playlist;

import android.content.Context;

import com.zalvilin.databasemanager.TVDatabase;

import java.util.List;

import app.data.model.Channel;

public class CategoryStore {
  private Context context;
  private static CategoryStore instance;

  private CategoryStore(Context context) {

    this.context = context;
  }

  /**
   * The first Context passed is kept in the static instance for the life of the process; later
   * calls return that same object and ignore their argument.
   */
  public static CategoryStore getInstance(Context context) {
    if (instance == null) {
      instance = new CategoryStore(context);
    }
    return instance;
  }

  public List<Channel> getCategories() {
    TVDatabase db = TVDatabase.getDatabase(context);
    return db.getCategoryDao().getAll();
  }

  public List<Channel> getCategoriesByPlaylist(int playlistId) {
    TVDatabase db = TVDatabase.getDatabase(context);
    return db.getCategoryDao().getByPlaylist(playlistId);
  }

  public void addCategory(
    String categoryId,
    String name,
    String customName,
    String logo,
    boolean hidden,
    boolean isCustom,
    int priority,
    int censored,
    int playlistId) {
    TVDatabase db = TVDatabase.getDatabase(context);
    // priority is the ordering value; importPlaylist passes each category's position in the
    // imported array.
    db.getCategoryDao().insert(new Channel(categoryId, name, customName, logo, hidden, isCustom, priority, censored, playlistId));
  }
}
