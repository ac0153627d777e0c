/*
 * Bulk-loads, queries and deletes channel records per playlist. Each request arrives as a
 * JSObject, and channel DAO results come back as JSObject or JSArray. Deleting by playlist also
 * reaches into the favourites DAO so that favourites of removed channels go too. The service is a
 * lazily built singleton that holds the first Context it is given.
 */
package com.zalvilin.database.services;

import android.content.Context;

import com.getcapacitor.JSArray;
import com.getcapacitor.JSObject;
import com.zalvilin.databasemanager.TVDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.data.model.ChannelRecord;
import app.data.model.FavoriteChannel;

public class ChannelService {

    private static ChannelService instance;

    private Context context;

    private ChannelService(Context context) {

        this.context = context;

    }

    public static ChannelService getInstance(Context context){

        if( instance == null)

            instance = new ChannelService(context);

        return instance;

    }

    /**
     * Parses the whole data array into ChannelRecord objects first and then hands them to
     * insertAll in one call. A malformed element, such as a missing key or a non-numeric
     * catchupDuration, throws JSONException before anything is inserted. Every record gets the
     * playlistId from the top level of the request, not from the element. An empty array results
     * in insertAll being called with an empty list.
     */
    public void batchInsert(JSObject data) throws JSONException {

        int playlistId = data.getInt("playlistId");

        JSONArray channels = data.getJSONArray("data");

        List<ChannelRecord> channelRecords = new ArrayList<>();

        for (int i = 0; i < channels.length(); i++) {



            JSONObject obj = channels.getJSONObject(i);

            String channelId = obj.getString("channelId");

            String xmlTVId = obj.getString("xmlTvId");

            String name = obj.getString("name");

            String number = obj.getString("number");

            String cmd = obj.getString("cmd");

            String categoryId = obj.getString("categoryId");

            String logo = obj.getString("logo");

            int catchupDuration = obj.getInt("catchupDuration");

            ChannelRecord channel = new ChannelRecord(

                    channelId,

                    xmlTVId,

                    name,

                    number,

                    cmd,

                    categoryId,

                    logo,

                    catchupDuration,

                    playlistId

            );

            channelRecords.add(channel);

        }

        TVDatabase.getDatabase(context).getChannelDao().insertAll(channelRecords);

    }

    /**
     * Filters by category alone, so matching channels from every playlist come back together.
     */
    public JSArray findAllByCategoryId(JSObject data){

        String categoryId = data.getString("categoryId");

        JSArray array = new JSArray();

        List<ChannelRecord> data_c = TVDatabase.getDatabase(context).getChannelDao().getByCategoryId(categoryId);

        for(ChannelRecord ch : data_c){

            array.put(ch.toJSObject());

        }

        return array;

    }

    public JSArray findAllByCategoryIdAndPlaylistId(JSObject data) throws JSONException {

        String categoryId = data.getString("categoryId");

        int playlistId = data.getInt("playlistId");



        JSArray array = new JSArray();



        List<ChannelRecord> data_c = TVDatabase.getDatabase(context).getChannelDao().getByCategoryAndPlaylist(categoryId, playlistId);

        for(ChannelRecord ch : data_c){

            array.put(ch.toJSObject());

        }

        return array;

    }

    /**
     * Returns null rather than an empty object when no channel matches, so callers must null-check
     * the result.
     */
    public JSObject findByChannelIdAndPlaylistId(JSObject data) throws JSONException {

        String channelId = data.getString("channelId");

        int playlistId = data.getInt("playlistId");



        ChannelRecord c = TVDatabase.getDatabase(context).getChannelDao().getByChannelIdAndPlaylist(channelId, playlistId);

        if(c != null) {

            return c.toJSObject();

        }

        return null;

    }

    /**
     * Empties the channel table for all playlists and leaves favourites untouched, unlike
     * truncateByPlaylistId.
     */
    public void truncate(JSObject data){

        TVDatabase.getDatabase(context).getChannelDao().deleteAll();

    }

    /**
     * The order matters. The playlist's channels are read and their favourites deleted before the
     * channels themselves are removed, because once the channels are gone their IDs can no longer
     * be found. deleteByChannelId takes no playlist, so a favourite is matched by channel ID
     * alone.
     */
    public void truncateByPlaylistId(JSObject data) throws JSONException {

        int playlistId = data.getInt("playlistId");

        TVDatabase db = TVDatabase.getDatabase(context);



        // Favourites of channels that are about to be removed are deleted as well

        HashMap<String, FavoriteChannel> already_favories = new HashMap<>();

        List<FavoriteChannel> favorite_channels = db.getFavouriteDao().getAll();



        // Keys every favourite by channel ID so each playlist channel needs only a map lookup. If
        // two favourites share an ID, the later one overwrites the earlier, which is harmless
        // because only the key is checked.
        favorite_channels.forEach(channel -> putByChannelId(already_favories, channel));

        List<ChannelRecord> channels = db.getChannelDao().getByPlaylistId(playlistId);

        for(ChannelRecord channel : channels){

            if(already_favories.containsKey(channel.getChannelId().toString())){

                db.getFavouriteDao().deleteByChannelId(channel.getChannelId().toString());

            }

        }

        db.getChannelDao().deleteByPlaylistId(playlistId);

    }



    /**
     * Used as the forEach body above. It puts the favourite under its channel ID.
     */
    private static void putByChannelId(HashMap<String, FavoriteChannel> map, FavoriteChannel channel){

        map.put(channel.getChannelId(), channel);

    }

}
