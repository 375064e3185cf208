/*
 * Pairs a list of stream elements with the AppsOption it was loaded for; the list reference is
 * stored as passed, so later changes the poster makes to it show through.
 */
package com.jalveza.android.events;

import com.jalveza.android.models.StoreElement;
import com.jalveza.android.models.cloud.AppsOption;

import java.util.List;

/**
 * One page of store streams.
 */
public class LoadedStoreStreamsEvent {

    private AppsOption option;
    private List<StoreElement> streams;

    public LoadedStoreStreamsEvent(AppsOption option, List<StoreElement> streams) {
        this.option = option;
        this.streams = streams;
    }

    public AppsOption getOption() {
        return option;
    }

    public List<StoreElement> getStreams() {
        return streams;
    }
}
