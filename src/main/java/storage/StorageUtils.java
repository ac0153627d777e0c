package storage;

import android.content.Context;
import android.os.Build;

import androidx.core.content.ContextCompat;

import app.data.model.ChannelItem;
import app.data.model.KeyValue;

import com.zalvilin.databasemanager.TVDatabase;

import util.SmbAuthFactory;

import jcifs.CIFSContext;

import jcifs.smb.SmbFile;

import logging.Logger;

import provider.ShareType;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

public class StorageUtils {

    public static boolean isSmbPathWritable(Context context, String destination) {
        // This parse is outside the try, so a value that is not a UUID throws
        // IllegalArgumentException to the caller.
        UUID uuid = UUID.fromString(destination.replace("ns://", ""));
        ChannelItem playlist =  TVDatabase.getDatabase(context).getPlaylistDao().findByUuid(uuid.toString());
        // An unknown UUID or a provider other than SMB is reported as not writable.
        if (playlist != null && playlist.getProvider() == ShareType.SMB) {
            // The SMB credentials come from getLogo and getCmd, and the share root URL comes from
            // getImage, exactly as stored on the playlist.
            CIFSContext smbAuth = SmbAuthFactory.createContext(playlist.getLogo(), playlist.getCmd());
            try {
                SmbFile smbTmpDirectory = new SmbFile(playlist.getImage() + "/tmp", smbAuth);
                smbTmpDirectory.mkdirs();

                // A random name keeps the probe file from colliding with an existing file or with
                // a concurrent probe.
                String p = playlist.getImage() + "/tmp/" + UUID.randomUUID().toString() + ".txt";
                SmbFile fullSmbPath = new SmbFile(playlist.getImage(), smbAuth);
                boolean accessible = fullSmbPath.exists();
                if (accessible) {
                    SmbFile smbTmpFilePath = new SmbFile(p, smbAuth);
                    // Writability is proven only if the file can be created and is then seen to
                    // exist; it is deleted right after.
                    smbTmpFilePath.createNewFile();
                    boolean created = smbTmpFilePath.exists();
                    if (created) {
                        smbTmpFilePath.delete();
                    } else {
                        return false;
                    }
                } else {
                    return false;
                }

                return true;
            } catch (Exception e) {

            }

        }
        return false;
    }

