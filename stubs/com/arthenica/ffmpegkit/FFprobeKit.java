/*
 * STAND-IN for FFmpegKit (com.arthenica:ffmpeg-kit, not served by any registry): a small replacement with only the
 * members this app calls. It does the real work by running Debian's ffmpeg/ffprobe binaries (system properties
 * "ffmpegkit.ffmpeg" / "ffmpegkit.ffprobe" override their paths). On a device the real FFmpegKit AAR replaces it.
 */
package com.arthenica.ffmpegkit;

/** Runs ffprobe commands synchronously. */
public class FFprobeKit {
    private FFprobeKit() {
    }

    public static FFprobeSession execute(String command) {
        return executeWithArguments(AbstractSession.parseArguments(command));
    }

    public static FFprobeSession executeWithArguments(String[] arguments) {
        FFprobeSession session = new FFprobeSession(arguments);
        session.execute();
        return session;
    }
}
