package app.player;

import androidx.media3.common.Tracks;

/**
 * One entry of the subtitle panel. The entry with id "NONE" and a null group turns subtitles off.
 * initiallySelected is the panel's highlight cursor; selected marks the track in use.
 */
public class SubtitleTrack {
    private int index;
    private Tracks.Group group;
    private String id;
    private String label;
    private boolean initiallySelected;
    private boolean selected;

    public SubtitleTrack(int index, Tracks.Group group, String id, String label, boolean initiallySelected, boolean selected) {
        this.index = index;
        this.group = group;
        this.id = id;
        this.label = label;
        this.initiallySelected = initiallySelected;
        this.selected = selected;
    }

    public String getId() {
        return this.id;
    }

    public String getLabel() {
        // A track without a label in its container shows its language, or its position.
        if (this.label != null) {
            return this.label;
        }
        if (this.group != null && this.group.getTrackFormat(0).language != null) {
            return this.group.getTrackFormat(0).language;
        }
        return String.valueOf(this.index);
    }

    public Tracks.Group getGroup() {
        return this.group;
    }

    public boolean getSelected() {
        return this.selected;
    }

    public boolean getInitiallySelected() {
        return this.initiallySelected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setInitiallySelected(boolean initiallySelected) {
        this.initiallySelected = initiallySelected;
    }
}