    /**
     * Writability means a random file can be created under destination/tmp; only an IOException
     * counts as failure, and createNewFile's boolean is not checked.
     */
    public static boolean isLocalPathWritable(String destination) {
        // Null here means the tmp folder neither existed nor could be created.
        String tmpDirectory = StorageUtils.ensureDirectory(destination + "/tmp");
        if (tmpDirectory != null) {
            String p = tmpDirectory + "/" + UUID.randomUUID().toString();
            File fullFilePath = new File(p);
            try {
                fullFilePath.createNewFile();
                fullFilePath.delete();
            } catch (IOException e) {
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Swaps Downloads/Movies/tmp under the storage root for an empty folder.
     */
    public static void clearMoviesTmp(Context context) {
        String startingDirectory = StorageUtils.findStoragePath(context);
        String storagePathMovies = startingDirectory + "/Downloads/Movies/tmp";
        StorageUtils.moveAndRecreate(storagePathMovies);
    }

    /**
     * Swaps Recordings/tmp under the storage root for an empty folder.
     */
    public static void clearRecordingsTmp(Context mContext) {
        String startingDirectory = StorageUtils.findStoragePath(mContext);
        String storagePathRecordings = startingDirectory + "/Recordings/tmp";
        StorageUtils.moveAndRecreate(storagePathRecordings);
    }

    /**
     * Swaps Downloads/TVShows/tmp under the storage root for an empty folder.
     */
    public static void clearTvShowsTmp(Context context) {
        String startingDirectory = StorageUtils.findStoragePath(context);
        String storagePathTvShows = startingDirectory + "/Downloads/TVShows/tmp";
        StorageUtils.moveAndRecreate(storagePathTvShows);
    }

    /**
     * Removes the directory tree with the shell rather than walking it in Java; a missing path or
     * a plain file is left alone.
     */
    public static int deleteDirectory(String directoryPath) throws IOException, InterruptedException {
        Path directory = Paths.get(directoryPath);
        AtomicInteger fileCount = new AtomicInteger();

        if (Files.exists(directory) && Files.isDirectory(directory)) {
            Runtime rt = Runtime.getRuntime();
            // the path is passed as a positional argument so the shell does not interpret it
            String[] command = {"/bin/sh", "-c", "rm -rf \"$1\"", "sh", directory.toString()};
            Process proc = rt.exec(command);
            // Blocks until rm finishes, so the caller may treat the tree as gone afterwards.
            proc.waitFor();

        }

        return fileCount.get();
    }

    /**
     * Returns true only if the folder existed, was renamed aside and a new empty folder was made
     * at the same path; the slow recursive delete happens later.
     */
    public static boolean moveAndRecreate(String directoryPath) {
        boolean result = false;
        try {
            // For example "/s/Recordings/tmp" moves to "/s/Recordings/tmp_soft_" plus a random
            // UUID, so the original path is free at once.
            String tmpPath = directoryPath + "_soft_" + UUID.randomUUID().toString();
            File originalPath = new File(directoryPath);
            if (originalPath.exists()) {
                File tmpFile = new File(tmpPath);

                boolean movingResult = originalPath.renameTo(tmpFile);


                if (movingResult) {
                    File originalPathNew = new File(directoryPath);
                    // mkdir (not mkdirs) suffices because the parent still exists after the
                    // rename.
                    if (!originalPathNew.exists()) {
                        boolean mkdirResult = originalPathNew.mkdir();

                        if (mkdirResult) {
                            result = true;

                        }
                    }

                }
            }

            // clean asynchronously
            Thread cleanThread = new Thread(() -> {
                // Runs even when nothing was renamed; deleteDirectory then finds no folder at
                // tmpPath and does nothing.
                cleanInBackground(tmpPath, directoryPath);
            });
            cleanThread.start();
        } catch (Exception e) {
        }
        return result;
    }


    /*
     *      returns the first writable storage path: the configured one, the fallback one,
     *      then the primary emulated storage
     */
    public static String findStoragePath(Context context) {
        TVDatabase database = TVDatabase.getDatabase(context);
        // Both keys are read through the watch history DAO, which returns KeyValue entries.
        KeyValue recordingStoragePath = database.getWatchHistoryDao().findByKey("RECORDING_STORAGE_PATH");
        KeyValue fallbackRecordingStoragePath = database.getWatchHistoryDao().findByKey("FALLBACK_RECORDING_STORAGE_PATH");


        if (recordingStoragePath != null) {
            if (recordingStoragePath.getValue().startsWith("/")) {
                if (isLocalPathWritable(recordingStoragePath.getValue())) {
                    return recordingStoragePath.getValue();
                }
            } else if (recordingStoragePath.getValue().startsWith("ns://")) {
                if (isSmbPathWritable(context, recordingStoragePath.getValue())) {
                    return recordingStoragePath.getValue();
                }
            }
        }

        if (fallbackRecordingStoragePath != null) {
            if (fallbackRecordingStoragePath.getValue().startsWith("/")) {
                if (isLocalPathWritable(fallbackRecordingStoragePath.getValue())) {
                    return fallbackRecordingStoragePath.getValue();
                }
            } else if (fallbackRecordingStoragePath.getValue().startsWith("ns://")) {
                if (isSmbPathWritable(context, fallbackRecordingStoragePath.getValue())) {
                    return fallbackRecordingStoragePath.getValue();
                }
            }
        }

        // Takes the first app-specific external files folder on the primary emulated volume; other
        // volumes are ignored.
        File dir = Arrays.stream(ContextCompat.getExternalFilesDirs(context, null)).filter(StorageUtils::isEmulatedStorage).findFirst().orElse(null);
        if (dir != null) {
            String originalStoragePath = dir.getAbsolutePath();
            String path;
            // Above Android Q the app-specific segment is swapped for "Documents/" and a fixed
            // folder name is appended, putting the root in shared Documents.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                path = originalStoragePath.replace("Android/data/com.tv.player/files", "Documents/");
                path += "MyNorsaFen";
            } else {
                path = originalStoragePath;
            }
            // Even the last fallback must pass the local probe; otherwise no storage root is
            // returned.
            if (!isLocalPathWritable(path)) {
                return null;
            }
            return path;
        }
        return null;
    }

    /**
     * Any failure is ignored; the debug log line appears only when deletion returned normally.
     */
    private static void cleanInBackground(String tmpPath, String directoryPath) {
        try {
            deleteDirectory(tmpPath);
            Logger.debug("Utils", directoryPath + " folder is cleaned");
        } catch (Exception e) {
        }
    }


    /**
     * Returns the absolute path if the path already exists or mkdirs succeeds, and null otherwise.
     */
    public static String ensureDirectory(String directoryPath) {
        File file = new File(directoryPath);
        if (!file.exists()) {
            boolean mkdirs = file.mkdirs();
            if (!mkdirs) {
                file = null;
            }
        }
        // An existing regular file also passes, because only existence is checked.
        return file == null ? null : file.getAbsolutePath();
    }

    /**
     * Matches by prefix, so any folder under "/storage/emulated/0" counts.
     */
    private static boolean isEmulatedStorage(File file) {
        // A volume that is not available right now has a null entry.
        return file != null && file.getAbsolutePath().startsWith("/storage/emulated/0");
    }

    /**
     * Deletes the FIFOs the players left in the app's files folder (named <uuid>.fifo) and
     * returns that folder.
     */
    public static String getFifoPath(Context context) {
        File dir = context.getFilesDir();
        // Matching uses the ".fifo" suffix alone.
        File[] fifos = dir.listFiles((d, name) -> name.endsWith(".fifo"));
        for (File fifo : fifos) {
            fifo.delete();
        }
        return dir.getAbsolutePath();
    }
}
