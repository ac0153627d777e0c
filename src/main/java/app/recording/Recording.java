/*
 * Describes one scheduled recording: it derives the output .ts path and temp directory from the
 * given directory and name, resolves a stream URL from the playlist's provider settings, writes a
 * JSON metadata file and starts one of two recorder types. The recorder is picked once, in the
 * constructor, from the playlist's stream type, and both recorders read paths and the stream URL
 * back through this object. The stream URL stays null until resolveStreamUrl or setStreamUrl sets
 * it, so a recorder started before either runs reads null. start writes the metadata file first
 * because the asynchronous image download later rewrites it through updateMetadata.
 */
package app.recording;

import android.content.Context;
import android.util.Base64;

import com.getcapacitor.JSObject;
import com.zalvilin.databasemanager.TVDatabase;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;

import util.ByteArrayUtils;
import util.RtcApi;
import portal.StalkerUrlHelper;

import logging.Logger;

import app.data.model.Playlist;
import storage.ItemLookup;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONObject;

public class Recording {
    private String name;
    private String directory;
    private String outputPath;
    private String streamUrl;
    private String streamId;
    private Context context;
    private double duration;
    private long startTime;
    private double progress;
    private String metadataPath;
    private String title;
    private String description;
    private String imageUrl;
    private String channelName;
    private String date;
    private int segmentCount;
    private String tmpDir;
    private String token;
    private String taskId;
    private Playlist playlist;
    private int playlistId;
    private static final OkHttpClient httpClient = new OkHttpClient();

    private ModernRecorder modernRecorder;
    private ClassicRecorder classicRecorder;

    public Recording(Context context, String taskId,String streamId, String token, String name, String directory,String title,String description, String imageUrl,String channelName,double duration,String date,int playlistId) {
        this.context = context;
        this.playlistId = playlistId;
        this.playlist = ItemLookup.getInstance(context).getItem(playlistId);
        this.taskId = taskId;
        this.name = name;
        // For directory "/rec" and name "show1" this gives "/rec/show1.ts", and below a tmpDir of
        // "/rec/tmp".
        this.outputPath = directory + "/" + name + ".ts";
        this.title = title;
        this.description = description;
        this.imageUrl = imageUrl;
        this.channelName = channelName;
        this.duration = duration;
        this.streamId = streamId;
        this.date = date;
        this.directory = directory;
        this.segmentCount = 0;
        this.tmpDir = directory + "/tmp";
        this.token = token;
        this.progress = 0;
        TVDatabase db = TVDatabase.getDatabase(context);
        // Exactly one recorder is set: "CLASSIC" in the database row picks ClassicRecorder, any
        // other stream type picks ModernRecorder, and the other field stays null. The type is read
        // from the database row, not from the playlist field above.
        if (db.getSeriesHistoryDao().getPlaylistById(playlistId).getStreamType().equals("CLASSIC")){
            this.classicRecorder = new ClassicRecorder(this);
        }else {
            this.modernRecorder = new ModernRecorder(this);
        }
    }

    /**
     * Fills streamUrl by provider type; for an unknown type, or a failed step of the third path,
     * the field keeps its previous value and no error is reported.
     */
    public void resolveStreamUrl() {
        if (playlist.getProviderType().equals("STALKER")){
            // The last argument is true only when the stream type is "MODERN".
            this.streamUrl = StalkerUrlHelper.buildStreamUrl(playlist.getServerUrl(),playlist.getMacAddress(),token,playlist.getStreamType().equals("MODERN"));
        }else if (playlist.getProviderType().equals("XTREAM")){
            String ext = "m3u8";
            if (playlist.getStreamType().equals("CLASSIC")){
                ext = "ts";
            }
            // With server S, user U, password P and streamId 42 this builds "S/live/U/P/42.ts" for
            // CLASSIC and "S/live/U/P/42.m3u8" otherwise.
            this.streamUrl = playlist.getServerUrl() + "/live/" + playlist.getUsername() + "/" + playlist.getPassword() + "/" + streamId+"." + ext;
        }
        else if (playlist.getProviderType().equals("RTC")){
            // Two calls in order: a login whose providerUrl is then used to ask for the live link
            // with the playlist's device credentials and the token; either one reporting success
            // false ends the method.
            JSObject loginObj = RtcApi.login(playlist.getServerUrl(),playlist.getUsername(),playlist.getPassword());
            if (!loginObj.getBool("success")){
                return;
            }
            JSObject response = RtcApi.getLiveLink(loginObj.getString("providerUrl"),playlist.getRtcUserId(),playlist.getRtcDeviceId(),playlist.getRtcSecret(),token);
            if (!response.getBool("success")){
                return;
            }
            this.streamUrl = response.getString("url");
        }
    }

