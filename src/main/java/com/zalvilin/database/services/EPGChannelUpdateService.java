/*
 * Deletes, by EPG source ID, the rows held by the DAO from getScheduleDao. It is a lazily created
 * singleton that keeps the first Context it receives.
 */
package com.zalvilin.database.services;

import android.content.Context;

import com.getcapacitor.JSObject;
import com.zalvilin.databasemanager.TVDatabase;

import org.json.JSONException;

public class EPGChannelUpdateService {

    private static EPGChannelUpdateService instance;

    private Context context;



    private EPGChannelUpdateService(Context context) {

        this.context = context;

    }



    public static EPGChannelUpdateService getInstance(Context context){

        if( instance == null)

            instance = new EPGChannelUpdateService(context);



        return instance;

    }



    /**
     * getInt throws JSONException if epgId is missing, before the database is touched.
     */
    public void truncateByEpgId(JSObject data) throws JSONException {

        int epgId = data.getInt("epgId");



        TVDatabase.getDatabase(context).getScheduleDao().deleteByEpgId(epgId);

    }

}
