/*
 * Downloads a package from a caller-given URL into an Updates folder under the app's external
 * files directory, then opens the system installer on it. update resolves the call once: with
 * value false on an unsuccessful HTTP status or a failed transfer, and with true once the file is
 * written. While the file is copied, listeners get "progress" events. The target folder is built
 * by getStorageDir and getPath before the OkHttp request is queued.
 */
package com.zalvilin.updatemanager;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import com.getcapacitor.annotation.CapacitorPlugin;

@CapacitorPlugin(name = "UpdateManager")
public class UpdateManagerPlugin extends Plugin {
    /**
     * A single client is kept per plugin instance and reused by every update call.
     */
    private final OkHttpClient httpClient = new OkHttpClient();

    /**
     * Creates the directory and its parents when absent. Returns null if mkdirs fails, otherwise
     * the absolute path.
     */
    public String getPath(String s) {
        File f = new File(s);
        if (!f.exists())
            f = (f.mkdirs() ? f : null);
        return (f == null) ? null : f.getAbsolutePath();

    }

    /**
     * Takes the first non-null external files directory, since entries can be null when a volume
     * is unavailable, and appends a subfolder on API 30 and above. Returns "" when none is usable,
     * so "/Updates" would then be used as the folder.
     */
    public String getStorageDir() {
        String path = "";
        for(File file : ContextCompat.getExternalFilesDirs(getActivity().getApplicationContext(), null)) {
            if (file != null) {
                path = (Build.VERSION.SDK_INT <= 29)
                        ? file.getAbsolutePath()
                        : file.getAbsolutePath() + "/NorsaFenPlayer";
                break;
            }
        }

        return path;
    }

    @PluginMethod
    public void update(PluginCall call) {
        JSObject result = new JSObject();
        String updateURL = call.getString("url");
        String updatesDir = getPath(getStorageDir() + "/Updates");

        Request request = new Request.Builder().url(updateURL).build();
        // enqueue runs these callbacks on an OkHttp worker thread, so the copy loop and file
        // writes stay off the caller's thread.
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onResponse(Call httpCall, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    // an error page is no update package
                    response.close();
                    result.put("value", false);
                    call.resolve(result);
                    return;
                }
                JSObject progressResult = new JSObject();
                File file = new File(updatesDir + "/update.apk");
                if (file.exists()) {
                    file.delete();
                }

                ResponseBody body = response.body();
                // This is -1 when the server gives no length, and progress below divides by it.
                long contentBytesLength = body.contentLength();
                BufferedInputStream inputStream = new BufferedInputStream(body.byteStream());
                OutputStream ouputStream = new FileOutputStream(file);

                byte[] fileDownloaded = new byte[1024];
                long totalDownloaded = 0;
                int count;
                int speed = 0;
                try {
                    while ((count = inputStream.read(fileDownloaded)) != -1) {
                        totalDownloaded += count;
                        ouputStream.write(fileDownloaded, 0, count);

                        // The first event fires on the 101st read and later ones every 100 reads,
                        // each read being at most 1024 bytes. For example, after 101 full reads of
                        // a 10,000,000-byte file the value is 103,424 / 10,000,000 ≈ 0.0103.
                        if (speed >= 100) {
                            progressResult.put("value", (double) totalDownloaded / (double) contentBytesLength);
                            notifyListeners("progress", progressResult);
                            speed = 0;
                        }

                        speed++;
                    }
                } catch (IOException e) {
                    // OkHttp only logs what onResponse throws: answer as a failed download
                    ouputStream.close();
                    response.close();
                    // Passing this to onFailure resolves the call with false, so the JS side still
                    // gets an answer.
                    onFailure(httpCall, e);
                    return;
                }

                ouputStream.flush();
                ouputStream.close();
                inputStream.close();

                // The call is resolved before the installer opens, so true reports the download
                // and not the install.
                result.put("value", true);
                call.resolve(result);

                File f = new File(updatesDir + "/update.apk");
                // The authority must match a FileProvider declared by the app, with this folder
                // among its paths.
                Uri contentUri = FileProvider.getUriForFile(getContext(), "com.tv.player.fileprovider", f);
                Intent installIntent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
                installIntent.setData(contentUri);
                // This gives the installer temporary read access to the content URI.
                installIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                getContext().startActivity(installIntent);

                body.close();
                response.close();
            }

            @Override
            public void onFailure(Call httpCall, IOException e) {
                result.put("value", false);
                call.resolve(result);
            }
        });
    }
}
