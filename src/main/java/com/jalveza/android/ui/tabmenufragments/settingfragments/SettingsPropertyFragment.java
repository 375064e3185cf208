/*
 * Base class for settings fragments that edit one property and talk to their host activity only
 * through the Callbacks interface. onAttach requires the activity to implement Callbacks and
 * stores it. onDetach swaps in a no-op implementation, so calls made after detach reach an object
 * that does nothing. The no-op requestOptions calls onOptionsReceived straight back, so a fragment
 * waiting for options still gets its completion call. The isDynamic, asYouType and minChars flags
 * are set from outside and read back through their getters.
 */
package com.jalveza.android.ui.tabmenufragments.settingfragments;

import android.app.Activity;
import android.app.Fragment;

import com.jalveza.android.models.StreamPropertyValueModel;

import java.util.List;

public abstract class SettingsPropertyFragment extends Fragment {

     static final String CONTROLLER_TYPE = "c_type";
     static final String CONTROLLER_ALLOW_CUSTOM_VALUE = "c_allow_custom";


    private boolean isDynamic = false;
    private boolean asYouType = false;
    private int minChars = 0;
    protected Callbacks mCallbacks;

    /**
     * Contract the host activity must implement. requestOptions passes the fragment itself, and
     * the no-op version shows the expected reply: calling fragment.onOptionsReceived() once the
     * options are ready.
     */
    public interface Callbacks {
        void select(String key, String name, String value, String level, StreamPropertyValueModel model);

        void continueOnEmptyOption();

        void requestOptions(String keyName, SettingsPropertyFragment fragment, String query);

        String getHint(String key);

        List<StreamPropertyValueModel> getValues(String staticId);
    }

    public void setIsDynamic(boolean isDynamic) {
        this.isDynamic = isDynamic;
    }

    public void setAsYouType(boolean asYouType) {
        this.asYouType = asYouType;
    }

    public void setMinChars(int minChars) {
        this.minChars = minChars;
    }

    public boolean getIsDynamic() {
        return isDynamic;
    }

    public boolean getAsYouType() {
        return asYouType;
    }

    public int getMinChars() {
        return minChars;
    }

    /**
     * Fallback installed by onDetach. select and continueOnEmptyOption do nothing, and getHint and
     * getValues return null, so any caller reached after detach must handle null.
     */
    private Callbacks sDummyCallbacks = new Callbacks() {
        @Override
        public void select(String key, String name, String value, String level, StreamPropertyValueModel model) {

        }

        @Override
        public void continueOnEmptyOption() {

        }

        @Override
        public void requestOptions(String keyName, SettingsPropertyFragment fragment, String query) {
            // Replies at once, so a fragment waiting on options is not left pending once no host
            // is attached.
            fragment.onOptionsReceived();
        }

        @Override
        public String getHint(String controllerHint) {
            return null;
        }

        @Override
        public List<StreamPropertyValueModel> getValues(String controllerHint) {
            return null;
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Fails at attach time with ClassCastException rather than later, on the first callback.
        if (!(activity instanceof Callbacks)) {
            throw new ClassCastException("Activity must implement fragment's callbacks.");
        }

        mCallbacks = (Callbacks) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // mCallbacks is null until onAttach runs and is the no-op object after onDetach.
        mCallbacks = sDummyCallbacks;
    }

    /**
     * Signals that requested options are available; the no-op callbacks also call it synchronously
     * from requestOptions.
     */
    public abstract void onOptionsReceived();
}
