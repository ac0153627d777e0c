package playback;

/** Kind of stream an HLS cache playlist holds: a live window or a finished catch-up programme. */
public enum StreamType {
    LIVE,
    CATCHUP
}
