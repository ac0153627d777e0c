/*
 * Maps JSObject requests onto the recording DAO of TVDatabase for RecordingEntity rows. Two
 * finders return rows as a JSArray of JSObjects, insert builds one entity from the request, and
 * three delete methods remove rows by task id, by recording schedule id or by playlist.
 * findAllCreated passes the current time to the DAO, while findAllFuture passes no argument and
 * leaves any time rule to the DAO.
 */
package com.zalvilin.database.services;

import android.content.Context;

import com.getcapacitor.JSArray;
import com.getcapacitor.JSObject;
import com.zalvilin.databasemanager.TVDatabase;

import java.util.Date;

import org.json.JSONException;

import app.data.model.RecordingEntity;

public class RecordingService {
    private Context context;
    private static RecordingService instance;

    private RecordingService(Context context) {
        this.context = context;
    }

    public static RecordingService getInstance(Context context) {
        if (instance == null) {
            instance = new RecordingService(context);
        }
        return instance;
    }

    public JSArray findAllCreated(JSObject call) {
        JSArray array = new JSArray();

        // Date.getTime gives milliseconds since the epoch, and dividing by 1000 truncates to whole
        // seconds, so 12,345 ms becomes 12 s; the int cast below then narrows the value for the
        // DAO parameter.
        long currentTimeInSeconds = new Date().getTime() / 1000;
        for (RecordingEntity recording:TVDatabase.getDatabase(context).getRecordingDao().findAllCreated((int) currentTimeInSeconds)) {
            array.put(recording.toJsObject());
        }

        return  array;
    }

    public JSArray findAllFuture (JSObject call) {
        JSArray array = new JSArray();

        for (RecordingEntity recording:TVDatabase.getDatabase(context).getRecordingDao().findAllFuture()) {
            array.put(recording.toJsObject());
        }

        return  array;
    }

    public void insert(JSObject call) throws JSONException {
        String taskId = call.getString("taskId");
        String channelId = call.getString("channelId");
        String programmeId = call.getString("programmeId");
        String cmd = call.getString("cmd");
        String name = call.getString("name");
        String description = call.getString("description");
        String status = call.getString("status");
        // getInt throws JSONException for a missing or non-numeric duration, startTime or
        // playlistId, so no entity is built, while absent string keys arrive as null.
        int duration = call.getInt("duration");
        int startTime = call.getInt("startTime");
        String channelName = call.getString("channelName");
        String imageUrl = call.getString("imageUrl");
        int playlistId = call.getInt("playlistId");

        // The argument after imageUrl is always 0 here, and the request has no key for it.
        RecordingEntity recording = new RecordingEntity(
                taskId, channelId, programmeId,
                cmd, name, description,
                status, duration, startTime,
                channelName, imageUrl, 0,
                playlistId);


        TVDatabase.getDatabase(context).getRecordingDao().insert(recording);
    }


    public void truncateByTaskId(JSObject call) {
        // A missing taskId gives null, which is handed to the DAO as is.
        String taskId = call.getString("taskId");
        TVDatabase.getDatabase(context).getRecordingDao().deleteByTaskId(taskId);
    }

    public void truncateCreatedByRecordingScheduleId(JSObject call) throws JSONException {
        int recordingScheduleId = call.getInt("recordingScheduleId");
        TVDatabase.getDatabase(context).getRecordingDao().deleteCreatedByRecordingScheduleId(recordingScheduleId);
    }

    public void truncateByPlaylistId(JSObject call) throws JSONException {
        int playlistId = call.getInt("playlistId");
        TVDatabase.getDatabase(context).getRecordingDao().deleteByPlaylistId(playlistId);
    }
}
