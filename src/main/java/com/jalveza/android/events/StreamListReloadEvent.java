package com.jalveza.android.events;

import com.jalveza.android.models.Stream;

/**
 * Asks the store lists to refresh the given stream.
 */
public class StreamListReloadEvent {

    private Stream stream;

    public StreamListReloadEvent(Stream stream) {
        this.stream = stream;
    }

    public Stream getStream() {
        return stream;
    }
}
