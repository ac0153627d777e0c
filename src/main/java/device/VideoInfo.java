package device;

/**
 * What the stream probe found about a video stream: codec, size, frame rate and scan mode
 * (ffprobe's field_order, e.g. "progressive").
 */
public class VideoInfo {
    private final String codec;
    private final int height;
    private final int width;
    private final Float rate;
    private final String mode;

    public VideoInfo(String codec, int height, int width, Float rate, String mode) {
        this.codec = codec;
        this.height = height;
        this.width = width;
        this.rate = rate;
        this.mode = mode;
    }

    public String getCodec() {
        return codec;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    public Float getRate() {
        return rate;
    }

    public String getMode() {
        return mode;
    }
}
