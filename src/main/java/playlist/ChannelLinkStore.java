/*
 * Singleton that records one category-to-channel link for a playlist by inserting a
 * CategoryChannel row through TVDatabase. importPlaylist calls it once for each unique channel id
 * of a custom category.
 */
package playlist;

import android.content.Context;

import com.zalvilin.databasemanager.TVDatabase;

import app.data.model.CategoryChannel;

public class ChannelLinkStore {
  private Context context;
  private static ChannelLinkStore instance;

  private ChannelLinkStore(Context context) {

    this.context = context;
  }

  public static ChannelLinkStore getInstance(Context context) {
    if (instance == null) {
      instance = new ChannelLinkStore(context);
    }
    return instance;
  }

  public void addChannelLink(String categoryId, String channelId, int playlistId) {
    TVDatabase db = TVDatabase.getDatabase(context);
    db.getVodFavoriteDao().insert(new CategoryChannel(categoryId, channelId, playlistId));
  }
}
