/*
 * STAND-IN for FFmpegKit (com.arthenica:ffmpeg-kit, not served by any registry): a small replacement with only the
 * members this app calls. It does the real work by running Debian's ffmpeg/ffprobe binaries (system properties
 * "ffmpegkit.ffmpeg" / "ffmpegkit.ffprobe" override their paths). On a device the real FFmpegKit AAR replaces it.
 */
package com.arthenica.ffmpegkit;

/** Runs ffmpeg commands, synchronously or on a background thread. */
public class FFmpegKit {
    private FFmpegKit() {
    }

    public static FFmpegSession execute(String command) {
        FFmpegSession session = new FFmpegSession(AbstractSession.parseArguments(command), null, null, null);
        session.execute();
        return session;
    }

    public static FFmpegSession executeAsync(String command, FFmpegSessionCompleteCallback completeCallback,
                                             LogCallback logCallback, StatisticsCallback statisticsCallback) {
        FFmpegSession session = new FFmpegSession(AbstractSession.parseArguments(command), completeCallback,
                logCallback, statisticsCallback);
        AbstractSession.ASYNC.submit(session::execute);
        return session;
    }
}
