/*
 * Forwards carousel events from the watch-maker fragment to static CloudAppsManager calls. A
 * selected app becomes the active watch face and a removed app is uninstalled from the watch, each
 * using the context given at construction.
 */
package com.jalveza.android.ui.watchmaker;

import android.content.Context;

import com.jalveza.android.managers.CloudAppsManager;
import com.jalveza.android.models.CloudElementSummary;
import com.jalveza.android.ui.helper.OnWatchMakerFragmentInteractionListener;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WatchMakerInteractionListener implements OnWatchMakerFragmentInteractionListener {

    private static final Logger log = LoggerFactory.getLogger(WatchMakerInteractionListener.class);
    private Context mContext;

    public WatchMakerInteractionListener (Context context) {
        mContext = context;
    }
    @Override
    public void appSelected(CloudElementSummary app, int position) {
        CloudAppsManager.sendActiveWatchFace(app, position, mContext);

    }

    @Override
    public void appRemovedFromCarousel(CloudElementSummary app, int oldPosition) {
        CloudAppsManager.uninstallAppFromWatch(app, oldPosition, mContext);
    }

    /**
     * Uses the context passed in rather than the stored one, and hands the whole reordered list to
     * the manager after a debug log line.
     */
    public void appPositionChangedInCarousel(List<CloudElementSummary> apps, Context context) {
        log.debug("WMListener: Requested app position change in carousel");
        CloudAppsManager.updateAppPosition(apps, context);
    }
}
