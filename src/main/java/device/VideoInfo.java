package device;

/**
 * What the stream probe found about a video stream that the refresh-rate request uses: frame rate
 * and scan mode (ffprobe's field_order, e.g. "progressive").
 */
public class VideoInfo {
    private final Float rate;
    private final String mode;

    public VideoInfo(String codec, int height, int width, Float rate, String mode) {
        this.rate = rate;
        this.mode = mode;
    }

    public Float getRate() {
        return rate;
    }

    public String getMode() {
        return mode;
    }
}
