/*
 * Bridges the web UI to the native recording side as a Capacitor plugin. Record, download, cancel
 * and schedule calls pack their arguments into request events and post them on the shared EventBus
 * for other subscribers to act on. The plugin registers itself on that bus, and every started,
 * progress or status event it receives goes back to JavaScript as a "progress" notification with
 * the same seven keys. Listing calls read a media folder newest first and attach JSON from its
 * "metadata" subfolder. Storage listing merges app storage volumes, the output of `mount` and the
 * network shares saved in the database. startCompatibleVideo and stopCompatibleVideo share one
 * FifoPipe through the PlayerManager singleton.
 */
package com.zalvilin.recordingmanager;

import android.os.Build;

import com.getcapacitor.annotation.CapacitorPlugin;
import app.data.model.ChannelItem;
import app.recording.DownloadManager;
import app.recording.DownloadTask;
import app.recording.FifoPipe;

import com.google.common.eventbus.EventBus;
import com.google.common.eventbus.Subscribe;

import com.arthenica.ffmpegkit.FFprobeKit;
import com.arthenica.ffmpegkit.FFprobeSession;
import com.getcapacitor.JSArray;
import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.zalvilin.databasemanager.TVDatabase;

import common.PlayerManager;
import util.SmbAuthFactory;
import utils.StorageInfo;

import jcifs.CIFSContext;

import types.DownloadState;
import types.RecordingState;
import types.RecordingType;

import events.CancelRequest;
import events.RecordingStatusEvent;
import events.DownloadCatchupRequest;
import events.DownloadStartedEvent;
import events.DownloadMovieRequest;
import events.RecordRequest;
import events.RecordingEvent;
import events.RecordingStartedEvent;
import events.ProcessScheduleRequest;
import events.DownloadTvShowRequest;

import jcifs.smb.SmbFile;

import bus.EventBusHolder;

import logging.Logger;

import recording.CompatibleVideoThread;

import provider.ShareType;

import androidx.core.content.ContextCompat;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import org.json.JSONException;
import org.json.JSONObject;

@CapacitorPlugin(
        name = "RecordingManager"
)
public class RecordingManagerPlugin extends Plugin {
    /**
     * Read once from EventBusHolder when the class loads. Requests are posted through this field
     * while registration uses getInstance() directly, so both must be the same bus for requests
     * and events to meet.
     */
    public static EventBus eventBus = EventBusHolder.getInstance();

    public RecordingManagerPlugin() {
        EventBusHolder.getInstance().register(this);
    }

    // A bridge built again (activity re-created) brings a new plugin: the old one leaves the bus so
    // each event reaches the web UI once.
    @Override
    protected void handleOnDestroy() {
        EventBusHolder.getInstance().unregister(this);
    }

    /**
     * A `mount` line matches a volume only when it holds both the volume id and the word "public".
     */
    private static boolean matchesDevice(String deviceName, String line) {
        return line.contains(deviceName) && line.contains("public");
    }

    // Sorts newest first by creation time
    private static int compareCreationTime(File file1, File file2) {
        BasicFileAttributes attr1;
        BasicFileAttributes attr2;
        try {
            attr1 = Files.readAttributes(Paths.get(file1.toURI()), BasicFileAttributes.class);
            attr2 = Files.readAttributes(Paths.get(file2.toURI()), BasicFileAttributes.class);

            // attr2 is compared against attr1, which reverses the natural order so that later
            // creation times sort first.
            return attr2.creationTime().compareTo(attr1.creationTime());
        } catch (IOException e) {
            // An unreadable attribute makes the pair compare as equal, so such files get no
            // defined place in the order.
            return 0;
        }
    }

    /**
     * Directories are dropped, which hides the "metadata" subfolder. Metadata files live in that
     * subfolder and end in ".metadata.<ext>", so the name test only catches stray files ending in
     * ".metadata".
     */
    private static boolean isRecordingFile(File fileEntry) {
        if (Files.isDirectory(fileEntry.toPath())) return false;
        return !fileEntry.getName().endsWith(".metadata");
    }

