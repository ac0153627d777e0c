/*
 * Downloads a single file over HTTP into the task's output file. The work starts on a background
 * thread and later resumes after failures with a Range header built from the byte count already
 * written. download opens the file for appending and hands it to request, whose callback copies
 * the body, reports progress to DownloadManager at each whole megabyte and posts completion at the
 * end. A failed call, an error status or a broken read each call request again with the same
 * output stream. cancel sets a flag that is checked before each request and between reads.
 */
package app.recording;

import android.content.Context;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import logging.Logger;
import types.DownloadState;
import util.ByteArrayUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class DownloadStream {

    private DownloadTask task;
    private Context context;
    /**
     * Counts the bytes written to the output across all attempts and is the start of the range
     * asked for on a retry.
     */
    private long rangeStart;
    /**
     * Holds the size from the first successful response; 0 means it is not yet known.
     */
    private long contentLength;
    private boolean cancelled;

    public DownloadStream(Context context, DownloadTask task) {
        this.context = context;
        this.task = task;
        this.cancelled = false;
        this.rangeStart = 0;
        this.contentLength = 0;
    }

    private void startAsync() {
        new Thread(() -> { download();}).start();
    }

    private void download() {
        try {
            File output = new File(this.task.getOutputPath());
            // true opens the file in append mode, so bytes already in the file are kept and new
            // ones follow them.
            FileOutputStream writer = new FileOutputStream(output, true);
            request(this.task.getStreamUrl(), writer);
        } catch(FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    public void cancel() {
        this.cancelled = true;
    }

    public void request(String url, OutputStream output) {
        // A cancelled download asks for nothing more, whichever failure brought it back here.
        if(cancelled) {
            try {
                output.close();
            } catch(IOException ignored) {
            }
            return;
        }
        OkHttpClient client = new OkHttpClient();
        Request.Builder request = new Request.Builder()
                .url(url);
        // The first call has rangeStart 0 and sends no Range header; after 3,000,000 bytes a retry
        // asks for bytes=3000000- up to contentLength.
        if(this.rangeStart != 0) {
            request = request.header("Range", "bytes=" + rangeStart + "-" + contentLength);
        }
        // enqueue returns at once, the callbacks run on OkHttp's threads, and each retry enqueues
        // a new call.
        client.newCall(request.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Logger.error("DownloadStream", "Error OKHTTP - " + e.getMessage());
                request(url, output);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if(response.isSuccessful()){
                    // Only the first successful response sets the total and sends the start
                    // report, so a later resumed response keeps the first size.
                    if(contentLength == 0){
                        contentLength = response.body().contentLength();
                        //we now need to notify the download starting.
                        task.setDownloaded(0);
                        task.setTotal(contentLength);
                        DownloadManager.getInstance(context).notifyProgress(task, DownloadState.DOWNLOADING, 0, 0);
                    }
                    BufferedInputStream reader = new BufferedInputStream(response.body().byteStream());
                    try {
                        byte buffer[] = new byte[8192];
                        int bites = 0;
                        //whole megabytes downloaded at the last progress report.
                        long lapsedMbs = 0;
                        //milliseconds where we start recording.
                        long startTime = 0;
                        //this is how many bytes is elapsed.
                        long amount = 0;
                        while((bites = reader.read(buffer)) != -1) {
                            //if the download is cancelled.
                            if(cancelled) {
                                call.cancel();
                                break;
                            }
                            //we now check how many megabytes is passed.
                            if(startTime == 0) startTime = System.currentTimeMillis();
                            rangeStart += bites;
                            amount += bites;
                            output.write(buffer, 0, bites);
                            // rangeStart / (1000 * 1000) is long division, so the value is whole
                            // decimal megabytes: going from 999,000 to 1,007,192 bytes moves it
                            // from 0 to 1 and triggers a report.
                            double lapsed = Math.floor(rangeStart / (1000 * 1000));
                            // lapsedMbs starts at 0 for every response, so the first read of a
                            // retry that begins at 5,300,000 bytes moves it from 0 to 5 and
                            // reports at once.
                            if(lapsed > lapsedMbs) {
                                lapsedMbs = (long)lapsed;
                                //notify the bus.
                                task.setDownloaded(rangeStart);
                                // delta is the milliseconds since the first read of this interval
                                // and amount is its bytes; both restart after the report.
                                DownloadManager.getInstance(context).notifyProgress(task, DownloadState.DOWNLOADING, System.currentTimeMillis() - startTime, amount);
                                startTime = 0;
                                amount = 0;
                            }
                        }
                    } catch(IOException x) {
                        Logger.error("DownloadStream", x.getMessage());
                        Logger.error("DownloadStream", ByteArrayUtils.stackTraceOf(x));
                        Logger.error("DownloadStream", "Stream end prematurely - Will retry at bytes " + rangeStart + " on " + contentLength);
                        // The output stays open, so the retry appends where this read stopped.
                        reader.close();
                        response.close();
                        request(url, output);
                        return;
                    }
                    output.flush();
                    output.close();
                    reader.close();
                    response.close();
                    // A cancelled download stops here: it is not completed.
                    if(cancelled) return;
                    //this is successfull.
                    DownloadManager.getInstance(context).notifyCompleted(task);
                } else {
                    response.close();
                    request(url, output);
                }
            }
        });
    }

    public void start() {
        this.startAsync();
    }
}
