/*
 * Stores favourites as bare channel IDs and lists them either raw or joined to their channel
 * records. In the joined list, the favourites are renumbered 1, 2, 3 in order. This is a lazily
 * created singleton that holds the first Context passed to getInstance.
 */
package com.zalvilin.database.services;

import android.content.Context;

import com.getcapacitor.JSArray;
import com.getcapacitor.JSObject;
import com.zalvilin.databasemanager.TVDatabase;

import java.util.List;

import app.data.model.ChannelRecord;
import app.data.model.FavoriteChannel;

public class FavouriteService {

    private static FavouriteService instance;

    private Context context;

    private FavouriteService(Context context) {

        this.context = context;

    }

    public static FavouriteService getInstance(Context context){

        if( instance == null)

            instance = new FavouriteService(context);

        return instance;

    }

    /**
     * The request is ignored; each favourite is converted with toJSObject as stored.
     */
    public JSArray findAll(JSObject data){

        JSArray array = new JSArray();

        List<FavoriteChannel> data_c = TVDatabase.getDatabase(context).getFavouriteDao().getAll();

        for(FavoriteChannel fav : data_c){

            JSObject f = fav.toJSObject();

            array.put(f);

        }

        return array;

    }

    /**
     * The request is never read, despite the method name; favourites of every playlist are joined
     * through findByChannelId.
     */
    public JSArray findAllWithPlaylistId(JSObject data){

        JSArray array = new JSArray();

        TVDatabase db = TVDatabase.getDatabase(context);

        List<FavoriteChannel> data_c = db.getFavouriteDao().getAll();



        // Favourites whose channel no longer exists are skipped and get no number

        int number = 1;

        for(FavoriteChannel f : data_c){

            ChannelRecord channelRecord = db.getChannelDao().findByChannelId(f.getChannelId());

            if(channelRecord != null){

                JSObject fav = channelRecord.toJSObject();

                fav.put("number", String.valueOf(number));

                array.put(fav);

                number++;

            }

        }

        return array;

    }

    /**
     * Only the channel ID is stored; no check is made that the channel exists or is not already a
     * favourite.
     */
    public void insert(JSObject data) {

        String channelId = data.getString("channelId");



        FavoriteChannel channel = new FavoriteChannel(

                channelId

        );



        TVDatabase.getDatabase(context).getFavouriteDao().insert(channel);

    }

    /**
     * Removes every favourite row carrying this channel ID.
     */
    public void truncateByChannelId(JSObject data) {

        String channelId = data.getString("channelId");

        TVDatabase.getDatabase(context).getFavouriteDao().deleteByChannelId(channelId);

    }

}
