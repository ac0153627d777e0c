/*
 * Stores and queries EPG programme rows per EPG source. Times are Unix seconds held as int, and
 * day queries are built from a start time. A day query passes the DAO both a yyyy-MM-dd date
 * string, formatted in the device's default time zone, and the window [startTime, startTime +
 * 86400]. This is a lazily created singleton that reuses the first Context for its TVDatabase
 * lookups.
 */
package com.zalvilin.database.services;

import android.content.Context;

import com.getcapacitor.JSArray;
import com.getcapacitor.JSObject;
import com.zalvilin.databasemanager.TVDatabase;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.data.model.EpgProgram;

public class EPGProgrammeService {

    private static EPGProgrammeService instance;

    private Context context;



    private EPGProgrammeService(Context context) {

        this.context = context;

    }



    public static EPGProgrammeService getInstance(Context context){

        if( instance == null)

            instance = new EPGProgrammeService(context);



        return instance;

    }



    /**
     * Builds every EpgProgram before the single insertAll, so one bad element throws JSONException
     * and nothing is stored.
     */
    public void batchInsert(JSObject data) throws JSONException {

        int epgId = data.getInt("epgId");

        JSONArray programs = data.getJSONArray("data");

        List<EpgProgram> epgPrograms = new ArrayList<>();

        for (int i = 0; i < programs.length(); i++) {



            JSONObject obj = programs.getJSONObject(i);

            String name = obj.getString("name");

            String description = obj.getString("description");

            int startTime = obj.getInt("startTime");

            int endTime = obj.getInt("endTime");

            String channelId = obj.getString("channelId");

            // This is the insert time in whole seconds since the epoch, read again for each
            // element, so rows in one batch can differ by a second.
            int timestamp = (int) (new Date().getTime() / 1000);

            EpgProgram epgProgram = new EpgProgram(

                    name,

                    description,

                    startTime,

                    endTime,

                    channelId,

                    epgId,

                    timestamp

            );

            epgPrograms.add(epgProgram);

        }

        TVDatabase.getDatabase(context).getEpgProgrammeDao().insertAll(epgPrograms);

    }

    /**
     * limit and offset page through the results in the DAO. The date string and the seconds window
     * come from the same startTime. For example, in a UTC time zone, startTime 86400 formats as
     * 1970-01-02 and the window ends at 172800.
     */
    public JSArray getAllDayByEPGId(JSObject data) throws JSONException {

        int epgId = data.getInt("epgId");

        int startTime = data.getInt("startTime");

        int limit = data.getInt("limit");

        int offset = data.getInt("offset");



        JSArray array = new JSArray();

        TVDatabase db = TVDatabase.getDatabase(context);



        // Multiplying by 1000L widens to long first, so the millisecond value does not overflow
        // int.
        Date epochDate = new Date(startTime * 1000L);

        DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");

        String date = formatter.format(epochDate);

        // 86400 seconds = one day

        List<EpgProgram> epgPrograms = db.getEpgProgrammeDao().findAllDayByEpgId(epgId, date, startTime, startTime+86400, limit, offset);

        for(EpgProgram epgProgram : epgPrograms){

            array.put(epgProgram.toJSObject());

        }

        return array;

    }

    /**
     * Uses the same date and window arguments as getAllDayByEPGId. Counts and pages therefore line
     * up when both calls use the same startTime.
     */
    public Integer getCountByEPGId(JSObject data) throws JSONException {

        int epgId = data.getInt("epgId");

        int startTime = data.getInt("startTime");

        TVDatabase db = TVDatabase.getDatabase(context);

        Date epochDate = new Date(startTime * 1000L);

        DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");

        String date = formatter.format(epochDate);

        return db.getEpgProgrammeDao().countByEpgId(epgId, date, startTime, startTime+86400);

    }

    /**
     * Passes only the date string, with no seconds window, so the programmes returned depend on
     * how the DAO matches that calendar day.
     */
    public JSArray getDayChannelEPG(JSObject data) throws JSONException {

        String channelId = data.getString("channelId");

        int startTime = data.getInt("startTime");

        int epgId = data.getInt("epgId");

        JSArray array = new JSArray();

        TVDatabase db = TVDatabase.getDatabase(context);

        Date epochDate = new Date(startTime * 1000L);

        DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");

        String date = formatter.format(epochDate);

        List<EpgProgram> epgPrograms = db.getEpgProgrammeDao().findDayByChannelId(channelId, date, epgId);

        for(EpgProgram epgProgram : epgPrograms){

            JSObject epg = epgProgram.toJSObject();

            array.put(epg);

        }

        return array;

    }

    /**
     * Removes one channel's programmes within a single EPG source. Other sources carrying the same
     * channel ID are kept.
     */
    public void truncateByChannelIdAndEpgId(JSObject data) throws JSONException {

        int epgId = data.getInt("epgId");

        String channelId = data.getString("channelId");



        TVDatabase.getDatabase(context).getEpgProgrammeDao().deleteByChannelIdAndEpgId(channelId, epgId);

    }

    public void truncateByEpgId(JSObject data) throws JSONException {

        int epgId = data.getInt("epgId");



        TVDatabase.getDatabase(context).getEpgProgrammeDao().deleteByEpgId(epgId);

    }

}
