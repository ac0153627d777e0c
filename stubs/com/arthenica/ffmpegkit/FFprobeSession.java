/*
 * STAND-IN for FFmpegKit (com.arthenica:ffmpeg-kit, not served by any registry): a small replacement with only the
 * members this app calls. It does the real work by running Debian's ffmpeg/ffprobe binaries (system properties
 * "ffmpegkit.ffmpeg" / "ffmpegkit.ffprobe" override their paths). On a device the real FFmpegKit AAR replaces it.
 */
package com.arthenica.ffmpegkit;

import java.util.ArrayList;
import java.util.List;

/** A run of ffprobe. */
public class FFprobeSession extends AbstractSession {
    FFprobeSession(String[] arguments) {
        super(arguments, null, null);
    }

    void execute() {
        List<String> command = new ArrayList<>();
        command.add(System.getProperty("ffmpegkit.ffprobe", "ffprobe"));
        command.add("-hide_banner");
        run(command);
    }
}
