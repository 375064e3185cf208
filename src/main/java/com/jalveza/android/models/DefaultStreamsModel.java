/*
 * Response wrapper with a message and a data object that lists default streams, reached through
 * getData().getStreams(). Either level can be null.
 */
package com.jalveza.android.models;

import java.util.List;

public class DefaultStreamsModel {

    public String message;
    public DownloadedDefaultStreamsList data;

    public class DownloadedDefaultStreamsList {
        public List<Stream> streams;

        public List<Stream> getStreams() {
            return streams;
        }
    }

    public DownloadedDefaultStreamsList getData() {
        return data;
    }
}
