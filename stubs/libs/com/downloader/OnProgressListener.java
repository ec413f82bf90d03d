/*
 * Stand-in for the PRDownloader library (com.downloader), written for this project. Called on the
 * main thread as data arrives.
 */
package com.downloader;

public interface OnProgressListener {

    void onProgress(Progress progress);
}
