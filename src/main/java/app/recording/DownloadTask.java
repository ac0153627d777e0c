/*
 * Describes one recording download, keeps its paths and progress, and starts the work. start
 * writes a JSON metadata file and fetches the poster in the background, adding it to that file as
 * a Base64 image. It then hands catch-up tasks to a DownloadQueue and movies or TV shows to a
 * DownloadStream. Progress is kept here as downloaded and total, which the streamer sets and
 * DownloadManager reads. stop sends cancellation to the worker chosen by the same type check.
 */
package app.recording;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Base64;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import app.data.model.Playlist;
import logging.Logger;
import storage.ItemLookup;
import types.DownloadType;

import id.zelory.compressor.Compressor;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

public class DownloadTask {
    private String taskId;
    private DownloadType type;
    private String streamUrl;
    private String name;
    private String extension;
    private String folder;
    private String tmpFolder;
    private String outputPath;
    private String metadataPath;
    private String title;
    private String description;
    private String posterUrl;
    private String channelName;
    private String date;
    private String tmdbId;
    private double duration;
    private double downloaded;
    private double total;
    private Context context;
    private DownloadQueue queue;
    private DownloadStream streamer;
    private Playlist server;
    private int serverIndex;
    /**
     * One client fetches the posters for all tasks.
     */
    private static final OkHttpClient client = new OkHttpClient();

    /**
     * This form fixes the extension to ts and keeps the channel name, duration and date, but
     * builds no DownloadStream; start and stop use the streamer only for MOVIE and TVSHOW.
     */
    public DownloadTask(Context context, String taskId, DownloadType type,
                        String streamUrl, String name, String folder, String title, String description,
                        String posterUrl, String channelName, double duration, String date, String tmdbId, int serverIndex) {
        this.context = context;
        this.serverIndex = serverIndex;
        this.server = ItemLookup.getInstance(context).getItem(serverIndex);
        this.type = type;
        this.taskId = taskId;
        this.name = name;
        this.extension = "ts";
        this.outputPath = folder + "/" + name + "." + this.extension;
        this.title = title;
        this.description = description;
        this.posterUrl = posterUrl;
        this.channelName = channelName;
        this.duration = duration;
        this.queue = new DownloadQueue(this);
        this.streamUrl = streamUrl;
        this.date = date;
        this.folder = folder;
        this.tmpFolder = folder + "/tmp";
        this.downloaded = 0;
        // total starts at 1, so getProgress returns 0.0 instead of dividing by zero until setTotal
        // gives the real size.
        this.total = 1;
        this.tmdbId = tmdbId;
    }

    /**
     * This form takes the extension from the stream address and builds the DownloadStream; the
     * channel name, duration and date stay unset.
     */
    public DownloadTask(Context context, String taskId, DownloadType type, String streamUrl, String name,
                        String folder, String title, String description, String posterUrl, String tmdbId, int serverIndex) {
        this.context = context;
        this.serverIndex = serverIndex;
        this.server = ItemLookup.getInstance(context).getItem(serverIndex);
        this.type = type;
        this.taskId = taskId;
        this.name = name;
        // A STALKER address with stream=12345.mkv gives mkv; the piece after the first dot is
        // taken, so a.b.mkv gives b.
        if(this.server.getServerType().equals("STALKER")) {
            this.extension = Uri.parse(streamUrl).getQueryParameter("stream").split("\\.")[1];
        } else if(this.server.getServerType().equals("XTREAM")) {
            // For XTREAM the last path segment is split the same way, so a path ending in 678.mp4
            // gives mp4.
            List<String> paths = Uri.parse(streamUrl).getPathSegments();
            String last = paths.get(paths.size() - 1);
            this.extension = last.split("\\.")[1];
        }
        this.outputPath = folder + "/" + name + "." + this.extension;
        this.title = title;
        this.description = description;
        this.posterUrl = posterUrl;
        this.queue = new DownloadQueue(this);
        this.streamUrl = streamUrl;
        this.folder = folder;
        this.tmpFolder = folder + "/tmp";
        this.downloaded = 0;
        this.total = 1;
        this.streamer = new DownloadStream(this.context, this);
        this.tmdbId = tmdbId;
    }

    /**
     * Catch-up raises the queue's cancel flag, and movies and TV shows raise the cancel flag
     * that is checked between reads. Any other type is left running.
     */
    public void stop() {
        if(this.type == DownloadType.CATCHUP) {
            this.queue.cancel();
        } else if(this.type == DownloadType.MOVIE || this.type == DownloadType.TVSHOW) {
            this.streamer.cancel();
        }
    }

    /**
     * Writes the task's fields as JSON to folder/metadata/name.metadata.extension, for example
     * /rec/metadata/show.metadata.ts for folder /rec, name show and extension ts. Any failure is
     * swallowed, and metadataPath stays null if the failure comes before it is set, which makes
     * later updateMetadata calls throw.
     */
    public void writeMetadata() {
        try {
            String path = ensureFolder(this.folder);
            String metadataFolder = path + "/metadata/";
            // java.io.File drops the trailing slash, so the returned path needs the slash added
            // below.
            metadataFolder = ensureFolder(metadataFolder);
            JSONObject obj = new JSONObject();
            obj.put("taskId", this.taskId);
            obj.put("title", this.title);
            obj.put("description", this.description);
            obj.put("date", this.date);
            obj.put("channelName", this.channelName);
            obj.put("type", this.type);
            obj.put("tmdbId", this.tmdbId);

            metadataPath = metadataFolder + "/" + name + ".metadata." + this.extension;
            File file = new File(metadataPath);
            file.createNewFile();
            FileWriter writer = new FileWriter(metadataPath);
            writer.write(obj.toString());
            writer.close();
        } catch(Exception e) {
        }
    }

