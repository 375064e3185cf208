/*
 * Shows one app as a list row whose notifications can be switched on or off: the constructor
 * inflates item_preference_checkbox and looks up its views, and bind fills in the app's name,
 * version name and icon and syncs the checkbox with the preference stored for the app's
 * packetName. Tapping the row flips the checkbox, saves the new value under the same package and
 * calls setTaskAppearence.
 */
package com.jalveza.android.ui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalveza.android.R;
import com.jalveza.android.models.AppInfoModel;
import com.jalveza.android.ui.adapter.SupportedAppsAdapter;
import com.jalveza.android.utils.SharedPreferencesHelper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SupportedAppView extends RelativeLayout {

    private Context mContext;

    private RelativeLayout mLayout;
    private VectorCheckboxView mCheckBox;

    private TextView mTitle;
    private TextView mSummary;
    private ImageView mIcon;

    private AppInfoModel mAppInfo;

    private SupportedAppsAdapter adapter;

    private Logger log = LoggerFactory.getLogger(SupportedAppView.class);

    public SupportedAppView(Context context, SupportedAppsAdapter adapter) {
        super(context);
        this.mContext = context;

        this.adapter = adapter;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.item_preference_checkbox, this, true);

        this.mLayout = (RelativeLayout) findViewById(R.id.supportedAppLayout);
        this.mCheckBox = (VectorCheckboxView) findViewById(R.id.supportedAppCheckImage);
        this.mTitle = (TextView) findViewById(R.id.supportedAppTitleText);
        this.mSummary = (TextView) findViewById(R.id.supportedAppSummaryText);
        this.mIcon = (ImageView) findViewById(R.id.supportedAppIcon);
    }

    public void bind(AppInfoModel app) {
        this.mAppInfo = app;
        // The row listener is set again on every bind; since it reads mAppInfo when clicked, a tap
        // always updates the app bound most recently.
        this.mLayout.setOnClickListener(null);

        // setChecked only changes the image and fires nothing, so syncing from the preference here
        // cannot write the preference back.
        mCheckBox.setChecked(SharedPreferencesHelper.getSupportedAppNotification(mAppInfo.packetName, mContext));
        mTitle.setText(mAppInfo.appName);
        mSummary.setText(mAppInfo.versionName);
        mIcon.setImageDrawable(mAppInfo.icon);

        setTaskAppearence();

        this.mLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mCheckBox.isChecked()) {
                    mCheckBox.setChecked(false);
                } else {
                    mCheckBox.setChecked(true);
                }

                log.debug("Preferences - Supported app enabler - " + mCheckBox.isChecked());

                // The value is stored per package, so each row toggles only its own app's setting.
                SharedPreferencesHelper.setSupportedAppNotification(mAppInfo.packetName, mCheckBox.isChecked(), mContext);
                setTaskAppearence();
            }
        });
    }

    public void setTaskAppearence() {
    }
}
