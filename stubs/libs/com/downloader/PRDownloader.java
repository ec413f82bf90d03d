/*
 * Stand-in for the PRDownloader library (com.downloader), written for this project: only the
 * members the project calls. Downloads run over HttpURLConnection on background threads.
 */
package com.downloader;

import com.downloader.request.DownloadRequestBuilder;
import com.downloader.request.DownloadRequestQueue;

public final class PRDownloader {

    private PRDownloader() {
    }

    /**
     * Starts describing a download of url into the file dirPath/fileName.
     */
    public static DownloadRequestBuilder download(String url, String dirPath, String fileName) {
        return new DownloadRequestBuilder(url, dirPath, fileName);
    }

    /**
     * Status of the queued or running download with this id; UNKNOWN once it has finished or was
     * never started.
     */
    public static Status getStatus(int downloadId) {
        return DownloadRequestQueue.getInstance().getStatus(downloadId);
    }

    /**
     * Cancels every queued and running download. Cancelled downloads call no listener and leave
     * no file behind.
     */
    public static void cancelAll() {
        DownloadRequestQueue.getInstance().cancelAll();
    }
}
