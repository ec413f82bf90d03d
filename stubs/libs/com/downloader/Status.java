/*
 * Stand-in for the PRDownloader library (com.downloader), written for this project: the state of
 * one download request.
 */
package com.downloader;

public enum Status {
    QUEUED,
    RUNNING,
    COMPLETED,
    CANCELLED,
    FAILED,
    UNKNOWN
}
