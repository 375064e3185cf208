/*
 * Passes its app summary unchanged to AppEvent and adds nothing else.
 */
package com.jalveza.android.events;

import com.jalveza.android.models.CloudElementSummary;

public class AppAuthExpiredEvent extends AppEvent{

    public AppAuthExpiredEvent(CloudElementSummary app) {
        super(app);
    }
}
