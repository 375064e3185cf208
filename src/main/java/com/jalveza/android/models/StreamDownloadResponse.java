/*
 * Exposes a message and a nested data holder with a Stream through getters only; unfilled fields
 * read as null.
 */
package com.jalveza.android.models;

public class StreamDownloadResponse {

    private String message;
    private DownloadedStreamData data;

    public StreamDownloadResponse() {

    }

    public String getMessage() {
        return message;
    }

    public DownloadedStreamData getData() {
        return data;
    }

    /**
     * An inner class, so each instance belongs to an enclosing StreamDownloadResponse.
     */
    public class DownloadedStreamData {
        private Stream stream;

        public Stream getStream() {
            return stream;
        }
    }
}
