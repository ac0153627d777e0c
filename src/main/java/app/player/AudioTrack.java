/*
 * Describes one audio track from a media3 track group, with its language, channel count and MIME
 * type, and keeps two selection flags. The selected flag starts equal to the initially-selected
 * flag, and the two setters then change each flag on its own. getLabel joins the language name,
 * channel layout and codec name into one display string.
 */
package app.player;

import androidx.media3.common.Tracks;

public class AudioTrack {
    private int index;
    private Tracks.Group group;
    private String language;
    private int channelCount;
    private String mimeType;
    private boolean supported;
    private boolean initiallySelected;
    private boolean selected;

    public AudioTrack(int index, Tracks.Group group, String language, int channelCount, String mimeType, boolean supported, boolean initiallySelected) {
        this.index = index;
        this.group = group;
        this.language = language;
        this.channelCount = channelCount;
        this.mimeType = mimeType;
        this.supported = supported;
        this.initiallySelected = initiallySelected;
        // The current selection starts as the initial one until setSelected changes it.
        this.selected = initiallySelected;
    }

    /**
     * mimeType must be non-null. Every "audio/" is removed and the rest is upper-cased, so
     * "audio/ac3" gives "AC3". Other values come back unchanged.
     */
    private String codecName() {
        if (this.mimeType.contains("audio/")) {
            return this.mimeType.replace("audio/", "").toUpperCase();
        }
        return this.mimeType;
    }

    /**
     * Any count other than 2 is read as one LFE channel plus the rest, so 6 gives "5.1" and 8
     * gives "7.1".
     */
    private String channelLayout() {
        if (channelCount == 2) {
            return "2.0";
        }
        return (channelCount - 1) + ".1";
    }

    /**
     * Only "en" and "fr" get a name. Null and every other code give "Unknown".
     */
    private String languageName() {
        String res = "Unknown";
        if (this.language != null) {
            switch (this.language) {
                case "en":
                    res = "English";
                    break;
                case "fr":
                    res = "Français";
                    break;
            }
        }
        return res;
    }

    /**
     * For example, "en", 6 channels and "audio/ac3" give "English - 5.1 - AC3".
     */
    public String getLabel() {
        return languageName() + " - " + channelLayout() + " - " + codecName();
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