    /**
     * Accepts a share only after it proves readable and writable. It then creates a subfolder on
     * the share and saves the share with its credentials as a ChannelItem. Every failure resolves
     * with value false instead of rejecting the call.
     */
    @PluginMethod
    public void addNetworkShare(PluginCall call) {
        JSObject ret = new JSObject();

        String name = call.getString("name");
        String type = call.getString("type");

        String hostname = call.getString("hostname");
        String path = call.getString("path");

        if (!path.startsWith("/")) {
            path = "/" + path;
        }

        String username = call.getString("username");
        String password = call.getString("password");

        try {
            CIFSContext auth = SmbAuthFactory.createContext(username, password);
            String url = "smb://" + hostname + path;
            // A random UUID name keeps the write probe from colliding with an existing file.
            String testUrl = url + "/" + UUID.randomUUID().toString() + ".txt";

            SmbFile folder = new SmbFile(url, auth);
            if (!folder.exists()) {
                ret.put("value", false);
                call.resolve(ret);
                return;
            }

            // Write a temporary file to verify the share is writable
            SmbFile testFile = new SmbFile(testUrl, auth);

            // The exists() check that follows is the real test, because createNewFile failing on a
            // read-only share usually shows up here as an exception, which is also caught.
            testFile.createNewFile();
            if (!testFile.exists()) {
                ret.put("value", false);
                call.resolve(ret);
                return;
            }

            // The probe file is removed without checking the result.
            testFile.delete();

            SmbFile recordingsFolder = new SmbFile(url + "/NorsaFenPlayer", auth);
            recordingsFolder.mkdirs();

            TVDatabase db = TVDatabase.getDatabase(getContext());

            // ShareType.valueOf throws for an unknown type string. The catch below turns that into
            // false, but the subfolder has already been created by then.
            ChannelItem channelItem = new ChannelItem(UUID.randomUUID(), name, ShareType.valueOf(type), url + "/NorsaFenPlayer", username, password);
            db.getPlaylistDao().insert(channelItem);
        } catch (Exception e) {
            ret.put("value", false);
            call.resolve(ret);
            return;
        }

        ret.put("value", true);
        call.resolve(ret);
    }

    /**
     * The call travels inside the event, so whichever subscriber handles the cancel is the one
     * that resolves it.
     */
    @PluginMethod
    public void cancelSession(PluginCall call) {
        String taskId = call.getString("taskId");
        CancelRequest event = new CancelRequest(taskId, call);
        eventBus.post(event);
    }

    /**
     * Always resolves true, whether or not anything was deleted.
     */
    @PluginMethod
    public void deleteFile(PluginCall call) {
        JSObject ret = new JSObject();

        String filePath = call.getString("path");
        File file = new File(filePath);
        if (file.exists()) {
            file.delete();
        }

        // Also remove the matching "<name>.metadata.<ext>" file in the metadata folder
        try {
            // Example: "/a/b/show.ts" gives fileName "show.ts" and remaining parts "", "a", "b".
            // The metadata path becomes "/a/b/metadata/show.metadata.ts". Only the first two dot
            // segments are used, so a name with no dot throws here, and the catch below ignores
            // it.
            String[] paths = filePath.split("/");
            String fileName = paths[paths.length - 1];
            paths = Arrays.copyOf(paths, paths.length - 1);
            String[] fileNameSplit = fileName.split("\\.");
            String metadataFileName = fileNameSplit[0] + ".metadata." + fileNameSplit[1];
            String metadataPath = String.join("/", paths) + "/metadata/" + metadataFileName;
            File metadataFile = new File(metadataPath);
            if (metadataFile.exists()) {
                metadataFile.delete();
            }
        } catch (Exception e) {
        }

        ret.put("value", true);
        call.resolve(ret);
    }

    /**
     * Not resolved here and not passed into the event. The outcome reaches JavaScript only through
     * the "progress" notifications below.
     */
    @PluginMethod
    public void download(PluginCall call) {
        String taskId = call.getString("taskId");

        String url = call.getString("url");
        String outputFileName = call.getString("outputFileName");
        int outputMaxTime = call.getInt("outputMaxTime");

        String name = call.getString("name");
        String description = call.getString("description");
        String date = call.getString("date");
        String channelName = call.getString("channelName");
        String imageUrl = call.getString("imageUrl");

        int playlistId = call.getInt("playlistId");

        DownloadCatchupRequest event = new DownloadCatchupRequest(taskId, url, outputFileName, outputMaxTime, name, description, date, channelName, imageUrl, playlistId);

        eventBus.post(event);
    }

