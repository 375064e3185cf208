/*
 * Toggle row for one app's notifications. bind shows the app name in upper case and sets the
 * switch from SharedPreferencesHelper.getSupportedAppNotification. When the user flips the switch
 * and the watch connection check passes, the listener adds or removes the package name in the list
 * stored under "app_not_all" in the application preference store. It then writes the per-app flag
 * and calls Helpers.triggerUserSettingsSyncToCloud. If the check fails, the switch is flipped
 * back. bind can be repeated on the same view because it clears the old listener first.
 */
package com.jalveza.android.ui.tabmenufragments.settings.models;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.jalveza.android.R;
import com.jalveza.android.VectorApplication;
import com.jalveza.android.models.AppInfoModel;
import com.jalveza.android.utils.Helpers;
import com.jalveza.android.utils.SharedPreferencesHelper;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SettingsSimpleAppElementView extends RelativeLayout{

    private TextView mLabel;

    private Switch mSwitch;

    private AppInfoModel mAppInfo;

    private Context mContext;

    /**
     * Log lines from this class carry SettingsSimpleAppElementView's name.
     */
    private Logger log = LoggerFactory.getLogger(SettingsSimpleAppElementView.class);

    public SettingsSimpleAppElementView(Context context) {
        super(context);

        init(context);
    }

    public SettingsSimpleAppElementView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    /**
     * Caches the label and switch once; bind may later run many times against them.
     */
    private void init(Context context) {
        mContext = context;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.item_settings_simple_toggle_element, this, true);

        mLabel = (TextView) findViewById(R.id.settingsSimpleToggleLabel);
        mSwitch = (Switch) findViewById(R.id.settingsSimpleToggleSwitch);
    }

    public void bind(final AppInfoModel appInfo) {
        this.mAppInfo = appInfo;
        // toUpperCase without a locale argument uses the default locale, so the casing can differ
        // with the device language.
        this.mLabel.setText(appInfo.appName.toUpperCase());
        this.mLabel.setTextColor(getResources().getColor(R.color.vector_metal_grey));
        // Clearing the listener first stops the setChecked below from running the previous
        // binding's listener and writing that state for a different app.
        this.mSwitch.setOnCheckedChangeListener(null);
        this.mSwitch.setChecked(SharedPreferencesHelper.getSupportedAppNotification(appInfo.packetName, mContext));
        mSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean b) {

                if(Helpers.checkWatchConnectionWithAlert(mContext)) {
                    log.debug("Preferences - Supported app enabler - " + b);
                    // Read as a raw List of package names; the null case is handled below.
                    List<String> listPrefApp = VectorApplication.getPrefInstance().getObject("app_not_all", List.class);
                    if (listPrefApp != null) {
                        if (b) {
                            // Enabling an app that is already listed leaves the list unchanged, so
                            // no duplicates are added.
                            if (!listPrefApp.contains(mAppInfo.packetName)) {
                                listPrefApp.add(mAppInfo.packetName);
                            }
                        } else {
                            // Scans the list by index and removes the entries that equal this
                            // app's package name.
                            for (int i = 0; i < listPrefApp.size(); i++) {
                                if (listPrefApp.get(i).equals(mAppInfo.packetName)) {
                                    listPrefApp.remove(i);
                                }
                            }
                        }
                    } else {
                        // With no stored list, disabling has nothing to remove, so the list stays
                        // null and nothing is written under the key.
                        if (b) {
                            listPrefApp = new ArrayList<>();
                            listPrefApp.add(appInfo.packetName);
                        }
                    }
                    if (listPrefApp != null) {
                        VectorApplication.getPrefInstance().putObject("app_not_all", listPrefApp);
                    }

                    // The per-app flag is written whether or not the list changed; only after that
                    // is the cloud sync requested.
                    SharedPreferencesHelper.setSupportedAppNotification(mAppInfo.packetName, b, mContext);
                    Helpers.triggerUserSettingsSyncToCloud(mContext);
                }
                else {
                    // Without a connection, the switch is reverted, and the list and the flag stay
                    // as they were.
                    mSwitch.setChecked(!b);
                }
            }
        });
    }

}
