/*
 * Singleton that reads the channel records of one category within one playlist from TVDatabase.
 */
package playlist;

import android.content.Context;

import com.zalvilin.databasemanager.TVDatabase;

import java.util.List;

import app.data.model.ChannelRecord;

public class ChannelStore {
  private Context context;
  private static ChannelStore instance;

  private ChannelStore(Context context) {

    this.context = context;
  }

  public static ChannelStore getInstance(Context context) {
    if (instance == null) {
      instance = new ChannelStore(context);
    }
    return instance;
  }

  /**
   * Both the export and PlaylistJsonBuilder call this once per category to build that category's
   * channel list.
   */
  public List<ChannelRecord> getChannels(String categoryId, int playlistId) {
    TVDatabase db = TVDatabase.getDatabase(context);
    List<ChannelRecord> channels = db.getChannelDao().getByCategoryAndPlaylist(categoryId, playlistId);
    return channels;
  }
}
