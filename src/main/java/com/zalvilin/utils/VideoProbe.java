/*
 * Runs ffprobe through FFmpegKit on a stream URL to describe its video stream. probeVideoInfo
 * first calls probeFrameRate, then runs a second probe for codec, size and field order, and
 * combines them into a VideoInfo; either step yields null when the output cannot be parsed. The
 * small helpers filter the session logs.
 */
package com.zalvilin.utils;

import com.arthenica.ffmpegkit.FFprobeKit;
import com.arthenica.ffmpegkit.FFprobeSession;
import com.arthenica.ffmpegkit.Level;
import com.arthenica.ffmpegkit.Log;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import device.VideoInfo;

public class VideoProbe {
    /**
     * The rate arrives as a ratio such as "30000/1001", giving 29.97, or "25/1", giving 25.0; the
     * first log line containing a ratio is used, and any parse failure returns null.
     */
    static Float probeFrameRate(String url) {
        FFprobeSession session = FFprobeKit.execute("-v error -select_streams v -of default=noprint_wrappers=1:nokey=1 -show_entries stream=r_frame_rate \""+ url+"\"");
        Pattern ratioPattern = Pattern.compile("(\\d*)\\/(\\d*)", Pattern.MULTILINE);
        List<Log> inputData = session.getLogs().stream().filter(x -> matchesRatio(ratioPattern, x)).collect(Collectors.toList());
        try{
            String ratioStr = inputData.get(0).getMessage().trim();
            String[] parts = ratioStr.split("/");
            return (float) Integer.parseInt(parts[0]) / Integer.parseInt(parts[1]);
        }catch (Exception e){

        }
        return null;
    }

    static VideoInfo probeVideoInfo(String url){
        Float rate = probeFrameRate(url);
        String input = "-select_streams v -show_entries stream=codec_name,height,width,pix_fmt,field_order -of csv=p=0 \""+ url + "\"";
        FFprobeSession session = FFprobeKit.execute(input);
        List<Log> logs = session.getLogs();
        // Messages at the AV_LOG_STDERR level are joined and split into lines; only empty lines
        // are dropped, and the first remaining line is parsed.
        List<Log> stderrLogs = logs.stream().filter(x -> isStderrLog(x)).collect(Collectors.toList());
        String stderrData = "";
        for (Log l: stderrLogs){
            stderrData += l.getMessage();
        }
        List<String> resultString = Arrays.stream(stderrData.split("\n")).filter(x -> isNotBlank(x)).collect(Collectors.toList());
        if (resultString.size() == 0)
            return null;
        String videoInfoString = resultString.get(0);
        //split the csv fields, in ffprobe's own order (width before height), e.g. h264,1280,720,yuv420p,progressive
        String[] videoInfoStringArray = videoInfoString.split(",");
        try{
            // Fewer than five fields or non-numeric sizes end in the catch and return null; e.g.
            // "h264,1920,1080,yuv420p,tt" gives width 1920, height 1080 and mode "tt", and a null
            // rate from the first probe is passed through unchanged.
            String codec = videoInfoStringArray[0];
            int height = Integer.parseInt(videoInfoStringArray[2]);
            int width = Integer.parseInt(videoInfoStringArray[1]);
            String mode = videoInfoStringArray[4];
            return new VideoInfo(codec, height, width, rate, mode);
        }catch (Exception e){
        }

        return null;
    }

    private static boolean matchesRatio(Pattern pattern, Log x) {
        // find, not matches, so the ratio may sit anywhere in the message.
        return pattern.matcher(x.getMessage()).find();
    }

    private static boolean isStderrLog(Log x) {
        return (x.getLevel() == Level.AV_LOG_STDERR);
    }

    private static boolean isNotBlank(String x) {
        return !x.equals("");
    }
}
