/*
 * Hosts the activity tab: a sticky-header list backed by ActivityListAdapter, a banner for link,
 * offline and language-upload state, and a button that opens ChartActivity. The fragment and the
 * adapter join the application event bus in onResume and leave it in onPause, so the @Subscribe
 * handlers run only while the fragment is resumed. The contextual action-mode callback and the
 * tab-change handler both return the adapter to EditMode.NONE. When the activity tab is selected,
 * the user may be asked once whether to share data with Google Fit, and the answer is stored in
 * shared preferences.
 */
package com.jalveza.android.ui.tabmenufragments.activity.view;

import android.app.AlertDialog;
import android.app.Fragment;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.lzyzsd.circleprogress.Utils;
import com.software.shell.fab.ActionButton;
import com.squareup.otto.Subscribe;
import com.jalveza.android.R;
import com.jalveza.android.VectorApplication;
import com.jalveza.android.events.ActivityTabSelectedEvent;
import com.jalveza.android.events.BondStateChangedEvent;
import com.jalveza.android.events.LanguageFileProgress;
import com.jalveza.android.events.LinkStateChangedEvent;
import com.jalveza.android.events.TabSelectedEvent;
import com.jalveza.android.events.TriggerBuildFitnessClientEvent;
import com.jalveza.android.ui.chart.view.ChartActivity;
import com.jalveza.android.ui.tabmenufragments.activity.adapter.ActivityListAdapter;
import com.jalveza.android.utils.Helpers;
import com.jalveza.android.utils.SharedPreferencesHelper;
import com.jalveza.android.utils.asyncTasks.SleepScoreAsyncTask;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class ActivityFragment extends Fragment {

    private static final Logger log = LoggerFactory.getLogger(ActivityFragment.class);

    private StickyListHeadersListView mActivityListView;
    private ActivityListAdapter mActivityListAdapter;
    private TextView mLinkStateImage;
    private ActionButton mGraphFAB;
    /**
     * Set to null when the mode ends, both in the callback below and in handleTabSelectedEvent.
     */
    public ActionMode mActionMode;

    /**
     * Handed to ActivityListAdapter in onCreateView, so the adapter's action mode reports back
     * here.
     */
    public ActionMode.Callback mContextModeCallback = new ActionMode.Callback() {

        // Called when the action mode is created; startActionMode() was called
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            return true;
        }

        // Called each time the action mode is shown. Always called after onCreateActionMode, but
        // may be called multiple times if the mode is invalidated.
        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return false; // Return false if nothing is done
        }

        // Called when the user selects a contextual menu item
        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            item.getItemId();

            // Any menu item ends editing: the adapter leaves edit mode, reloads the stored goal
            // values and the mode reference is cleared.
            mActivityListAdapter.changeEditMode(ActivityListAdapter.EditMode.NONE);
            mActivityListAdapter.getAndSetExistingGoalValues();
            mActionMode = null;
            return false;
        }

        // Called when the user exits the action mode
        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Repeats the click reset, so the adapter is back in NONE however the mode ends.
            mActivityListAdapter.changeEditMode(ActivityListAdapter.EditMode.NONE);
            mActivityListAdapter.getAndSetExistingGoalValues();
            mActionMode = null;
        }
    };

    public static ActivityFragment newInstance() {
        final ActivityFragment fragment = new ActivityFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts a SleepScoreAsyncTask once for each creation of the fragment, before any view
        // exists.
        SleepScoreAsyncTask task = new SleepScoreAsyncTask(getActivity());
        task.execute();
    }

    @Override
    public void onStart(){
        super.onStart();
        log.debug("ACTIVITY FRAGMENT - On start.");
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_activity_set, container, false);

        mActivityListView = (StickyListHeadersListView) view.findViewById(R.id.activityListView);
        mLinkStateImage = (TextView) view.findViewById(R.id.link_lost);

        mGraphFAB = (ActionButton) view.findViewById(R.id.fab_graph);

        // The adapter receives the value mActionMode has at this moment and the shared callback.
        mActivityListAdapter = new ActivityListAdapter(getActivity(), mActionMode, mContextModeCallback);
        mActivityListView.setAdapter(mActivityListAdapter);

        // Runs only after mLinkStateImage has been looked up, because it writes to that view.
        setUpLinkLostState();

        mGraphFAB.setType(ActionButton.Type.DEFAULT);
        mGraphFAB.setImageResource(R.drawable.graph_arrow);
        mGraphFAB.setButtonColor(getResources().getColor(R.color.vector_login_background));
        mGraphFAB.setStrokeWidth(0);
        mGraphFAB.setButtonColorPressed(getResources().getColor(R.color.vector_gray));
        mGraphFAB.setShadowYOffset(3.5f);
        mGraphFAB.setShadowXOffset(1.5f);
        mGraphFAB.setShadowColor(getResources().getColor(android.R.color.black));
        // The icon size is given as 15dp and converted to pixels for the current display.
        mGraphFAB.setImageSize(Utils.pxFromDp(getActivity(), 15));

        mGraphFAB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent gotoChartPage = new Intent(getActivity(), ChartActivity.class);
                // Extra read by ChartActivity; this entry point always sets it to true.
                gotoChartPage.putExtra("sensor_delay", true);
                startActivity(gotoChartPage);
            }
        });

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Subscribe
    public void handleTabSelectedEvent(TabSelectedEvent event) {

        // Leave edit mode when another tab than the activity tab is selected
        if (event.getTabIndex() != 2) {

            mActivityListAdapter.changeEditMode(ActivityListAdapter.EditMode.NONE);

            if (mActionMode != null) {
                mActionMode.finish();
                mActionMode = null;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The link state may have changed while paused with no events delivered, so the banner is
        // recomputed here.
        setUpLinkLostState();

        mActivityListAdapter.registerEvent();
        mActivityListAdapter.notifyDataSetChanged();

        // Registered last, after the adapter and banner are ready, because handlers touch both.
        VectorApplication.getEventBus().register(this);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Undoes the registrations in onResume, so no events arrive while paused.
        VectorApplication.getEventBus().unregister(this);
        mActivityListAdapter.unregisterEvent();
    }

    /**
     * Function that listens on bluetooth bond status change.
     * Returns to the main screen when the bond has been removed.
     * @param event Encapsulates data of the change state.
     */
    @Subscribe
    public void handleBondStateChangedEvent(BondStateChangedEvent event) {
        // Only the bond being fully removed navigates away; other bond states are ignored.
        if(event.getBondState() == BluetoothDevice.BOND_NONE) {
            Helpers.goToMain(getActivity());
        }
    }

    @Subscribe
    public void handleActivityTabSelectedEvent(ActivityTabSelectedEvent event) {

        log.debug("ACTIVITY FRAGMENT - visible = " + isVisible() + " added = " + isAdded() + " detached = " + isDetached() + " is removing = " + isRemoving());

        /**
         * Check if the google fit sharing flag has been already set.
         */
        boolean showSyncToGoogleFit = SharedPreferencesHelper.getBooleanPreference("flag_show_sync_to_fit_popup", true, getActivity());

        if (showSyncToGoogleFit) {

            /**
             * If the sharing flag is not set,
             * let's present a dialog to the user and ask to share the data.
             */
            new AlertDialog.Builder(getActivity()).create();
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.SettingsDialogStyle);
            builder
                    .setMessage(R.string.alert_share_activity_data_with_google_fit)
                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            /**
                             * If user accepts to share his activity data with fit, then we request
                             * building the fit client.
                             * We also set the sync flag to true.
                             */
                            SharedPreferencesHelper.setBooleanPreference("flag_show_sync_to_fit_popup", false, getActivity());
                            // Both preferences are written before TriggerBuildFitnessClientEvent
                            // is posted.
                            SharedPreferencesHelper.setBooleanPreference("flag_sync_to_google_fit", true, getActivity());
                            VectorApplication.getEventBus().post(new TriggerBuildFitnessClientEvent());
                        }
                    })
                    .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // Declining only suppresses the prompt and leaves the sync preference
                            // untouched.
                            SharedPreferencesHelper.setBooleanPreference("flag_show_sync_to_fit_popup", false, getActivity());
                        }
                    })
                    .show();
        }
    }

    /**
     * A disconnected watch shows the link_lost text. A connected watch hides the banner, unless
     * offline mode is on and prefs_offline_badge is false, in which case the offline_mode text is
     * shown.
     */
    public void setUpLinkLostState() {
        if (!Helpers.isWatchConnected() || mLinkStateImage == null) {

            mLinkStateImage.setVisibility(View.VISIBLE);
            mLinkStateImage.setText(getString(R.string.link_lost));
        } else {

            mLinkStateImage.setVisibility(View.INVISIBLE);

            if (SharedPreferencesHelper.getIsOfflineMode(getActivity()) && !SharedPreferencesHelper.getBooleanPreference("prefs_offline_badge", false, getActivity())) {
                mLinkStateImage.setVisibility(View.VISIBLE);
                mLinkStateImage.setText(R.string.offline_mode);
            }
        }
    }

    @Subscribe
    public void handleLinkStateChangedEvent(LinkStateChangedEvent event) {

        // Skips the update when the banner view has not been bound.
        if (mLinkStateImage != null) {

            setUpLinkLostState();

            // Asks for a redraw after the banner text or visibility may have changed.
            mLinkStateImage.invalidate();
        }
    }

    @Subscribe
    public void handleLanguageFileProgress(LanguageFileProgress event) {

        // The upload counts as finished when the current packet equals the total. A total of 0
        // with a current packet of 0 also lands here, so the percentage division below never sees
        // a zero total.
        if (event.getTotalPackets() - event.getCurrentPackage() == 0) {

            mLinkStateImage.setVisibility(View.INVISIBLE);
            // Resets the banner text to link_lost while hiding it, so a later show does not reuse
            // the progress text.
            mLinkStateImage.setText(getString(R.string.link_lost));

            if (SharedPreferencesHelper.getIsOfflineMode(getActivity()) && !SharedPreferencesHelper.getBooleanPreference("prefs_offline_badge", false, getActivity())) {
                mLinkStateImage.setVisibility(View.VISIBLE);
                mLinkStateImage.setText(R.string.offline_mode);
            }

        } else {
            mLinkStateImage.setVisibility(View.VISIBLE);
            // The percentage is truncated toward zero by the int cast. For example, 1 of 3 gives
            // 33.3, shown as 33%, and 30 of 120 gives 25%.
            float progress = ((float) event.getCurrentPackage() / (float) event.getTotalPackets()) * 100;
            mLinkStateImage.setText(getString(R.string.update_language_watch) + ": " + (int) progress + "%");
        }
    }
}
