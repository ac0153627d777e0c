/*
 * Describes a repeating recording: a name, a first start, a start time and a duration, the
 * weekdays it repeats on, and the channel's id, name and command, plus an image URL and a playlist
 * id. Days arrive either as a ready List of ScheduleDay or as a string that DayParser.parseDays
 * turns into that list. toJsObject writes the days back out as an array of day names. All fields
 * are fixed after construction.
 */
package app.data.model;

import com.getcapacitor.JSArray;
import com.getcapacitor.JSObject;

import java.util.List;
import java.util.stream.Collectors;
import util.DayParser;
import constants.ScheduleDay;

public class RecurringRecording {

    private int id;
    private String name;
    private int firstStartDateTime;
    private int startTime;
    /**
     * Held as an int and written out unchanged; no end time is stored or derived here.
     */
    private int duration;
    private String imageUrl;
    private String channelId;
    private String channelName;
    private String channelCmd;
    /**
     * getDays returns this list itself, not a copy.
     */
    private List<ScheduleDay> days;
    private int playlistId;

    /**
     * Keeps the given list itself and the given id.
     */
    public RecurringRecording(int id, String name, int firstStartDateTime, int startTime, int duration, List<ScheduleDay> days, String imageUrl, String channelId, String channelName, String channelCmd, int playlistId) {
        this.id = id;
        this.name = name;
        this.firstStartDateTime = firstStartDateTime;
        this.startTime = startTime;
        this.duration = duration;
        this.imageUrl = imageUrl;
        this.channelId = channelId;
        this.channelName = channelName;
        this.channelCmd = channelCmd;
        this.days = days;
        this.playlistId = playlistId;
    }

    /**
     * Parses days with DayParser.parseDays and leaves id at 0. Whatever the parser returns becomes
     * the list that toJsObject later streams, so a null result would throw there.
     */
    public RecurringRecording(String name, int firstStartDateTime, int startTime, int duration, String days, String imageUrl, String channelId, String channelName, String channelCmd, int playlistId) {
        this.name = name;
        this.firstStartDateTime = firstStartDateTime;
        this.startTime = startTime;
        this.duration = duration;
        this.days = DayParser.parseDays(days);
        this.imageUrl = imageUrl;
        this.channelId = channelId;
        this.channelName = channelName;
        this.channelCmd = channelCmd;
        this.playlistId = playlistId;
    }

    public String getChannelCmd() {
        return channelCmd;
    }

    public String getChannelId() {
        return channelId;
    }

    public String getChannelName() {
        return channelName;
    }

    public List<ScheduleDay> getDays() {
        return days;
    }

    public int getDuration() {
        return duration;
    }

    public int getFirstStartDateTime() {
        return firstStartDateTime;
    }

    public int getId() {
        return id;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public JSObject toJsObject() {
        JSObject jsRecurringRecording = new JSObject();
        jsRecurringRecording.put("id", id);
        jsRecurringRecording.put("name", name);
        jsRecurringRecording.put("firstStartDateTime", firstStartDateTime);
        jsRecurringRecording.put("startTime", startTime);
        jsRecurringRecording.put("duration", duration);
        jsRecurringRecording.put("imageUrl", imageUrl);
        jsRecurringRecording.put("channelId", channelId);
        jsRecurringRecording.put("channelName", channelName);
        jsRecurringRecording.put("channelCmd", channelCmd);
        // days goes out as an array of day names (MONDAY, ...). All other entries are numbers or
        // strings.
        jsRecurringRecording.put("days", new JSArray(days.stream().map(ScheduleDay::name).collect(Collectors.toList())));
        jsRecurringRecording.put("playlistId", playlistId);

        return jsRecurringRecording;
    }

    public String getName() {
        return name;
    }

    public int getPlaylistId() {
        return playlistId;
    }

    public int getStartTime() {
        return startTime;
    }
}
