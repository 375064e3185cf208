/*
 * Lets a tap anywhere on an existing layout toggle the given checkbox view, store the new state as
 * the app-notification preference, and announce it on the application event bus as a
 * supported-apps-list visibility change. On construction the checkbox is first synced from the
 * stored preference and the same event is posted once, so listeners learn the current state before
 * any tap.
 */
package com.jalveza.android.ui.view;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.jalveza.android.VectorApplication;
import com.jalveza.android.events.SupportedAppsListVisibilityChangeEvent;
import com.jalveza.android.utils.SharedPreferencesHelper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AppsEnablerView extends RelativeLayout {

    public static final int NOTIFICATION_RESULT_CODE = 1234424;

    private Context mContext;

    private RelativeLayout mLayout;
    private VectorCheckboxView mCheckBox;

    private static final Logger log = LoggerFactory.getLogger(AppsEnablerView.class);

    public AppsEnablerView(RelativeLayout layout, VectorCheckboxView checkbox, Context context) {
        super(context);

        this.mContext = context;
        this.mLayout = layout;
        this.mCheckBox = checkbox;

        // This must run before the post below, because the event carries whatever the checkbox now
        // reports.
        mCheckBox.setChecked(SharedPreferencesHelper.getAppNotification(mContext));
        VectorApplication.getEventBus().post(new SupportedAppsListVisibilityChangeEvent(mCheckBox.isChecked()));

        this.mLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mCheckBox.isChecked()) {
                    mCheckBox.setChecked(false);
                } else {
                    mCheckBox.setChecked(true);
                }

                log.debug("Preferences - App enabler - " + mCheckBox.isChecked());

                // The preference is saved before the event is posted, so a listener that reads the
                // preference sees the new value.
                SharedPreferencesHelper.setAppNotification(mCheckBox.isChecked(), mContext);
                VectorApplication.getEventBus().post(new SupportedAppsListVisibilityChangeEvent(mCheckBox.isChecked()));
            }
        });
    }
}
