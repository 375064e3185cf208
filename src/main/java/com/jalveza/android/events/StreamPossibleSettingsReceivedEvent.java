package com.jalveza.android.events;

import com.jalveza.android.models.Stream;

/**
 * A stream's possible settings have arrived, for the stream at streamPosInList placed on the
 * element elemId.
 */
public class StreamPossibleSettingsReceivedEvent {

    private Stream stream;
    private Integer streamPosInList;
    private Integer elemId;

    public StreamPossibleSettingsReceivedEvent(Stream stream, int streamPosInList, int elemId) {
        this.stream = stream;
        this.streamPosInList = streamPosInList;
        this.elemId = elemId;
    }

    public Stream getStream() {
        return stream;
    }

    public Integer getStreamPosInList() {
        return streamPosInList;
    }

    public Integer getElemId() {
        return elemId;
    }
}
