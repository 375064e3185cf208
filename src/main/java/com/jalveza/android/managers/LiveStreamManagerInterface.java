/*
 * Contract for adding live streams and rebuilding or removing them per app and watchface pair.
 */
package com.jalveza.android.managers;

import com.jalveza.android.models.LiveStream;

public interface LiveStreamManagerInterface {

    void addLiveStream(LiveStream stream);
    void refreshLiveStreamManager(final int appId, final int watchfaceId);
    void removeLiveStream(final int appId, final int watchfaceId);

}
