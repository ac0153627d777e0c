package utils;

import java.io.File;

/**
 * Sizes of the file system holding a path, in bytes. A folder not made yet (such as the app's
 * Documents folder before the first recording) is measured on its nearest existing parent.
 */
public final class StorageInfo {
    private StorageInfo() {
    }

    private static File volume(String path) {
        File file = new File(path).getAbsoluteFile();
        while (!file.exists() && file.getParentFile() != null) {
            file = file.getParentFile();
        }
        return file;
    }

    public static long getTotalMemory(String path) {
        return volume(path).getTotalSpace();
    }

    public static long getFreeMemory(String path) {
        return volume(path).getUsableSpace();
    }

    public static long getBusyMemory(String path) {
        return getTotalMemory(path) - getFreeMemory(path);
    }
}
