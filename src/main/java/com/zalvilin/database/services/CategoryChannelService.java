/*
 * Reads and deletes category-channel rows for the Capacitor bridge. Each method unpacks its
 * JSObject request and calls the DAO from getVodFavoriteDao on the shared TVDatabase. The service
 * is created lazily as a single instance, and it keeps the Context passed to the first getInstance
 * call; later contexts are ignored.
 */
package com.zalvilin.database.services;

import android.content.Context;

import com.getcapacitor.JSArray;
import com.getcapacitor.JSObject;
import com.zalvilin.databasemanager.TVDatabase;

import java.util.List;

import org.json.JSONException;

import app.data.model.CategoryChannel;

public class CategoryChannelService {

    /**
     * Lazily created singleton. Its check-then-create is not synchronized.
     */
    private static CategoryChannelService instance;

    private Context context;



    private CategoryChannelService(Context context) {

        this.context = context;

    }



    public static CategoryChannelService getInstance(Context context){

        if( instance == null)

            instance = new CategoryChannelService(context);



        return instance;

    }



    /**
     * Returns every matching row converted with toJSObject, in the order the DAO yields them. No
     * match gives an empty JSArray. getInt throws JSONException when playlistId is missing or not
     * numeric.
     */
    public JSArray findAllByCategoryIdAndPlaylistId(JSObject data) throws JSONException {

        String categoryId = data.getString("categoryId");

        int playlistId = data.getInt("playlistId");



        JSArray array = new JSArray();



        List<CategoryChannel> data_c = TVDatabase.getDatabase(context).getVodFavoriteDao().findAllByCategoryIdAndPlaylistId(categoryId, playlistId);

        for(CategoryChannel ch : data_c){

            array.put(ch.toJSObject());

        }

        return array;

    }



    /**
     * Removes every row of one playlist in a single DAO call; no rows are returned or counted.
     */
    public void truncateByPlaylistId(JSObject data) throws JSONException {

        int playlistId = data.getInt("playlistId");

        TVDatabase.getDatabase(context).getVodFavoriteDao().deleteByPlaylistId(playlistId);

    }

}
