/*
 * Looks up one Recording row by channelId, startTime, endTime and playlistId, read from a
 * Capacitor JSObject, through the getRtcProgramDao accessor of TVDatabase, and returns the row as
 * a JSObject or null when nothing matches.
 */
package com.zalvilin.database.services;

import android.content.Context;

import com.getcapacitor.JSObject;
import com.zalvilin.databasemanager.TVDatabase;

import app.data.model.Recording;

public class RTCProgramService {
    private Context context;
    private static RTCProgramService instance;

    private RTCProgramService(Context context) {
        this.context = context;
    }

    public static RTCProgramService getInstance(Context context) {
        if (instance == null) {
            instance = new RTCProgramService(context);
        }
        return instance;
    }

    public JSObject findByChannelIdAndStartTimeAndEndTimeAndPlaylistId (JSObject call) {
        String channelId = call.getString("channelId");
        // getInteger yields null for a missing or non-numeric key, and unboxing that null into int
        // throws NullPointerException, so startTime, endTime and playlistId must all be present.
        int startTime = call.getInteger("startTime");
        int endTime = call.getInteger("endTime");
        int playlistId = call.getInteger("playlistId");
        Recording recording = TVDatabase.getDatabase(context).getRtcProgramDao().findByChannelIdAndStartTimeAndEndTimeAndPlaylistId(channelId, startTime, endTime, playlistId);

        if (recording == null) {
            return null;
        }
        return recording.toJsObject();
    }
}
