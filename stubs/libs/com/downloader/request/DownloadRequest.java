/*
 * Stand-in for the PRDownloader library (com.downloader), written for this project: one download.
 * It fetches the URL with HttpURLConnection on a background thread into dirPath/fileName (through
 * a ".temp" file renamed at the end) and reports progress and the outcome on the main thread.
 */
package com.downloader.request;

import android.os.Handler;
import android.os.Looper;

import com.downloader.Error;
import com.downloader.OnDownloadListener;
import com.downloader.OnProgressListener;
import com.downloader.Progress;
import com.downloader.Status;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadRequest {

    private static final int TIMEOUT_MILLIS = 20000;
    private static final int BUFFER_SIZE = 8192;

    private final String url;
    private final String dirPath;
    private final String fileName;
    private volatile int downloadId;
    private volatile Status status = Status.UNKNOWN;
    private volatile HttpURLConnection connection;
    private OnProgressListener onProgressListener;
    private OnDownloadListener onDownloadListener;

    DownloadRequest(DownloadRequestBuilder builder) {
        url = builder.url;
        dirPath = builder.dirPath;
        fileName = builder.fileName;
        downloadId = (url + File.separator + dirPath + File.separator + fileName).hashCode();
    }

    public DownloadRequest setOnProgressListener(OnProgressListener onProgressListener) {
        this.onProgressListener = onProgressListener;
        return this;
    }

    /**
     * Queues the download and returns its id.
     */
    public int start(OnDownloadListener onDownloadListener) {
        this.onDownloadListener = onDownloadListener;
        status = Status.QUEUED;
        DownloadRequestQueue.getInstance().add(this);
        return downloadId;
    }

    public void setDownloadId(int downloadId) {
        this.downloadId = downloadId;
    }

    public int getDownloadId() {
        return downloadId;
    }

    public Status getStatus() {
        return status;
    }

    void cancel() {
        status = Status.CANCELLED;
        HttpURLConnection current = connection;
        if (current != null) {
            current.disconnect();
        }
    }

    void run() {
        if (status == Status.CANCELLED) {
            return;
        }
        status = Status.RUNNING;
        File target = new File(dirPath, fileName);
        File temp = new File(dirPath, fileName + ".temp");
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            int responseCode = connection.getResponseCode();
            if (responseCode >= HttpURLConnection.HTTP_BAD_REQUEST) {
                finish(Status.FAILED, new Error(false, true));
                return;
            }
            long totalBytes = connection.getContentLengthLong();
            long currentBytes = 0;
            new File(dirPath).mkdirs();
            // This stub opens the temp file from the start on every run, so any earlier partial
            // data is thrown away. The PRDownloader library instead resumes a partly downloaded
            // temp file with an HTTP Range request.
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(temp)) {
                byte[] buffer = new byte[BUFFER_SIZE];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    if (status == Status.CANCELLED) {
                        break;
                    }
                    out.write(buffer, 0, read);
                    currentBytes += read;
                    postProgress(new Progress(currentBytes, totalBytes));
                }
            }
            if (status == Status.CANCELLED) {
                temp.delete();
                finish(Status.CANCELLED, null);
                return;
            }
            if (!temp.renameTo(target) && !(target.delete() && temp.renameTo(target))) {
                throw new IOException("Cannot move " + temp + " to " + target);
            }
            finish(Status.COMPLETED, null);
        } catch (IOException e) {
            temp.delete();
            if (status == Status.CANCELLED) {
                finish(Status.CANCELLED, null);
            } else {
                finish(Status.FAILED, new Error(true, false));
            }
        } finally {
            HttpURLConnection current = connection;
            if (current != null) {
                current.disconnect();
            }
        }
    }

    private void postProgress(Progress progress) {
        final OnProgressListener listener = onProgressListener;
        if (listener != null) {
            getMainHandler().post(() -> listener.onProgress(progress));
        }
    }

    private void finish(Status finalStatus, Error error) {
        status = finalStatus;
        DownloadRequestQueue.getInstance().remove(this);
        final OnDownloadListener listener = onDownloadListener;
        if (listener == null || finalStatus == Status.CANCELLED) {
            return;
        }
        getMainHandler().post(() -> {
            if (error == null) {
                listener.onDownloadComplete();
            } else {
                listener.onError(error);
            }
        });
    }

    private static Handler getMainHandler() {
        return new Handler(Looper.getMainLooper());
    }
}
