/*
 * Stand-in for the PRDownloader library (com.downloader), written for this project: the requests
 * that are queued or running, and the threads that run them.
 */
package com.downloader.request;

import com.downloader.Status;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownloadRequestQueue {

    private static final int THREAD_COUNT = 3;
    private static DownloadRequestQueue instance;

    private final List<DownloadRequest> requests = new ArrayList<>();
    private final ExecutorService executor = Executors.newFixedThreadPool(THREAD_COUNT, runnable -> {
        Thread thread = new Thread(runnable, "PRDownloader");
        thread.setDaemon(true);
        return thread;
    });

    public static synchronized DownloadRequestQueue getInstance() {
        if (instance == null) {
            instance = new DownloadRequestQueue();
        }
        return instance;
    }

    synchronized void add(DownloadRequest request) {
        requests.add(request);
        executor.execute(request::run);
    }

    synchronized void remove(DownloadRequest request) {
        requests.remove(request);
    }

    public synchronized Status getStatus(int downloadId) {
        for (DownloadRequest request : requests) {
            if (request.getDownloadId() == downloadId) {
                return request.getStatus();
            }
        }
        return Status.UNKNOWN;
    }

    public synchronized void cancelAll() {
        for (DownloadRequest request : new ArrayList<>(requests)) {
            request.cancel();
        }
        requests.clear();
    }
}
