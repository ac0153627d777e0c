/*
 * Holds one recording entry, made of a programme id, a channel id, start and end times and a
 * playlist id, plus an int id, and serializes them to a Capacitor JSObject. Nothing is checked, so
 * an end time before the start time is kept as given.
 */
package app.data.model;

import com.getcapacitor.JSObject;

public class Recording {

    private int id;
    private String programId;
    private String channelId;
    private int startTime;
    private int endTime;
    private int playlistId;

    public Recording(int id, String programId, String channelId, int startTime, int endTime, int playlistId) {
        this.id = id;
        this.programId = programId;
        this.channelId = channelId;
        this.startTime = startTime;
        this.endTime = endTime;
        this.playlistId = playlistId;
    }

    /**
     * Leaves id at 0; the constructor above takes it from the caller.
     */
    public Recording(String programId, String channelId, int startTime, int endTime, int playlistId) {
        this.programId = programId;
        this.channelId = channelId;
        this.startTime = startTime;
        this.endTime = endTime;
        this.playlistId = playlistId;
    }

    public String getChannelId() {
        return channelId;
    }

    public int getEndTime() {
        return endTime;
    }

    public int getId() {
        return id;
    }

    /**
     * Times go out as the ints they were built with, with no conversion.
     */
    public JSObject toJsObject() {
        JSObject jsRecording = new JSObject();
        jsRecording.put("id", id);
        jsRecording.put("programId", programId);
        jsRecording.put("channelId", channelId);
        jsRecording.put("startTime", startTime);
        jsRecording.put("endTime", endTime);
        jsRecording.put("playlistId", playlistId);

        return jsRecording;
    }

    public int getPlaylistId() {
        return playlistId;
    }

    public String getProgramId() {
        return programId;
    }

    public int getStartTime() {
        return startTime;
    }
}
