/*
 * Carries one recording row between the database layer, the recorders and the web layer. The short
 * constructor hands 0 as id to the full one for a new row. Several getters are aliases: getTitle
 * returns name, and getChannelCmd and getStreamUrl both return cmd. status is the only field that
 * can change after construction, through setStatus.
 */
package app.data.model;

import com.getcapacitor.JSObject;

/**
 * A planned or finished recording (table `recordings`). The recorders know a recording by its
 * task id, so getId gives the task id; getRowId gives the table's own integer key.
 */
public class RecordingEntity {

    /**
     * Integer row key, read through getRowId and sent under the id key of toJsObject. It is 0 for
     * an entity from the short constructor.
     */
    private int id;
    private String taskId;
    private String channelId;
    private String programmeId;
    private String cmd;
    private String name;
    private String description;
    /**
     * Free text; the code here neither lists nor checks the allowed values.
     */
    private String status;
    /**
     * duration and startTime are plain ints passed through unchanged; no unit is fixed here.
     */
    private int duration;
    private int startTime;
    private String channelName;
    private String imageUrl;
    private int recordingScheduleId;
    private int playlistId;

    public RecordingEntity(int id, String taskId, String channelId, String programmeId, String cmd, String name, String description, String status, int duration, int startTime, String channelName, String imageUrl, int recordingScheduleId, int playlistId) {
        this.id = id;
        this.taskId = taskId;
        this.channelId = channelId;
        this.programmeId = programmeId;
        this.cmd = cmd;
        this.name = name;
        this.description = description;
        this.status = status;
        this.duration = duration;
        this.startTime = startTime;
        this.channelName = channelName;
        this.imageUrl = imageUrl;
        this.recordingScheduleId = recordingScheduleId;
        this.playlistId = playlistId;
    }

    /**
     * id stays 0, so the insert lets SQLite pick it.
     */
    public RecordingEntity(String taskId, String channelId, String programmeId, String cmd, String name, String description, String status, int duration, int startTime, String channelName, String imageUrl, int recordingScheduleId, int playlistId) {
        this(0, taskId, channelId, programmeId, cmd, name, description, status, duration, startTime, channelName, imageUrl, recordingScheduleId, playlistId);
    }

    public int getRowId() {
        return id;
    }

    public String getId() {
        return taskId;
    }

    public String getTitle() {
        return name;
    }

    public String getChannelCmd() {
        return cmd;
    }

    // No stream address is stored; the channel command is the only one the row has.
    public String getStreamUrl() {
        return cmd;
    }

    public String getTaskId() {
        return taskId;
    }

    public String getChannelId() {
        return channelId;
    }

    public String getProgrammeId() {
        return programmeId;
    }

    public String getCmd() {
        return cmd;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getStatus() {
        return status;
    }

    public int getDuration() {
        return duration;
    }

    public int getStartTime() {
        return startTime;
    }

    public String getChannelName() {
        return channelName;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getRecordingScheduleId() {
        return recordingScheduleId;
    }

    public int getPlaylistId() {
        return playlistId;
    }

    /**
     * Changes only the field on this object; nothing here writes it to the table.
     */
    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Spelled toJsObject, unlike the toJSObject of the other models. Its id key holds the integer
     * row id, while getId returns taskId, so JSON readers and Java callers mean different things
     * by id; taskId goes out under its own key.
     */
    public JSObject toJsObject() {
        JSObject jsRecording = new JSObject();
        jsRecording.put("id", id);
        jsRecording.put("taskId", taskId);
        jsRecording.put("channelId", channelId);
        jsRecording.put("programmeId", programmeId);
        jsRecording.put("cmd", cmd);
        jsRecording.put("name", name);
        jsRecording.put("description", description);
        jsRecording.put("status", status);
        jsRecording.put("duration", duration);
        jsRecording.put("startTime", startTime);
        jsRecording.put("channelName", channelName);
        jsRecording.put("imageUrl", imageUrl);
        jsRecording.put("recordingScheduleId", recordingScheduleId);
        jsRecording.put("playlistId", playlistId);

        return jsRecording;
    }
}
