package device;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Runs one command line through the device's shell ("sh -c") and returns what it printed on its
 * standard output, lines separated by "\n". Never returns null: a command that cannot be started
 * gives "".
 */
public class ShellExecutor {
    private static ShellExecutor instance;

    private ShellExecutor() {
    }

    public static synchronized ShellExecutor get(Context context) {
        if (instance == null) {
            instance = new ShellExecutor();
        }
        return instance;
    }

    public String run(String cmd) {
        try {
            Process p = new ProcessBuilder("sh", "-c", cmd).start();
            p.getOutputStream().close();
            // drain the error output alongside, so a chatty command cannot block on a full pipe
            Thread err = new Thread(() -> {
                try {
                    readAll(p.getErrorStream());
                } catch (java.io.IOException ignored) {
                }
            });
            err.start();
            String out = readAll(p.getInputStream());
            err.join();
            p.waitFor();
            return out;
        } catch (Exception e) {
            return "";
        }
    }

    private static String readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        int n;
        while ((n = in.read(chunk)) != -1) {
            buf.write(chunk, 0, n);
        }
        in.close();
        return buf.toString(StandardCharsets.UTF_8.name());
    }
}
