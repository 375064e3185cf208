/*
 * A settings row with a switch that turns system notification forwarding on or off. Construction
 * inflates the layout and shows the value stored through SharedPreferencesHelper. Each toggle
 * first checks the watch link. If the link is up, the new value is stored and NLService is started
 * or stopped to match. If listener access is still missing after that, the stored value and the
 * switch are both set back to off. Every accepted change posts a SystemNotificationsEnabledEvent
 * on the application bus.
 */
package com.jalveza.android.ui.tabmenufragments.settings.models;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.jalveza.android.R;
import com.jalveza.android.VectorApplication;
import com.jalveza.android.events.SystemNotificationsEnabledEvent;
import com.jalveza.android.service.nls.NLService;
import com.jalveza.android.utils.Helpers;
import com.jalveza.android.utils.SharedPreferencesHelper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SystemNotificationEnablerView extends RelativeLayout {

    /**
     * Request code passed to startActivityForResult when the listener settings screen is opened,
     * so the host activity can match the result.
     */
    public static final int NOTIFICATION_RESULT_CODE = 1234;

    /**
     * Static and shared by every instance; each constructor overwrites it with the enable_notifs
     * string of the context it receives.
     */
    public static String TITLE;

    private static final Logger log = LoggerFactory.getLogger(SystemNotificationEnablerView.class);

    private Context mContext;

    private RelativeLayout mLayout;

    private Switch mSwitch;
    private TextView mTitle;

    public SystemNotificationEnablerView(Context context) {
        super(context);
        // TITLE is set before init because init copies it into the title view.
        TITLE = context.getString(R.string.enable_notifs);
        init(context);
    }

    public SystemNotificationEnablerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TITLE = context.getString(R.string.enable_notifs);
        init(context);
    }

    private void init(Context context) {
        mContext = context;

        String infService = Context.LAYOUT_INFLATER_SERVICE;
        LayoutInflater li = (LayoutInflater) context.getSystemService(infService);
        // The layout is attached to this view, so the findViewById calls below look inside the
        // inflated row.
        li.inflate(R.layout.item_system_notification_enabler, this, true);

        mLayout = (RelativeLayout) findViewById(R.id.systemNotificationEnablerLayout);
        mSwitch = (Switch) findViewById(R.id.systemNotificationEnablerSwitch);
        mTitle = (TextView) findViewById(R.id.systemNotificationEnablerTitle);

        mTitle.setText(TITLE);
        mTitle.setTextColor(getResources().getColor(R.color.vector_metal_grey));

        // The switch starts from the stored preference. The listener is attached only afterwards,
        // so this first setChecked stores nothing and starts no service.
        mSwitch.setChecked(SharedPreferencesHelper.getSystemNotification(mContext));

        mSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // When the watch is not connected, nothing is stored and no service is touched;
                // only the switch is changed.
                if (Helpers.checkWatchConnectionWithAlert(mContext)) {
                    mSwitch.setChecked(isChecked);
                    log.debug("Preferences - App enabler - " + isChecked);

                    SharedPreferencesHelper.setSystemNotification(isChecked, mContext);
                    // Must follow the write above, because onSharedPreferenceChanged reads the
                    // value back from the preferences file rather than taking isChecked.
                    onSharedPreferenceChanged("system_not");

                    // The permission check runs again after the settings screen has been
                    // requested. With access still missing, the stored value goes back to false.
                    // Setting the switch to false is a real state change, so CompoundButton calls
                    // this listener again with false.
                    if(isChecked && !Helpers.isNotificationListenerPermissionsEnabled(mContext)) {
                        SharedPreferencesHelper.setSystemNotification(false, mContext);
                        mSwitch.setChecked(false);
                    }
                    VectorApplication.getEventBus().post(new SystemNotificationsEnabledEvent());
                } else {
                    // Puts the switch back to the state it had before the user touched it.
                    mSwitch.setChecked(!isChecked);
                }
            }
        });

    }

    /**
     * Only the "system_not" key is handled; any other key does nothing. A missing value reads as
     * false, which stops the service.
     */
    private void onSharedPreferenceChanged(String key) {
        SharedPreferences sharedPreferences = SharedPreferencesHelper.getSharedPreferencesFile(mContext);
        if(key.equals("system_not")){
            Boolean notificationsEnabled = sharedPreferences.getBoolean(key, false);

            // Built on the application context so that starting or stopping the service does not
            // depend on this view's context.
            Intent pushIntent = new Intent(mContext.getApplicationContext(), NLService.class);
            if(notificationsEnabled){
                    if (!Helpers.isNotificationListenerPermissionsEnabled(mContext)) {
                        // The cast requires this view's context to be an Activity whenever
                        // listener access is missing; any other context throws ClassCastException
                        // here.
                        Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
                        ((Activity) mContext).startActivityForResult(intent, NOTIFICATION_RESULT_CODE);
                    }


                log.debug("The key " + key + " with new value " + notificationsEnabled);
                // Runs whenever the value is true, whether or not the settings screen was just
                // opened.
                mContext.getApplicationContext().startService(pushIntent);
            }
            else{
                mContext.getApplicationContext().stopService(pushIntent);
            }
        }
    }

    public boolean isChecked() {
        return mSwitch.isChecked();
    }

    /**
     * Re-reads the stored preference. Because the listener is attached, a changed value runs the
     * full toggle path above.
     */
    public void updateIsChecked() {
        mSwitch.setChecked(SharedPreferencesHelper.getSystemNotification(mContext));
    }
}
