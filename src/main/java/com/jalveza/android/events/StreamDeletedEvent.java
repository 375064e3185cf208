/*
 * Carries the removed stream to subscribers; the constructor sets it and only the getter reads it.
 */
package com.jalveza.android.events;

import com.jalveza.android.models.Stream;

/**
 * Posted when a stream is removed.
 */
public class StreamDeletedEvent {

    private Stream stream;

    public StreamDeletedEvent(Stream stream) {
        this.stream = stream;
    }

    public Stream getStream() {
        return stream;
    }
}
