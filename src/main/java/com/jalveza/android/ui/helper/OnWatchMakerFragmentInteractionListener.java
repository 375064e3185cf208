/*
 * Callback through which a watch-maker fragment reports that an app summary was selected or
 * removed from the carousel, along with its position.
 */
package com.jalveza.android.ui.helper;

import com.jalveza.android.models.CloudElementSummary;

public interface OnWatchMakerFragmentInteractionListener {

    public void appSelected(CloudElementSummary appSummary, int appPosition);

    public void appRemovedFromCarousel(CloudElementSummary appSummary, int position);

}
