/*
 * Singleton over favourite channels in TVDatabase. Each row is built from a channel id alone, with
 * no playlist id. The export reads them all into the FAVOURITE category, and an import adds one
 * row per id.
 */
package playlist;

import android.content.Context;

import com.zalvilin.databasemanager.TVDatabase;

import java.util.List;

import app.data.model.FavoriteChannel;

public class FavouriteStore {
  private Context context;
  private static FavouriteStore instance;

  private FavouriteStore(Context context) {

    this.context = context;
  }

  public static FavouriteStore getInstance(Context context) {
    if (instance == null) {
      instance = new FavouriteStore(context);
    }
    return instance;
  }

  public List<FavoriteChannel> getFavourites() {
    TVDatabase db = TVDatabase.getDatabase(context);
    return db.getFavouriteDao().getAll();
  }

  public void addFavourite(String channelId) {
    TVDatabase db = TVDatabase.getDatabase(context);
    db.getFavouriteDao().insert(new FavoriteChannel(channelId));
  }
}
