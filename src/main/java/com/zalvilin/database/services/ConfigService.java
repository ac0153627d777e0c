/*
 * Stores named string settings as KeyValue rows through the DAO returned by getWatchHistoryDao. It
 * offers lookup, delete, plain insert, and a replace that deletes the old row before inserting.
 * The service is a lazily created singleton that keeps the first Context passed to getInstance.
 */
package com.zalvilin.database.services;

import android.content.Context;

import com.getcapacitor.JSObject;
import com.zalvilin.databasemanager.TVDatabase;

import app.data.model.KeyValue;

public class ConfigService {

    private static ConfigService instance;

    private Context context;

    public static ConfigService getInstance(Context context){

        if( instance == null)

            instance = new ConfigService(context);

        return instance;

    }

    private ConfigService(Context context) {

        this.context = context;

    }

    /**
     * Looks the row up first so that the delete receives the stored entity. A missing name makes
     * this a no-op.
     */
    public void deleteByName(JSObject data){

        String name = data.getString("name");

        TVDatabase db = TVDatabase.getDatabase(context);

        KeyValue keyValue = db.getWatchHistoryDao().findByName(name);

        if(keyValue != null){

            db.getWatchHistoryDao().delete(keyValue);

        }

    }

    /**
     * Returns null, not an empty object, when no setting has that name.
     */
    public JSObject findByName(JSObject data){

        String name = data.getString("name");

        KeyValue keyValue = TVDatabase.getDatabase(context).getWatchHistoryDao().findByName(name);

        if(keyValue == null){

            return null;

        }else{

            return keyValue.toJSObject();

        }

    }

    /**
     * Inserts without checking for an existing name.
     */
    public void insert(JSObject data){

        String name = data.getString("name");

        String value = data.getString("value");

        KeyValue keyValue = new KeyValue(name, value);

        TVDatabase.getDatabase(context).getWatchHistoryDao().insert(keyValue);

    }

    /**
     * Replaces by deleting the single record findByName returns and then inserting the new pair.
     * This is done as separate DAO calls rather than as one update.
     */
    public void insertOrReplace(JSObject data){

        String name = data.getString("name");

        String value = data.getString("value");



        KeyValue keyValue = new KeyValue(name, value);

        TVDatabase db = TVDatabase.getDatabase(context);



        KeyValue oldRecord = db.getWatchHistoryDao().findByName(name);

        if(oldRecord != null){

            db.getWatchHistoryDao().delete(oldRecord);

        }

        db.getWatchHistoryDao().insert(keyValue);

    }

}
