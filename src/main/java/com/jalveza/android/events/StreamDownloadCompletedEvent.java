package com.jalveza.android.events;

import com.jalveza.android.models.Stream;

/**
 * Posted when a stream has been downloaded from the cloud.
 */
public class StreamDownloadCompletedEvent {

    private Stream stream;

    public StreamDownloadCompletedEvent(Stream stream) {
        this.stream = stream;
    }

    public Stream getStream() {
        return stream;
    }
}
