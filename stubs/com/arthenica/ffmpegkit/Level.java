/*
 * STAND-IN for FFmpegKit (com.arthenica:ffmpeg-kit, not served by any registry): a small replacement with only the
 * members this app calls. It does the real work by running Debian's ffmpeg/ffprobe binaries (system properties
 * "ffmpegkit.ffmpeg" / "ffmpegkit.ffprobe" override their paths). On a device the real FFmpegKit AAR replaces it.
 */
package com.arthenica.ffmpegkit;

/** Level of a log line: AV_LOG_STDERR for what ffprobe prints as its result, AV_LOG_INFO for the log on stderr. */
public enum Level {
    AV_LOG_STDERR,
    AV_LOG_INFO
}
