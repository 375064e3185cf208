/*
 * Holds a list of Stream objects one level down, under data.streams; both public fields start
 * null.
 */
package com.jalveza.android.models;

import java.util.List;

public class RetrievedStreamsContainer {

    public StreamsList data;

    public RetrievedStreamsContainer() {
    }

    public class StreamsList {

        public List<Stream> streams;

        public StreamsList() {
        }
    }
}