    public void start() {
        // The trailing slash still names "/rec/tmp", the same directory as tmpDir.
        ensureDirectory(directory + "/tmp/");
        writeMetadata();
        if (imageUrl != null && ByteArrayUtils.isValidUrl(imageUrl)){
            Request request = new Request.Builder()
                    .url(imageUrl)
                    .build();

            // enqueue runs the callback on an OkHttp thread, so the image may be added after the
            // recorder has started, or never when the request fails.
            httpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // A failed image download leaves the metadata without an image
                }

                @Override
                public void onResponse(Call call, Response response) {
                    InputStream inputStream = response.body().byteStream();
                    // The whole body becomes one Base64 string without line breaks, stored under
                    // the "image" key.
                    String image = encodeStream(inputStream);
                    try {
                        updateMetadata("image",image);
                    } catch (RuntimeException e) {
                        // writeMetadata failed earlier: there is no metadata file to add the image to.
                    }
                    response.close();
                }
            });
        }
        // Seconds since the epoch, taken after the metadata write and after the image request is
        // set off.
        this.startTime = System.currentTimeMillis() / 1000;
        // modernRecorder is checked first; the constructor sets only one of the two.
        if (modernRecorder != null){
            modernRecorder.start();
        }else if (classicRecorder != null){
            classicRecorder.start();
        }
        Logger.info("Recording","Recording started: " + title);
    }

    public void stop() {
        if (modernRecorder != null){
            modernRecorder.stop();
        }else if (classicRecorder != null){
            classicRecorder.stop();
        }
    }

    public Context getContext() {
        return context;
    }

    public long getStartTime() {
        return startTime;
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public double getProgress() {
        return progress;
    }

    public double getDuration() {
        return duration;
    }

    public String getStreamUrl() {
        return streamUrl;
    }

    public void setProgress(double progress) {
        this.progress = progress;
    }

    public void setDuration(double duration) {
        this.duration = duration;
    }

    public String getOutputPath() {
        return outputPath;
    }

    public String getTmpDir() {
        return tmpDir;
    }

    public void setStreamUrl(String streamUrl) {
        this.streamUrl = streamUrl;
    }

    public String getTaskId() {
        return taskId;
    }

    public void writeMetadata() {
        try {
            String targetDir = ensureDirectory(this.directory);
            String outputDir = ensureDirectory(targetDir + "/metadata/");
            JSONObject data = new JSONObject();
            data.put("title", title);
            data.put("description", description);
            data.put("date", date);
            data.put("segmentSkipped", 0);
            data.put("channelName", channelName);
            // org.json's put with a null value removes the key, so the written file has no "image"
            // entry until updateMetadata adds one.
            data.put("image", null);
            data.put("taskId", taskId);
            // File drops the trailing slash, so for directory "/rec" and name "show1" this is
            // "/rec/metadata/show1.metadata.ts".
            String path = outputDir + "/" + name + ".metadata" + ".ts";
            // Set before the file is written, so updateMetadata still targets this path when the
            // write below fails.
            metadataPath = path;
            File fileToStart = new File(path);
            fileToStart.createNewFile();
            FileWriter myWriter = new FileWriter(path);
            BufferedWriter bufferedWriter = new BufferedWriter(myWriter);
            bufferedWriter.write(data.toString());
            bufferedWriter.close();
        } catch (Exception e) {
            System.out.println(e.getMessage());
            Logger.error("Recording", e.getMessage());
        }
    }

    /**
     * Reads the whole file, parses it as JSON, sets key to value and writes it back over the same
     * path; any failure, including a null metadataPath when writeMetadata never ran, becomes a
     * RuntimeException.
     */
    public void updateMetadata(String key, String value) {
        try {
            try (BufferedReader br = new BufferedReader(new FileReader(metadataPath))) {
                StringBuilder sb = new StringBuilder();
                String line;
                while ((line = br.readLine()) != null) {
                    sb.append(line);
                    sb.append(System.lineSeparator());
                }
                String jsonString = sb.toString();
                JSONObject data = new JSONObject(jsonString);
                data.put(key, value);
                FileWriter myWriter = new FileWriter(metadataPath);
                BufferedWriter bufferedWriter = new BufferedWriter(myWriter);
                bufferedWriter.write(data.toString());
                bufferedWriter.close();
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns the absolute path when the directory exists or mkdirs creates it, and null when
     * creation fails; an existing plain file at that path also returns its path.
     */
    public String ensureDirectory(String dir) {
        File dirAt = new File(dir);
        if (!dirAt.exists()) {
            boolean isCreated = dirAt.mkdirs();
            if (!isCreated) {
                dirAt = null;
            }
        }
        if (dirAt == null) {
            return null;
        }
        return dirAt.getAbsolutePath();
    }

    /**
     * Reads the stream to its end in 1024-byte chunks and does not close it, since the caller
     * closes the response; returns "" when reading fails.
     */
    public String encodeStream(InputStream inputStream) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();

            byte[] buf = new byte[1024];
            int n = 0;
            while ((n = inputStream.read(buf, 0, buf.length)) != -1) {
                out.write(buf, 0, n);
            }
            out.flush();

            byte[] unencrypted = out.toByteArray();
            String base64Output = Base64.encodeToString(unencrypted, Base64.DEFAULT);
            // Base64.DEFAULT breaks lines every 76 characters and ends with a newline; removing
            // "\n" leaves one unbroken string.
            return base64Output.replaceAll("\n", "");
        } catch (Exception e) {
            Logger.error("Error",e.toString());
            return "";
        }
    }

}
