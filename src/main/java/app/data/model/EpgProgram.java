/*
 * Holds one guide programme with start and end times in seconds since the epoch, and serializes
 * all its fields to a Capacitor JSObject. When the programme is built, a yyyy-MM-dd start date is
 * derived from the start time. setStartDate can later replace that date without touching
 * startTime.
 */
package app.data.model;

import com.getcapacitor.JSObject;

import java.text.SimpleDateFormat;
import java.util.Date;

public class EpgProgram {

    private int id;
    private String name;
    private String description;
    private String startDate;
    private int startTime;
    private int endTime;
    private String channelId;
    private int epgId;
    private int createdAt;

    public EpgProgram(int id, String name, String description, int startTime, int endTime, String channelId, int epgId, int createdAt) {
        this.id = id;
        this.name = name;
        this.description = description;
        // startTime is in seconds, so it is widened to long before multiplying by 1000, which
        // avoids int overflow; for example, 1700000000 becomes 1700000000000 ms. SimpleDateFormat
        // formats in the default time zone, so the same start time can give a different day on a
        // device set to another zone.
        Date date = new Date(startTime * 1000L);
        this.startDate = new SimpleDateFormat("yyyy-MM-dd").format(date);
        this.startTime = startTime;
        this.endTime = endTime;
        this.channelId = channelId;
        this.epgId = epgId;
        this.createdAt = createdAt;
    }

    /**
     * Leaves id at 0, the int default; the other constructor sets it.
     */
    public EpgProgram(String name, String description, int startTime, int endTime, String channelId, int epgId, int createdAt) {
        this.name = name;
        this.description = description;
        Date date = new Date(startTime * 1000L);
        this.startDate = new SimpleDateFormat("yyyy-MM-dd").format(date);
        this.startTime = startTime;
        this.endTime = endTime;
        this.channelId = channelId;
        this.epgId = epgId;
        this.createdAt = createdAt;
    }

    public String getChannelId() {
        return channelId;
    }

    public int getCreatedAt() {
        return createdAt;
    }

    public String getDescription() {
        return description;
    }

    public int getEndTime() {
        return endTime;
    }

    public int getEpgId() {
        return epgId;
    }

    public int getId() {
        return id;
    }

    public JSObject toJSObject() {
        JSObject jsEpgProgram = new JSObject();
        jsEpgProgram.put("id", id);
        jsEpgProgram.put("name", name);
        jsEpgProgram.put("description", description);
        jsEpgProgram.put("startDate", startDate);
        jsEpgProgram.put("startTime", startTime);
        jsEpgProgram.put("endTime", endTime);
        jsEpgProgram.put("channelId", channelId);
        jsEpgProgram.put("epgId", epgId);
        jsEpgProgram.put("createdAt", createdAt);

        return jsEpgProgram;
    }

    public String getName() {
        return name;
    }

    public String getStartDate() {
        return startDate;
    }

    public int getStartTime() {
        return startTime;
    }

    /**
     * Only startDate has a setter; startTime stays as built, so after this call the two can
     * disagree.
     */
    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }
}
