/*
 * Passes JSObject requests to the recording-schedule DAO of TVDatabase for RecurringRecording
 * rows. findAll turns every stored row into a JSObject inside a JSArray, insert builds one
 * RecurringRecording from the request keys, and the two truncate methods delete by row id or by
 * playlist. Each method opens the database through TVDatabase.getDatabase with the context held by
 * the single shared instance.
 */
package com.zalvilin.database.services;

import android.content.Context;

import com.getcapacitor.JSArray;
import com.getcapacitor.JSObject;
import com.zalvilin.databasemanager.TVDatabase;

import org.json.JSONException;

import app.data.model.RecurringRecording;

public class RecordingScheduleService {
    private Context context;
    private static RecordingScheduleService instance;

    private RecordingScheduleService(Context context) {
        this.context = context;
    }

    /**
     * The first caller's context is stored, and later calls return that same instance and ignore
     * the context they pass.
     */
    public static RecordingScheduleService getInstance(Context context) {
        if (instance == null) {
            instance = new RecordingScheduleService(context);
        }
        return instance;
    }

    public JSArray findAll(JSObject call) {
        JSArray array = new JSArray();
        for (RecurringRecording recording:TVDatabase.getDatabase(context).getRecordingScheduleDao().findAll()) {
            array.put(recording.toJsObject());
        }
        return  array;
    }

    public void insert(JSObject call) throws JSONException {
        String name = call.getString("name");
        // getInt throws JSONException when a key is missing or not numeric, so a request lacking
        // any of the four int keys stops before a row is built, while missing string keys come
        // through as null.
        int firstStartDateTime = call.getInt("firstStartDateTime");
        int startTime = call.getInt("startTime");
        int duration = call.getInt("duration");
        // The request key is days, not recurringDays.
        String recurringDays = call.getString("days");
        String imageUrl = call.getString("imageUrl");
        String channelId = call.getString("channelId");
        String channelName = call.getString("channelName");
        String channelCmd = call.getString("channelCmd");
        int playlistId = call.getInt("playlistId");

        RecurringRecording recording = new RecurringRecording(
                name,
                firstStartDateTime,
                startTime,
                duration,
                recurringDays,
                imageUrl,
                channelId,
                channelName,
                channelCmd,
                playlistId
        );

        TVDatabase.getDatabase(context).getRecordingScheduleDao().insert(recording);
    }


    public void truncateById(JSObject call) throws JSONException {
        int id = call.getInt("id");

        TVDatabase.getDatabase(context).getRecordingScheduleDao().deleteById(id);
    }

    public void truncateByPlaylistId(JSObject call) throws JSONException {
        int playlistId = call.getInt("playlistId");
        TVDatabase.getDatabase(context).getRecordingScheduleDao().deleteByPlaylistId(playlistId);
    }
}
