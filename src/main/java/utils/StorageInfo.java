package utils;

import java.io.File;

/** Sizes of the file system holding a path, in bytes. */
public final class StorageInfo {
    private StorageInfo() {
    }

    public static long getTotalMemory(String path) {
        return new File(path).getTotalSpace();
    }

    public static long getFreeMemory(String path) {
        return new File(path).getUsableSpace();
    }

    public static long getBusyMemory(String path) {
        return getTotalMemory(path) - getFreeMemory(path);
    }
}
