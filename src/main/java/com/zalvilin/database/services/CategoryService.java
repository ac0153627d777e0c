/*
 * Gives the bridge list, insert, delete and censor-flag operations on categories, which the
 * category DAO stores as Channel objects. Requests come in as JSObject and lists go back as
 * JSArray built with toJsObject. Like the other services, it is a lazily created singleton that
 * reuses the Context from the first getInstance call for every TVDatabase lookup.
 */
package com.zalvilin.database.services;

import android.content.Context;

import com.getcapacitor.JSArray;
import com.getcapacitor.JSObject;
import com.zalvilin.databasemanager.TVDatabase;

import java.util.List;

import org.json.JSONException;

import app.data.model.Channel;

public class CategoryService {

    private static CategoryService instance;

    private Context context;

    private CategoryService(Context context) {

        this.context = context;

    }

    public static CategoryService getInstance(Context context){

        if( instance == null)

            instance = new CategoryService(context);

        return instance;

    }

    /**
     * The data argument is never read; every category of every playlist is returned.
     */
    public JSArray findAll(JSObject data){

        JSArray array = new JSArray();

        List<Channel> data_c = TVDatabase.getDatabase(context).getCategoryDao().findAll();

        for(Channel channel : data_c){

            array.put(channel.toJsObject());

        }

        return array;

    }

    /**
     * Same conversion as findAll, but only for one playlist. getInt throws JSONException if
     * playlistId is absent.
     */
    public JSArray findAllByPlaylistId(JSObject data) throws JSONException {

        JSArray array = new JSArray();

        int playlistId = data.getInt("playlistId");

        List<Channel> data_c = TVDatabase.getDatabase(context).getCategoryDao().findAllByPlaylistId(playlistId);

        for(Channel channel : data_c){

            array.put(channel.toJsObject());

        }

        return array;

    }

    /**
     * All nine fields must be present in the request. A missing integer or boolean key makes
     * getInt or getBoolean throw before anything is written. The values go to the Channel
     * constructor in this exact positional order, so reordering them here would silently swap
     * columns.
     */
    public void insert(JSObject data) throws JSONException {

        String categoryId = data.getString("categoryId");

        String name = data.getString("name");

        String customName = data.getString("customName");

        String logo = data.getString("logo");

        boolean hidden = data.getBoolean("hidden");

        boolean isCustom = data.getBoolean("isCustom");

        int priority = data.getInt("priority");

        int censored = data.getInt("censored");

        int playlistId = data.getInt("playlistId");



        Channel channel = new Channel(

                categoryId,

                name,

                customName,

                logo,

                hidden,

                isCustom,

                priority,

                censored,

                playlistId

        );

        TVDatabase.getDatabase(context).getCategoryDao().insert(channel);

    }

    /**
     * Clears the whole category table regardless of playlist; the request is ignored.
     */
    public void truncate(JSObject data){

        TVDatabase.getDatabase(context).getCategoryDao().deleteAll();

    }

    public void truncateByPlaylistId(JSObject data) throws JSONException {

        int playlistId = data.getInt("playlistId");

        TVDatabase.getDatabase(context).getCategoryDao().deleteByPlaylistId(playlistId);

    }

    /**
     * Read-modify-write: only censored changes, and the other fields are written back as loaded.
     * An unknown id is silently ignored, so callers get no signal that nothing was updated.
     */
    public void update(JSObject data) throws JSONException {

        String id = data.getString("id");

        int censored = data.getInt("censored");

        TVDatabase db = TVDatabase.getDatabase(context);

        Channel channel = db.getCategoryDao().findById(id);

        if(channel != null){

            channel.setCensored(censored);

            db.getCategoryDao().update(channel);

        }

    }

}
