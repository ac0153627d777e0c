/*
 * Plain data holder for one channel entry: title, description, stream url, logo, group, subtitle
 * and a start and end time held as longs. Every field is filled only through its setter. Only
 * title, url, the two times and subtitle have getters; description, logo and group have setters
 * alone.
 */
package model;

public class Channel {
    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    private String title;
    private String description;
    private String url;
    private String logo;
    private String group;
    private long startTime;
    private long endTime;
    private String subtitle;



    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }
}
