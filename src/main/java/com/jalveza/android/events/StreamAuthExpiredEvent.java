package com.jalveza.android.events;

import com.jalveza.android.models.Stream;

/**
 * Posted when a stream's third-party login has expired.
 */
public class StreamAuthExpiredEvent {

    private Stream stream;

    public StreamAuthExpiredEvent(Stream stream) {
        this.stream = stream;
    }

    public Stream getStream() {
        return stream;
    }
}