    /**
     * Compresses the bitmap as PNG, which is lossless, so the quality value of 100 has no effect,
     * and returns it as Base64. DEFAULT mode wraps lines, and removing the newlines gives one
     * string for the JSON value.
     */
    public String encodeBitmap(Bitmap poster) {
        ByteArrayOutputStream bOut = new ByteArrayOutputStream();
        poster.compress(Bitmap.CompressFormat.PNG, 100, bOut);
        String data = Base64.encodeToString(bOut.toByteArray(), Base64.DEFAULT);
        data = data.replaceAll("\n", "");
        return data;
    }

    public String getChannelName() {
        return this.channelName;
    }

    public Context getContext() {
        return this.context;
    }

    public double getDownloaded() {
        return this.downloaded;
    }

    public double getDuration() {
        return this.duration;
    }

    public String getExtension() {
        return this.extension;
    }

    public String getOutputPath() {
        return this.outputPath;
    }

    public String getPosterUrl() {
        return this.posterUrl;
    }

    public String getStreamUrl() {
        return this.streamUrl;
    }

    public String getTitle() {
        return this.title;
    }

    /**
     * Returns the absolute path when the path already exists or mkdirs creates it, and null when
     * creation fails; an existing plain file also counts as present.
     */
    public String ensureFolder(String destination){
        //we will make sure the path exists.
        File file = new File(destination);
        if(!file.exists()) {
            if(!file.mkdirs())
                file = null;
        }
        if(file == null){
            return null;
        }
        return file.getAbsolutePath();
    }

    /**
     * Returns downloaded as a fraction of total, for example 5,000,000 of 20,000,000 gives 0.25;
     * DownloadManager sends it as the event's progress.
     */
    public double getProgress() {
        return this.downloaded / this.total;
    }

    public String getTaskId() {
        return this.taskId;
    }

    public String getTmpFolder() {
        return this.tmpFolder;
    }

    public double getTotal() {
        return this.total;
    }

    public DownloadType getType() {
        return this.type;
    }

    public void setDownloaded(double value) {
        this.downloaded = value;
    }

    public void setTotal(double value) {
        this.total = value;
    }

    public void start() {
        // This runs first so that the metadata file exists before the poster callback adds to it.
        writeMetadata();
        if(posterUrl != null) {
            Request request = new Request.Builder().url(posterUrl).build();
            // The poster is fetched asynchronously and does not hold up the download started
            // below; a failed call is ignored.
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {

                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // An error answer (404 and the like) carries no poster: nothing is stored.
                    if(!response.isSuccessful()) {
                        response.close();
                        return;
                    }
                    ensureFolder(tmpFolder);
                    // A random UUID name gives each poster its own file in tmpFolder.
                    File file = new File(tmpFolder + "/" + UUID.randomUUID().toString());
                    OutputStream writer = new FileOutputStream(file, true);
                    BufferedInputStream reader = new BufferedInputStream(response.body().byteStream());
                    try {
                        byte buffer[] = new byte[8192];
                        int bites = 0;
                        while((bites = reader.read(buffer)) != -1) {
                            writer.write(buffer, 0, bites);
                        }
                    } catch(IOException x) {
                        // A broken read keeps the partial file but stores no image.
                        writer.flush();
                        writer.close();
                        reader.close();
                        response.close();
                        return;
                    }
                    writer.flush();
                    writer.close();
                    reader.close();
                    response.close();
                    //now we convert the thing to a bitmap
                    //the bitmap is loaded up from file, not from memory.
                    Compressor compressor = new Compressor(context)
                            .setMaxWidth(200)
                            .setMaxHeight(200)
                            .setQuality(50)
                            .setCompressFormat(Bitmap.CompressFormat.PNG);
                    // Compressor reads the file from disk and scales it to at most 200 by 200
                    // pixels before it is encoded.
                    Bitmap image = compressor.compressToBitmap(file);
                    String encodedImage = encodeBitmap(image);
                    try {
                        updateMetadata("image", encodedImage);
                    } catch(RuntimeException x) {
                        // writeMetadata failed earlier: there is no metadata file to add the image to.
                    }
                }
            });
        }
        // A type other than CATCHUP, MOVIE or TVSHOW starts no download; only the metadata and
        // poster work runs.
        if(this.type == DownloadType.CATCHUP) {
            ensureFolder(folder + "/tmp/");
            this.queue.start();
        } else if(this.type == DownloadType.MOVIE || this.type == DownloadType.TVSHOW) {
            ensureFolder(folder);
            this.streamer.start();
        }
        Logger.debug("Download", "Download started: " + this.title);
    }

    /**
     * Reads the whole metadata file, parses it as JSON, sets one key, replacing any earlier value,
     * and writes the file back. Any failure, a null metadataPath included, comes out as a
     * RuntimeException.
     */
    public void updateMetadata(String key, String value) {
        try (BufferedReader br = new BufferedReader(new FileReader(metadataPath))) {
            StringBuilder sb = new StringBuilder();
            String line = br.readLine();

            while (line != null) {
                sb.append(line);
                sb.append(System.lineSeparator());
                line = br.readLine();
            }

            JSONObject obj = new JSONObject(sb.toString());
            obj.put(key, value);

            FileWriter writer = new FileWriter(metadataPath);
            writer.write(obj.toString());
            writer.close();
        } catch(Exception e) {
            throw new RuntimeException(e);
        }
    }
}
