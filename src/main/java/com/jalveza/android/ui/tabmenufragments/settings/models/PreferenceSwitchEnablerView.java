/*
 * Settings row with a title and a Switch that mirrors one boolean shared preference. init inflates
 * the layout and caches the children; setUpElements then reads the stored value into the switch
 * and installs a listener. That listener writes changes back only when
 * Helpers.checkWatchConnectionWithAlert returns true and otherwise reverts the switch.
 * setOnCheckChangedListener replaces that listener, so calling it after setUpElements stops the
 * preference from being written.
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
import com.jalveza.android.utils.Helpers;
import com.jalveza.android.utils.SharedPreferencesHelper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PreferenceSwitchEnablerView extends RelativeLayout {


    private static final Logger log = LoggerFactory.getLogger(PreferenceSwitchEnablerView.class);

    private RelativeLayout mLayout;

    private TextView mTitle;

    private Switch mSwitch;

    private Context mContext;


    public PreferenceSwitchEnablerView(Context context) {
        super(context);

        init(context);
    }

    public PreferenceSwitchEnablerView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    /**
     * Both constructors share this, so instances built in code and instances inflated from XML get
     * the same children and title color.
     */
    private void init(Context context) {
        mContext = context;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.item_preference_notification_enabler, this, true);

        mLayout = (RelativeLayout) findViewById(R.id.preferenceNotificationEnablerLayout);
        mTitle = (TextView) findViewById(R.id.preferenceNotificationEnablerTitle);
        mSwitch = (Switch) findViewById(R.id.preferenceNotificationEnablerSwitch);

        mTitle.setTextColor(getResources().getColor(R.color.vector_metal_grey));
    }

    public void setUpElements(String title, final String preferenceName, boolean defaultValue) {
        this.mTitle.setText(title);

        boolean currentState = SharedPreferencesHelper.getBooleanPreference(preferenceName, defaultValue, mContext);

        // The switch state is set before the new listener is attached, so this initial value is
        // not written back through it.
        this.mSwitch.setChecked(currentState);

        mSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(Helpers.checkWatchConnectionWithAlert(mContext)) {
                    // The switch already holds b, so this call changes nothing and does not fire
                    // the listener again.
                    mSwitch.setChecked(b);
                    log.debug("Preferences " + mTitle.getText().toString() + ": " + b);
                    SharedPreferencesHelper.setBooleanPreference(preferenceName, b, mContext);
                }
                else {
                    // When the connection check fails, the switch returns to its previous state
                    // and the stored preference is left unchanged.
                    mSwitch.setChecked(!b);
                }
            }
        });
    }

    /**
     * Replaces the listener installed by setUpElements rather than adding a second one.
     */
    public void setOnCheckChangedListener(CompoundButton.OnCheckedChangeListener listener){
        mSwitch.setOnCheckedChangeListener(listener);
    }

    /**
     * If a listener is installed, a real change of state here runs it just as a tap would.
     */
    public void setSwitch(boolean state){
        this.mSwitch.setChecked(state);
    }
}
