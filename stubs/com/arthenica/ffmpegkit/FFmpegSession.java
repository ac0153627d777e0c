/*
 * STAND-IN for FFmpegKit (com.arthenica:ffmpeg-kit, not served by any registry): a small replacement with only the
 * members this app calls. It does the real work by running Debian's ffmpeg/ffprobe binaries (system properties
 * "ffmpegkit.ffmpeg" / "ffmpegkit.ffprobe" override their paths). On a device the real FFmpegKit AAR replaces it.
 */
package com.arthenica.ffmpegkit;

import java.util.ArrayList;
import java.util.List;

/** A run of ffmpeg. */
public class FFmpegSession extends AbstractSession {
    private final FFmpegSessionCompleteCallback completeCallback;

    FFmpegSession(String[] arguments, FFmpegSessionCompleteCallback completeCallback, LogCallback logCallback,
                  StatisticsCallback statisticsCallback) {
        super(arguments, logCallback, statisticsCallback);
        this.completeCallback = completeCallback;
    }

    void execute() {
        List<String> command = new ArrayList<>();
        command.add(System.getProperty("ffmpegkit.ffmpeg", "ffmpeg"));
        command.add("-hide_banner");
        command.add("-nostdin");
        run(command);
        if (completeCallback != null) {
            completeCallback.apply(this);
        }
    }
}
