/*
 * Creates and removes a named pipe in the app's files directory and carries the paths, source and
 * flags of one stream passed through it. The pipe gets a random UUID name and is made by running
 * mkfifo through sh. delete removes the pipe together with the directory set by setDirectory. The
 * other members only store values that callers set and read.
 */
package app.recording;

import android.content.Context;

import logging.Logger;

import java.io.File;
import java.io.OutputStream;
import java.util.UUID;

public class FifoPipe {
    private String name;
    private String path;            //path is the original path definition of the stream.
    private String fifoPath;        //the path to the fifo. this is in the context.filesPath.
    private String directory;
    private boolean ready;
    private boolean storage;
    private boolean started;
    private String source;
    private String remuxedPath;
    private File file;
    private OutputStream output;
    /**
     * A field initializer runs before the constructor body, so the UUID is ready when fifoPath is
     * built from it.
     */
    private UUID uuid = UUID.randomUUID();

    public FifoPipe(Context context, String path) {
        this.path = path;
        this.storage = false;
        // This is set only for paths under /storage.
        if(path.startsWith("/storage")){
            this.storage = true;
        }
        this.started = false;
        this.ready = false;
        this.remuxedPath = null;
        // Builds a path such as <files dir>/<uuid>.fifo, so each instance has its own pipe file.
        this.fifoPath = context.getFilesDir().toString() + "/" + uuid.toString() + ".fifo";
    }

    /**
     * Deletes the pipe file first, then the directory, and a failure of one does not stop the
     * other. rm runs as a separate process that is not waited for, so the directory may still
     * exist when delete returns.
     */
    public void delete() {
        File file = new File(this.fifoPath);
        if(file.exists()) {
            if(file.delete())
                Logger.debug("CompatibleVideo", this.fifoPath + " is deleted.");
        }
        try {
            // passed as a separate argument so the path is never split or interpreted by a shell
            Runtime.getRuntime().exec(new String[] {"rm", "-r", this.directory });
            Logger.debug("CompatibleVideo", this.directory + " is deleted.");
        } catch(Exception e) {
        }
    }

    /**
     * Returns true when the pipe file exists afterwards, and an existing file is reused without
     * running mkfifo. waitFor blocks until mkfifo exits, but its exit status is not read, so the
     * result rests only on the file check. An exception while running the command gives false.
     */
    public boolean create() {
        File file = new File(this.fifoPath);
        if(!file.exists()) {
            try {
                String cmd = "mkfifo " + this.fifoPath;
                String cmds[] = {"sh", "-c", cmd};
                Process p = Runtime.getRuntime().exec(cmds);
                p.waitFor();
                Logger.debug("CompatibleVideo", "Play Compatible - FIFO is created");
            } catch(Exception e) {
                return false;
            }
        }
        return file.exists();
    }

    public String getName() {
        return this.name;
    }

    public String getFifoPath() {
        return this.fifoPath;
    }

    public String getSource() {
        return this.source;
    }

    public File getFile() {
        return this.file;
    }

    public OutputStream getOutput() {
        return this.output;
    }

    public String getDirectory() {
        return this.directory;
    }

    public String getPath() {
        return this.path;
    }

    public String getRemuxedPath() {
        return this.remuxedPath;
    }

    public boolean isReady() {
        return this.ready;
    }

    public boolean isStorage() {
        return this.storage;
    }

    public boolean isStarted() {
        return this.started;
    }

    public void setName(String value) {
        this.name = value;
    }

    public void setReady(boolean value) {
        this.ready = value;
    }

    public void setSource(String value) {
        this.source = value;
    }

    public void setRemuxedPath(String value) {
        this.remuxedPath = value;
    }

    public void setFile(File value) {
        this.file = value;
    }

    public void setOutput(OutputStream value) {
        this.output = value;
    }

    public void setDirectory(String value) {
        this.directory = value;
    }

    public void setStarted(boolean value) {
        this.started = value;
    }
}
