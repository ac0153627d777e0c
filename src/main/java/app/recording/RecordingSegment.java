/*
 * Downloads one media segment over HTTP to a local file and, when a hex key is set, decrypts it
 * with AES-CBC from a temporary "_enc" file into the requested path. download reports the outcome
 * through a CompletableFuture completed on an OkHttp callback thread, and moves status from QUEUED
 * through DOWNLOADING to DOWNLOADED or FAILED. Network failures and decryption errors start a
 * fresh download of the same URL and path, whose result becomes this one's. isAvailable sends a
 * separate blocking request to test the URL.
 */
package app.recording;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;

import util.ByteArrayUtils;

import types.SegmentStatus;

import logging.Logger;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class RecordingSegment {
    private double duration;
    private String url;
    private String fileName;
    /**
     * Each segment builds its own OkHttpClient, used by both download and isAvailable.
     */
    private OkHttpClient client;
    private String localPath;
    private SegmentStatus status;
    private RecordingSegment previous;
    private RecordingSegment next;
    /**
     * Turned into bytes only when decrypting; a null keyHex means the body is saved as is and
     * ivHex is not read.
     */
    private String keyHex;
    private String ivHex;
    /**
     * Extra request headers for download only; isAvailable sends none.
     */
    private HashMap<String,String> headers;

    public RecordingSegment(String fileName, String url,double duration,HashMap<String,String> headers,String keyHex,String ivHex, RecordingSegment previous, RecordingSegment next) {
        this.fileName = fileName;
        this.url = url;
        this.duration = duration;
        this.status = SegmentStatus.QUEUED;
        this.previous = previous;
        this.next = next;
        this.keyHex = keyHex;
        this.ivHex = ivHex;
        this.headers = headers;
        this.client = new OkHttpClient();
    }

    /**
     * Records outputPath as localPath before any request is made. The returned future completes
     * true once the file is written, and decrypted when keyed, and false for any status other than
     * 200 or a body that cannot be read or written.
     */
    public CompletableFuture<Boolean> download(String outputPath) {
        this.localPath = outputPath;
        Logger.info("RecordingSegment","Downloading segment "+this.fileName);
        // Set before the request, so a segment being retried shows DOWNLOADING again even after it
        // had reached DOWNLOADED.
        setStatus(SegmentStatus.DOWNLOADING);
        CompletableFuture<Boolean> future = new CompletableFuture<>();
        Request.Builder builder = new Request.Builder().url(url);
        // A null map sends the request with no extra headers.
        if (headers != null){
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                builder.addHeader(entry.getKey(), entry.getValue());
            }
        }
        Request request = builder.build();
        client.newCall(request)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        Logger.error("RecordingSegment","Error Downloading segment "+getFileName()+" - Retrying");
                        // The callback thread blocks in join until the nested download finishes,
                        // and that download's result completes this future.
                        future.complete(retry(outputPath,e));
                    }

                    private Boolean retry(String outputPath,Throwable ex) {
                        CompletableFuture<Boolean> promise = download(outputPath);
                        return promise.join();
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        if (response.code() == 200){
                            // This local shadows the field: the field keeps outputPath, the final
                            // file, while this one names where the raw body is written.
                            String localPath;
                            if (keyHex != null){
                                // For example "seg1.ts" becomes "seg1.ts_enc"; the plain file
                                // appears at outputPath only after decryption.
                                localPath = outputPath + "_enc";
                            }else {
                                localPath = outputPath;
                            }

                            File file = new File(localPath);
                            InputStream inputStream = response.body().byteStream();
                            BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);
                            OutputStream outputStream = new FileOutputStream(file);
                            byte[] buffer = new byte[1024];
                            int bytesRead;
                            try {
                                while ((bytesRead = bufferedInputStream.read(buffer)) != -1) {
                                    outputStream.write(buffer, 0, bytesRead);
                                }
                            } catch (IOException e) {
                                // A body cut short or a failed write leaves the segment FAILED, like
                                // an error status.
                                outputStream.close();
                                response.close();
                                setStatus(SegmentStatus.FAILED);
                                future.complete(false);
                                return;
                            }
                            outputStream.flush();
                            outputStream.close();
                            bufferedInputStream.close();
                            inputStream.close();
                            // Set once the raw bytes are on disk, before decryption; a decryption
                            // failure re-runs download, which sets DOWNLOADING again.
                            setStatus(SegmentStatus.DOWNLOADED);
                            Logger.info("RecordingSegment","Segment downloaded "+fileName);
                            // Decrypt segment
                            if (keyHex != null){
                                Logger.info("RecordingSegment","Decrypting segment "+fileName);
                                // Both hex strings become raw bytes; the key's length decides
                                // which AES key size the cipher uses.
                                SecretKeySpec key = new SecretKeySpec(ByteArrayUtils.hexToBytes(keyHex),"AES");
                                IvParameterSpec iv = new IvParameterSpec(ByteArrayUtils.hexToBytes(ivHex));
                                try {
                                    ByteArrayUtils.decryptFile("AES/CBC/PKCS5Padding",key,iv,file,new File(outputPath));
                                } catch (Exception e) {
                                    Logger.error("RecordingSegment",e.getMessage());
                                    Logger.error("RecordingSegment",ByteArrayUtils.stackTraceOf(e));
                                    // The retry's result is this segment's result.
                                    download(outputPath).thenAccept(future::complete);
                                    response.close();
                                    return;
                                }
                                Logger.info("RecordingSegment","Segment decrypted "+fileName);
                            }
                            // Reached only after a full write and, when keyed, a successful
                            // decryption.
                            future.complete(true);
                        }else{
                            // Any code other than 200, other 2xx codes included, marks the segment
                            // FAILED and is not retried, unlike a network error.
                            setStatus(SegmentStatus.FAILED);
                            future.complete(false);
                        }
                        response.close();
                    }
                });
        return future;
    }

    public double getDuration() {
        return duration;
    }

    public String getLocalPath() {
        return localPath;
    }

    public String getFileName() {
        return fileName;
    }

    public SegmentStatus getStatus() {
        return status;
    }

    /**
     * Blocks the calling thread on a plain GET without the segment's headers; any exception, such
     * as a network error, counts as unavailable.
     */
    public boolean isAvailable() {
        try {
            Request request = new Request.Builder().url(url).build();
            Response response = client.newCall(request).execute();
            // Only the status is wanted: the answer is closed, so its connection is not held.
            response.close();
            // The code is held in the response object, so reading it after close is allowed.
            return response.code() == 200;
        }catch (Exception e){
            return false;
        }
    }

    public void setPrevious(RecordingSegment previous) {
        this.previous = previous;
    }

    public void setStatus(SegmentStatus status) {
        this.status = status;
    }
}
