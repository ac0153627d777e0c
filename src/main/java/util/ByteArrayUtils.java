package util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URL;
import java.security.Key;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;

/**
 * Small byte, text, file and date helpers shared by the recorders, downloaders and timeshift streams. The stack
 * trace helper has more than one name; the other names delegate to the first.
 */
public final class ByteArrayUtils {
    private ByteArrayUtils() {
    }

    // ---- stack traces

    public static String stackTraceToString(Throwable throwable) {
        StringWriter writer = new StringWriter();
        throwable.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }

    public static String getStackTrace(Throwable throwable) {
        return stackTraceToString(throwable);
    }

    public static String stackTraceOf(Throwable throwable) {
        return stackTraceToString(throwable);
    }

    public static String toStackTrace(Throwable throwable) {
        return stackTraceToString(throwable);
    }

    public static String getStackTraceString(Throwable throwable) {
        return stackTraceToString(throwable);
    }

    // ---- folders

    /** Creates the folder if needed; returns its absolute path, or null when it cannot be made. */
    public static String ensureDirectory(String path) {
        File dir = new File(path);
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        return dir.getAbsolutePath();
    }

    // ---- text

    public static boolean isValidUrl(String url) {
        try {
            new URL(url).toURI();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** Key text as served: drops a byte order mark and any whitespace around or inside it. */
    public static String sanitize(String text) {
        return text.replace("\uFEFF", "").replaceAll("\\s", "");
    }

    /** Base64 on one line (for the metadata "image" field). */
    public static String bytesToString(byte[] bytes) {
        return Base64.getEncoder().encodeToString(bytes);
    }

    public static String toBase64(InputStream in) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return bytesToString(out.toByteArray());
        } catch (Exception e) {
            return null;
        }
    }

    public static byte[] hexToBytes(String hex) {
        int length = hex.length();
        byte[] out = new byte[length / 2];
        for (int i = 0; i < length - 1; i += 2) {
            out[i / 2] = (byte) ((Character.digit(hex.charAt(i), 16) << 4) + Character.digit(hex.charAt(i + 1), 16));
        }
        return out;
    }

    // ---- crypto

    /** Decrypts a whole file into another (e.g. an AES-128-CBC HLS segment). */
    public static void decryptFile(String transformation, Key key, AlgorithmParameterSpec iv, File in, File out)
            throws Exception {
        Cipher cipher = Cipher.getInstance(transformation);
        cipher.init(Cipher.DECRYPT_MODE, key, iv);
        try (InputStream input = new FileInputStream(in);
             OutputStream output = new CipherOutputStream(new FileOutputStream(out), cipher)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = input.read(buffer)) != -1) {
                output.write(buffer, 0, n);
            }
        }
    }

    // ---- dates

    /** The same day at 00:00, local time. */
    public static Date toLocalDate(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    // ---- byte arrays

    /** The first n bytes. */
    public static byte[] firstBytes(byte[] bytes, int n) {
        byte[] out = new byte[n];
        System.arraycopy(bytes, 0, out, 0, n);
        return out;
    }

    /** The last n bytes. */
    public static byte[] lastBytes(byte[] bytes, int n) {
        byte[] out = new byte[n];
        System.arraycopy(bytes, bytes.length - n, out, 0, n);
        return out;
    }

    /** Index of the first occurrence of needle in haystack, or -1. */
    public static int indexOf(byte[] haystack, byte[] needle) {
        outer:
        for (int i = 0; i <= haystack.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (haystack[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