    @PluginMethod
    public void downloadMovie(PluginCall call) {
        String taskId = call.getString("taskId");

        String url = call.getString("url");
        String outputFileName = call.getString("outputFileName");

        String name = call.getString("name");
        String description = call.getString("description");
        String imageUrl = call.getString("imageUrl");
        // tmdbId is optional and defaults to null. The other fields are read without defaults.
        String tmdbId = call.getString("tmdbId", null);

        int playlistId = call.getInt("playlistId");

        DownloadMovieRequest event = new DownloadMovieRequest(taskId, url, outputFileName, name, description, imageUrl, tmdbId, playlistId);

        eventBus.post(event);
    }

    @PluginMethod
    public void downloadTVShow(PluginCall call) {
        String taskId = call.getString("taskId");

        String url = call.getString("url");
        String outputFileName = call.getString("outputFileName");

        String name = call.getString("name");
        String description = call.getString("description");
        String imageUrl = call.getString("imageUrl");

        int playlistId = call.getInt("playlistId");

        DownloadTvShowRequest event = new DownloadTvShowRequest(taskId, url, outputFileName, name, description, imageUrl, playlistId);

        eventBus.post(event);
    }

    /**
     * Catchups are listed without paging.
     */
    @PluginMethod
    public void getCatchups(PluginCall call) {
        JSObject ret = new JSObject();

        String catchupsPath = call.getString("path");

        JSArray catchups = getMediaFromPathWithMetadata(catchupsPath, null, null);

        ret.put("data", catchups);

        call.resolve(ret);
    }

    @PluginMethod
    public void getInProgressDownloads(PluginCall call) {
        JSObject ret = new JSObject();
        JSArray value = new JSArray();

        DownloadManager.getInstance(getContext()).getTasks();

        // Emits one entry per task in the manager's current task map. The snapshot is taken once
        // per call and is not updated as downloads progress.
        for (DownloadTask task : DownloadManager.getInstance(getContext()).getTasks().values()) {
            JSObject downloadTask = new JSObject();
            downloadTask.put("taskId", task.getTaskId());
            downloadTask.put("type", task.getType());
            downloadTask.put("name", task.getTitle());
            downloadTask.put("channelName", task.getChannelName());
            downloadTask.put("progress", task.getProgress());
            downloadTask.put("imageUrl", task.getPosterUrl());

            value.put(downloadTask);
        }

        ret.put("value", value);
        call.resolve(ret);
    }

    /**
     * Lists the files in a folder newest first and optionally pages them. For each file it builds
     * an object with a fresh id, its path, file name, creation time and, when present, parsed
     * metadata JSON.
     */
    public JSArray getMediaFromPathWithMetadata(String path, Integer page, Integer limit) {
        JSArray jsonArray = new JSArray();

        // getPath creates the "metadata" folder if it is missing, so listing a folder can create
        // it as a side effect.
        String metadataPath = getPath(path + "/metadata");

        File folder = new File(path);

        if (folder.exists()) {
            List<String> upcomingsFiles = listFilesUsingFilesList(folder.getAbsolutePath());

            if (page != null && limit != null) {
                // Pages are 1-based: page 2 with limit 10 skips 10 and keeps the next 10. Page 0
                // gives a negative skip, which Stream.skip rejects. Paging applies only when both
                // page and limit are given.
                upcomingsFiles = upcomingsFiles.stream().skip((page - 1) * limit).limit(limit).collect(Collectors.toList());
            }

            for (String fileName : upcomingsFiles) {
                JSObject file = new JSObject();
                String filePath = path + "/" + fileName;
                File fileObj = new File(filePath);
                BasicFileAttributes attr;

                // The id is random on each listing, so the same file gets a different id every
                // call.
                file.put("id", java.util.UUID.randomUUID());
                file.put("path", filePath);
                file.put("fileName", fileName);

                try {
                    attr = Files.readAttributes(fileObj.toPath(), BasicFileAttributes.class);
                    file.put("createdAt", attr.creationTime().toMillis());
                } catch (IOException e) {
                    // A file whose attributes cannot be read fails the whole listing instead of
                    // being skipped.
                    throw new RuntimeException(e);
                }

                // The metadata name inserts "metadata." before the last extension: "show.ts"
                // becomes "show.metadata.ts" and "a.b.mp4" becomes "a.b.metadata.mp4".
                String[] parts = fileName.split("\\.");

                if (parts.length > 0) {
                    // Metadata file name: the extension is prefixed with "metadata."
                    String lastPart = parts[parts.length - 1];
                    parts[parts.length - 1] = "metadata." + lastPart;

                    String metadataFileName = String.join(".", parts);
                    String fullMetadataPath = metadataPath + "/" + metadataFileName;

                    File metadataFile = new File(fullMetadataPath);

                    if (metadataFile.exists()) {
                        // The whole file is read and parsed as one JSON object. Unreadable files
                        // or invalid JSON leave the entry without a "metadata" key.
                        try (BufferedReader reader = new BufferedReader(new FileReader(metadataFile))) {
                            StringBuilder contentBuilder = new StringBuilder();
                            String line;
                            while ((line = reader.readLine()) != null) {
                                contentBuilder.append(line).append(System.lineSeparator());
                            }
                            String metadata = contentBuilder.toString();
                            file.put("metadata", new JSONObject(metadata));
                        } catch (IOException | JSONException e) {

                        }
                    }
                }

                jsonArray.put(file);
            }
        }

        return jsonArray;
    }

