/*
 * Turns one stored playlist into a JSObject for the web layer: the playlist's own fields, then
 * each of its categories with its ids, names, flags, logo and channels. Data comes from
 * PlaylistStore, CategoryStore and ChannelStore, each reached through its singleton with the given
 * Context. Each channel is written as an object with channelId and name, a form that
 * PlaylistLoader.importPlaylist also accepts. The result carries no epgs array and gives FAVOURITE
 * no special handling.
 */
package playlist;

import android.content.Context;

import com.getcapacitor.JSArray;
import com.getcapacitor.JSObject;

import java.util.List;

import org.json.JSONArray;

import app.data.model.Channel;
import app.data.model.ChannelRecord;
import app.data.model.Playlist;

public class PlaylistJsonBuilder {
  public static JSObject buildPlaylist(Context context, int playlistId) {
    JSObject playlist = new JSObject();
    // A playlist row must exist for this id, because its getters are called without a null check.
    Playlist p = PlaylistStore.getInstance(context).getPlaylist(playlistId);
    playlist.put("name", p.getName());
    playlist.put("type", p.getType());
    playlist.put("url", p.getUrl());
    playlist.put("playbackMethod", p.getPlaybackMethod());
    playlist.put("bufferSize", p.getBufferSize());
    JSONArray categoryArray = new JSArray();
    List<Channel> categories = CategoryStore.getInstance(context).getCategoriesByPlaylist(playlistId);
    for (Channel category : categories) {
      JSObject categoryObject = new JSObject();
      // The database row id is sent as a string, next to categoryId, which is the category's own
      // key.
      categoryObject.put("id", category.getId().toString());
      categoryObject.put("categoryId", category.getCategoryId());
      categoryObject.put("name", category.getName());
      categoryObject.put("customName", category.getCustomName());
      categoryObject.put("hidden", category.isHidden());
      categoryObject.put("isCustom", category.isCustom());
      categoryObject.put("logo", category.getLogo());
      JSONArray channelArray = new JSArray();
      // Add Source channels
      List<ChannelRecord> channels = ChannelStore.getInstance(context).getChannels(category.getCategoryId(), playlistId);
      for (ChannelRecord channel: channels) {
        JSObject channelObject = new JSObject();
        channelObject.put("channelId", channel.getChannelId());
        channelObject.put("name", channel.getName());
        channelArray.put(channelObject);
      }
      categoryObject.put("channels", channelArray);
      categoryArray.put(categoryObject);
    }
    playlist.put("categories", categoryArray);
    return playlist;
  }
}
