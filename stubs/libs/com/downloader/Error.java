/*
 * Stand-in for the PRDownloader library (com.downloader), written for this project: why a download
 * failed. A server error is an HTTP status of 400 or above; a connection error is a failure to
 * reach the server or to read/write the data.
 */
package com.downloader;

public class Error {

    private final boolean connectionError;
    private final boolean serverError;

    public Error(boolean connectionError, boolean serverError) {
        this.connectionError = connectionError;
        this.serverError = serverError;
    }

    public boolean isConnectionError() {
        return connectionError;
    }

    public boolean isServerError() {
        return serverError;
    }
}