    @PluginMethod
    public void getMediaInfo(PluginCall call) {
        JSObject ret = new JSObject();

        String url = call.getString("url");
        // Runs ffprobe synchronously on the URL and returns its JSON description of format and
        // streams as a raw string. "-v quiet" keeps log text out of that output.
        FFprobeSession ffprobeSession = FFprobeKit.executeWithArguments(new String[]{"-v", "quiet", "-print_format", "json", "-show_format", "-show_streams", "-i", url});

        ret.put("value", ffprobeSession.getOutput());
        call.resolve(ret);
    }

    /**
     * Runs the `mount` command and returns its whole standard output.
     */
    public String getMountedDevices() throws IOException, InterruptedException {
        Process process = Runtime.getRuntime().exec("mount");
        BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
        int read;
        char[] buffer = new char[4096];
        StringBuffer output = new StringBuffer();
        // Reading to end of stream before waitFor keeps a full output pipe from stalling the child
        // process.
        while ((read = reader.read(buffer)) > 0) {
            output.append(buffer, 0, read);
        }
        reader.close();

        process.waitFor();

        return output.toString();
    }

    @PluginMethod
    public void getMovies(PluginCall call) {
        JSObject ret = new JSObject();

        String moviesPath = call.getString("path");
        // Both page and limit must be present for paging to take effect. A single one is ignored.
        Integer page = call.getInt("page", null);
        Integer limit = call.getInt("limit", null);

        JSArray movies = getMediaFromPathWithMetadata(moviesPath, page, limit);

        ret.put("data", movies);

        call.resolve(ret);
    }

    /**
     * Returns the folder's absolute path, creating it if needed. Returns null only when it is
     * missing and cannot be created.
     */
    public String getPath(String folderPath) {
        File folder = new File(folderPath);
        if (!folder.exists() && !folder.mkdirs()) {
            folder = null;
        }

        if (folder == null) return null;

        return folder.getAbsolutePath();
    }

    @PluginMethod
    public void getRecordings(PluginCall call) {
        JSObject ret = new JSObject();

        String recordingsPath = call.getString("path");

        JSArray recordings = getMediaFromPathWithMetadata(recordingsPath, null, null);

        ret.put("data", recordings);

        call.resolve(ret);
    }

    @PluginMethod
    public void getStorageDevices(PluginCall call) throws IOException, InterruptedException {
        JSObject ret = new JSObject();
        JSArray value = new JSArray();

        // One entry per app-specific external storage volume. Entries for unavailable volumes come
        // back null and are skipped below.
        File[] list = ContextCompat.getExternalFilesDirs(getActivity().getApplicationContext(), null);

        String devices = getMountedDevices();
        List<String> devicesList = Arrays.asList(devices.split("\n"));

        for (File i : list) {
            if (i != null) {
                JSObject item = new JSObject();

                // Up to Android 10 the app-specific directory is reported as is. On later versions
                // the app's data suffix is swapped for a folder under the volume's shared
                // Documents directory.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
                    item.put("path", i.getAbsolutePath());
                } else {
                    item.put("path", i.getAbsolutePath().replace("Android/data/com.tv.player/files", "Documents/") + "MyNorsaFen");
                }

                // Memory figures are measured on the rewritten path, not on the app directory.
                item.put("totalMemory", StorageInfo.getTotalMemory(item.getString("path")));
                item.put("freeMemory", StorageInfo.getFreeMemory(item.getString("path")));
                item.put("busyMemory", StorageInfo.getBusyMemory(item.getString("path")));

                // Any path under the primary emulated storage counts as internal. Every other
                // volume is external.
                if (item.getString("path").contains("/storage/emulated/0/")) {
                    item.put("name", "INTERNAL_STORAGE");
                } else {
                    // The volume id is the first segment after "/storage/":
                    // "/storage/ABCD-1234/Documents/..." gives "ABCD-1234".
                    String id = item.getString("path").replace("/storage/", "").split("/")[0];

                    // Look up the file system type of this volume in the mount output
                    String pathDivisions = devicesList.stream().filter(line -> matchesDevice(id, line)).findFirst().orElse(null);

                    // A volume missing from the mount output is listed without its file system.
                    String fileSystem = pathDivisions == null ? null : pathDivisions.split("type")[1].split("\\(")[0].trim();

                    item.put("name", "EXTERNAL_STORAGE");
                    item.put("fileSystem", fileSystem);
                }

                value.put(item);
            }
        }

