/*
 * Shows the watch alert settings: a list of installed user and system apps plus a made-up
 * "phone_call" entry, sorted by name, and a mirror-phone switch. A plain thread loads the list and
 * hands it to an adapter on the UI thread. If the connection check passes when the switch flips,
 * the new value is stored and an AsyncTask writes the notification flag of every listed app and
 * the "app_not_all" list, starts a cloud settings sync, then refreshes the list. The top TextView
 * shows link state or watch language-upload progress from event-bus events. mApps is shared by the
 * loader thread, the task and the adapter.
 */
package com.jalveza.android.ui.tabmenufragments.settings;

import android.app.Fragment;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.jalveza.android.R;
import com.jalveza.android.VectorApplication;
import com.jalveza.android.events.BondStateChangedEvent;
import com.jalveza.android.events.LanguageFileProgress;
import com.jalveza.android.events.LinkStateChangedEvent;
import com.jalveza.android.models.AppInfoModel;
import com.jalveza.android.ui.tabmenufragments.settings.adapters.AppsListAdapter;
import com.jalveza.android.ui.tabmenufragments.settings.models.SettingsSimpleElementView;
import com.jalveza.android.ui.tabmenufragments.settings.models.SettingsToggleWithSummaryView;
import com.jalveza.android.ui.tabmenufragments.settings.views.NotificationDisplayOptionActivity;
import com.jalveza.android.ui.view.circularprogress.CircularProgressBar;
import com.jalveza.android.utils.AppSignatureRetriever;
import com.jalveza.android.utils.Helpers;
import com.jalveza.android.utils.SharedPreferencesHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AlertsAndNotificationsFragment extends Fragment {

    private static final Logger log = LoggerFactory.getLogger(AlertsAndNotificationsFragment.class);

    /**
     * One TextView serves two roles: the link-lost message and the language upload percentage,
     * whichever event last updated it.
     */
    private TextView mLinkStateImage;

    private ListView mList;
    private LinearLayout mAppsView;

    private SettingsSimpleElementView mEnableNotifications;
    private SettingsToggleWithSummaryView mMirrorPhone;
    /**
     * Only the most recent task is kept, so onDestroyView can cancel just that one.
     */
    private MirrorAsyncTask mMirrorAsyncTask;
    private CircularProgressBar mProgressBar;

    private AppsListAdapter mAdapter;
    /**
     * The adapter gets this list itself, so the task's updates and the adapter work on the same
     * entries.
     */
    private List<AppInfoModel> mApps;

    private Context mContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stored once so the loader thread and preference writes use a Context taken before any
        // background work starts.
        mContext = getActivity();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mMirrorAsyncTask != null) {
            // cancel(true) may interrupt doInBackground, and a cancelled AsyncTask calls
            // onCancelled instead of onPostExecute, so the list is not refreshed for a dead view.
            mMirrorAsyncTask.cancel(true);
        }
        VectorApplication.getEventBus().unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registered with each view so the @Subscribe handlers below receive link, bond and
        // language-upload events; unregistered in onDestroyView.
        VectorApplication.getEventBus().register(this);

        RelativeLayout view = (RelativeLayout) ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.settings_alerts_layout, null, false);
        mLinkStateImage = (TextView)view.findViewById(R.id.link_lost);

        mList = (ListView)view.findViewById(R.id.list);

        mMirrorPhone = (SettingsToggleWithSummaryView) view.findViewById(R.id.mirror_phone);
        mProgressBar = (CircularProgressBar) view.findViewById(R.id.progress_bar);

        mAppsView = (LinearLayout) view.findViewById(R.id.settings_notifications_layout);
        mEnableNotifications = (SettingsSimpleElementView) view.findViewById(R.id.enable_notifications);

        // A fresh list for each view, so the loader never appends to entries from an earlier view.
        mApps = new ArrayList<>();

        setUpLinkLostState();

        setDisplayNotificationOption();
        // Starts the background loader; the progress bar stays up until its UI-thread callback
        // runs.
        instantiateAppsList();
        setMirrorPhoneState();

        return view;
    }

    private void setDisplayNotificationOption() {
        log.debug("NOTIFICATIONS: setting listener on enable notifications.");

        mEnableNotifications.setLabel(getResources().getString(R.string.enable_notifs));
        mEnableNotifications.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens a separate screen for display options; this fragment reads no result back
                // from it.
                Intent intent = new Intent(getActivity(), NotificationDisplayOptionActivity.class);
                startActivity(intent);
            }
        });
    }

    private void setMirrorPhoneState() {
        mMirrorPhone.setTitle(getResources().getString(R.string.label_settings_alerts_mirror_phone_title));
        mMirrorPhone.setSummary(getResources().getString(R.string.label_settings_alerts_mirror_phone_summary));
        // Falls back to true when the preference has never been written, so mirroring starts
        // enabled.
        boolean isChecked = SharedPreferencesHelper.getBooleanPreference("flag_mirror_phone", true, getActivity());
        mMirrorPhone.setSwitch(isChecked);

        mMirrorPhone.setOnCheckChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only when the connection check passes is the value saved and sent on; otherwise
                // the switch is set back to !isChecked, its position before the tap.
                if (Helpers.checkWatchConnectionWithAlert(getActivity())) {
                    SharedPreferencesHelper.setBooleanPreference("flag_mirror_phone", isChecked, getActivity());
                    mMirrorPhone.setSwitch(isChecked);
                    // A new task each time, because an AsyncTask instance can be executed only
                    // once.
                    mMirrorAsyncTask = new MirrorAsyncTask();
                    mMirrorAsyncTask.execute(isChecked);

                } else {
                    mMirrorPhone.setSwitch(!isChecked);
                }
            }
        });
    }

    private class MirrorAsyncTask extends AsyncTask<Boolean, Void, Void>{
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The list is hidden while the per-app preferences are rewritten in the background.
            mProgressBar.setVisibility(View.VISIBLE);
            mList.setVisibility(View.INVISIBLE);
        }

        @Override
        protected Void doInBackground(Boolean... params) {
            // params[0] is the switch value passed to execute(isChecked).
            updateAppsState(params[0]);
            // The sync is triggered after the preferences are written, so it runs on the updated
            // values.
            Helpers.triggerUserSettingsSyncToCloud(getActivity());
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            mAdapter.notifyDataSetChanged();
            // Runs on the UI thread once doInBackground returns and undoes the visibility changes
            // from onPreExecute.
            mProgressBar.setVisibility(View.GONE);
            mList.setVisibility(View.VISIBLE);
        }
    }

    private void updateAppsState(final boolean isSetToMirrorPhone) {
        if (mApps != null || mApps.size() != 0) {
            updateEnableStatusForApps(mApps, isSetToMirrorPhone);
        }
    }

    private void instantiateAppsList() {

        // The apps layout stays hidden until the sorted list is ready.
        mAppsView.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.VISIBLE);

        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {

                try {
                    // User apps first, then system apps; the sort below sets the final order.
                    mApps.addAll(AppSignatureRetriever.getInstalledApps(
                            AppSignatureRetriever.AppType.USER_APP, mContext));
                    mApps.addAll(AppSignatureRetriever.getInstalledApps(
                            AppSignatureRetriever.AppType.SYSTEM_APP, mContext));

                    // A made-up entry with no icon, so phone-call notifications can be toggled
                    // like an app; its key is "phone_call" rather than a package name.
                    AppInfoModel phoneInfo = new AppInfoModel();
                    phoneInfo.appName = getString(R.string.phone);
                    phoneInfo.icon = null;
                    phoneInfo.packetName = "phone_call";
                    mApps.add(phoneInfo);

                    // Sorted with String.compareTo, which is case-sensitive: every uppercase
                    // letter sorts before every lowercase one, so "Zoom" comes before "alarm".
                    Collections.sort(mApps, new Comparator<AppInfoModel>() {
                        @Override
                        public int compare(AppInfoModel o1, AppInfoModel o2) {
                            return o1.appName.compareTo(o2.appName);
                        }
                    });

                    // If the fragment was detached while loading, there is no Activity to post to
                    // and the loaded list is not shown.
                    if(getActivity() == null) {
                        return;
                    }

                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Checked again on the UI thread, since the fragment can detach
                            // between posting this Runnable and running it.
                            if(!isDetached()) {
                                mAppsView.setVisibility(View.VISIBLE);
                                mProgressBar.setVisibility(View.GONE);
                                mAdapter = new AppsListAdapter(mApps, getActivity());
                                mList.setAdapter(mAdapter);
                            }
                        }
                    });
                } catch (IllegalStateException arg) {
                    // Fragment.getString throws IllegalStateException when the fragment is no
                    // longer attached to an Activity; the loader then just logs and stops.
                    log.info(arg.getMessage());
                }
            }
        });
        thread.start();
    }

    /**
     * Enable or disable notifications for the given list of applications, by changing the
     * values in the shared preferences.
     * Additionally, the app packages are added to or removed from the stored list "app_not_all".
     *
     * @param apps List<AppInfoModel>: list of all the supported apps, to be enabled or disabled.
     * @param isChecked boolean: true if notifications must be enabled or false otherwise.
     */
    private void updateEnableStatusForApps(List<AppInfoModel> apps, boolean isChecked) {
        // Read once before the loop and written back once after it, instead of once per app.
        List<String> notifs = VectorApplication.getPrefInstance().getObject("app_not_all", List.class);

        for (AppInfoModel app : apps) {
            if (app != null) {
                SharedPreferencesHelper.setSupportedAppNotification(app.packetName, isChecked, mContext);
                // When enabling, contains() keeps a package from being added twice.
                if (notifs != null) {
                    if (isChecked) {
                        if (!notifs.contains(app.packetName)) {
                            notifs.add(app.packetName);
                        }
                    } else {
                        for (int i = 0; i < notifs.size(); i++) {
                            if (notifs.get(i).equals(app.packetName)) {
                                notifs.remove(i);
                            }
                        }
                    }
                } else {
                    // When disabling and no list is stored, none is created, so nothing is written
                    // back at the end.
                    if (isChecked) {
                        notifs = new ArrayList<>();
                        notifs.add(app.packetName);
                    }
                }

            }
        }
        if (notifs != null) {
            VectorApplication.getPrefInstance().putObject("app_not_all", notifs);
        }
    }


    private void setUpLinkLostState() {
        // Shows the link-lost text whenever the watch is reported disconnected and hides it
        // otherwise.
        if (!Helpers.isWatchConnected() || mLinkStateImage == null) {
            mLinkStateImage.setVisibility(View.VISIBLE);
            mLinkStateImage.setText(getString(R.string.link_lost));
        } else {
            mLinkStateImage.setVisibility(View.INVISIBLE);
        }
    }

    @Subscribe
    public void handleLanguageFileProgress(LanguageFileProgress languageFileProgress) {
        if(mLinkStateImage == null) {
            return;
        }
        // Done when current equals total: the label is hidden and reset to the link-lost text.
        // With total 0 and current 0 this branch is taken, so the division below never sees a zero
        // total. Example: 50 of 200 gives 25%, and 199 of 200 gives 99.5, cut to 99% by the int
        // cast.
        if((languageFileProgress.getTotalPackets()-languageFileProgress.getCurrentPackage()) == 0) {
            mLinkStateImage.setVisibility(View.INVISIBLE);
            mLinkStateImage.setText(getString(R.string.link_lost));
        }
        else {
            mLinkStateImage.setVisibility(View.VISIBLE);
            float percent = ((float)languageFileProgress.getCurrentPackage() / (float)languageFileProgress.getTotalPackets()) * 100;
            mLinkStateImage.setText(getString(R.string.update_language_watch) + ": " + (int)percent + "%");
        }
    }

    @Subscribe
    public void handleLinkStateChangedEvent(LinkStateChangedEvent linkStateChangedEvent) {
        if(mLinkStateImage != null) {
            setUpLinkLostState();
            // Forces a redraw after setUpLinkLostState changes the text or visibility.
            mLinkStateImage.invalidate();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Checked on every resume, because the user can revoke the notification listener
        // permission in system settings while away; the stored system-notification flag is then
        // switched off.
        if(!Helpers.isNotificationListenerPermissionsEnabled(getActivity())) {
            SharedPreferencesHelper.setSystemNotification(false, getActivity());
        }
    }

    // Returns to the main screen once the watch is no longer bonded.
    @Subscribe
    public void handleBondStateChangedEvent(BondStateChangedEvent bondStateChangedEvent) {
        if(bondStateChangedEvent.getBondState() == BluetoothDevice.BOND_NONE) {
            Helpers.goToMain(getActivity());
        }
    }
}