        TVDatabase db = TVDatabase.getDatabase(getContext());

        // Saved network shares are appended after the local volumes. Their "path" is the stored
        // id, their sizes are reported as 0 because they are not measured, and "fileSystem"
        // carries the share provider.
        List<ChannelItem> storageDrives = db.getPlaylistDao().getAll();

        for (ChannelItem i : storageDrives) {
            JSObject item = new JSObject();

            item.put("name", i.getName());
            item.put("path", i.getId());
            item.put("totalMemory", 0);
            item.put("freeMemory", 0);
            item.put("busyMemory", 0);
            item.put("fileSystem", i.getProvider().toString());

            value.put(item);
        }

        ret.put("value", value);

        call.resolve(ret);
    }

    @PluginMethod
    public void getTVShows(PluginCall call) {
        JSObject ret = new JSObject();

        String tvShowsPath = call.getString("path");
        // Same paging rules as getMovies.
        Integer page = call.getInt("page", null);
        Integer limit = call.getInt("limit", null);

        JSArray tvShows = getMediaFromPathWithMetadata(tvShowsPath, page, limit);

        ret.put("data", tvShows);

        call.resolve(ret);
    }

    /**
     * Returns bare file names, newest first, leaving out directories. A missing path or a
     * non-directory gives an empty list.
     */
    public List<String> listFilesUsingFilesList(String dir) {
        File folder = new File(dir);
        if (!folder.exists() || !folder.isDirectory()) {
            return Collections.emptyList();
        }

        File[] files = folder.listFiles();

        // Sorting happens before filtering, and the comparator reads both files' attributes on
        // every comparison.
        Arrays.sort(files, (file1, file2) -> compareCreationTime(file1, file2));

        return Arrays.stream(files)
                .filter(file -> isRecordingFile(file))
                .map(File::getName)
                .collect(Collectors.toList());
    }

    /**
     * Handles every RecordingStatusEvent, not only cancels. Only taskId, type and status are
     * forwarded, and the other progress fields are sent as null.
     */
    @Subscribe
    public void onCancel(RecordingStatusEvent event) {
        JSObject ret = new JSObject();

        ret.put("taskId", event.getTaskId());
        ret.put("type", event.getType());
        ret.put("downloadType", (String) null);
        ret.put("status", event.getStatus());
        ret.put("step", (String) null);
        ret.put("progress", (String) null);
        ret.put("eta", (String) null);

        // All bus-driven notifications share the "progress" channel and the same seven keys, so
        // the web side can treat them uniformly.
        notifyListeners("progress", ret);
    }

    /**
     * Sends the first progress frame for a download: started, downloading, zero progress and zero
     * ETA.
     */
    @Subscribe
    public void onDownloadingStarted(DownloadStartedEvent event) {
        JSObject ret = new JSObject();

        ret.put("taskId", event.getTaskId());
        ret.put("type", RecordingType.DOWNLOAD);
        ret.put("downloadType", (String) null);
        ret.put("status", RecordingState.STARTED);
        ret.put("step", DownloadState.DOWNLOADING);
        ret.put("progress", 0);
        ret.put("eta", 0);

        notifyListeners("progress", ret);
    }

    /**
     * Not subscribed to the bus; it fires only when called directly, and carries no data.
     */
    public void onFFMPEGError() {
        notifyListeners("ffmpegError", null);
    }

    /**
     * Forwards every field of the event unchanged, including downloadType, which the started
     * handlers send as null.
     */
    @Subscribe
    public void onProgress(RecordingEvent recordingEvent) {
        JSObject ret = new JSObject();

        ret.put("taskId", recordingEvent.getTaskId());
        ret.put("type", recordingEvent.getType());
        ret.put("downloadType", recordingEvent.getDownloadType());
        ret.put("status", recordingEvent.getStatus());
        ret.put("step", recordingEvent.getStep());
        ret.put("progress", recordingEvent.getProgress());
        ret.put("eta", recordingEvent.getEta());

        notifyListeners("progress", ret);
    }

    /**
     * Mirrors onDownloadingStarted except that the type is RECORDING.
     */
    @Subscribe
    public void onRecordingStarted(RecordingStartedEvent event) {
        JSObject ret = new JSObject();

        ret.put("taskId", event.getTaskId());
        ret.put("type", RecordingType.RECORDING);
        ret.put("downloadType", (String) null);
        ret.put("status", RecordingState.STARTED);
        ret.put("step", DownloadState.DOWNLOADING);
        ret.put("progress", 0);
        ret.put("eta", 0);

        notifyListeners("progress", ret);
    }

    @PluginMethod
    public void processRecordingSchedule(PluginCall call) {
        // The call is handed to the schedule handler through the event, and that handler is left
        // to resolve it.
        ProcessScheduleRequest event = new ProcessScheduleRequest(call);
        eventBus.post(event);
    }

    @PluginMethod
    public void record(PluginCall call) {
        String taskId = call.getString("taskId");

        String channelId = call.getString("channelId");
        String cmd = call.getString("cmd");
        String outputFileName = call.getString("outputFileName");
        int outputMaxTime = call.getInt("outputMaxTime");

        String name = call.getString("name");
        String description = call.getString("description");
        String date = call.getString("date");
        String channelName = call.getString("channelName");
        String imageUrl = call.getString("imageUrl");

        int playlistId = call.getInt("playlistId");

        // Like download, the call is not resolved here; results arrive as "progress"
        // notifications.
        RecordRequest event = new RecordRequest(taskId, channelId, cmd, outputFileName, outputMaxTime, name, description, date, channelName, imageUrl, playlistId);

        eventBus.post(event);
    }

    @PluginMethod
    public void startCompatibleVideo(PluginCall call) {
        String url = call.getString("url");
        // The pipe is stored in PlayerManager before any check, so stopCompatibleVideo can find it
        // later.
        FifoPipe fifoPipe = new FifoPipe(getContext(), url);
        PlayerManager.getInstance().setFifoPipe(fifoPipe);
        CompatibleVideoThread compatibleVideoThread = new CompatibleVideoThread(this, call, fifoPipe);
        // A zero byte limit resolves false at once and no thread is started. The pipe stays
        // registered in PlayerManager.
        if (compatibleVideoThread.getMaxBytes() == 0) {
            JSObject ret = new JSObject();
            ret.put("value", false);
            call.resolve(ret);
            return;
        }
        // The thread receives the call and does the work off the plugin thread, so resolving it is
        // left to the thread.
        new Thread(compatibleVideoThread).start();
    }

    @PluginMethod
    public void stopCompatibleVideo(PluginCall call) throws InterruptedException {
        JSObject ret = new JSObject();

        FifoPipe fifoPipe = PlayerManager.getInstance().getFifoPipe();

        if (fifoPipe != null) {
            // The pipe is marked ready before it is deleted.
            fifoPipe.setReady(true);
            fifoPipe.delete();

            // Only storage pipes that produced a remuxed copy get the file swap.
            if (fifoPipe.isStorage() && fifoPipe.getRemuxedPath() != null) {
                File remuxedFile = new File(fifoPipe.getRemuxedPath());

                if (remuxedFile.exists()) {
                    File playedFile = new File(fifoPipe.getPath());

                    // Retry until the played file can be removed, then put the remuxed file in its place
                    while (playedFile.exists()) {
                        if (playedFile.delete()) break;

                        Thread.sleep(1000);
                    }

                    // The rename result is not checked, yet the completion message is logged
                    // either way.
                    remuxedFile.renameTo(playedFile);

                    Logger.info("RecordingManagerPlugin", fifoPipe.getPath() + " - Replacing remuxing file with the original file is completed");
                }
            }
        }

        // Resolves true even when no pipe was active.
        ret.put("value", true);
        call.resolve(ret);
    }
}
