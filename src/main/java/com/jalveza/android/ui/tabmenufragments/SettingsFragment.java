/*
 * Shows the settings tab: labelled rows and section headers from a layout, plus a status label for
 * watch link loss, offline mode or language-file transfer progress. onCreate builds the presenter,
 * which holds this fragment as its SettingsView, and registers on the event bus. onCreateView
 * binds views and fills in labels and icons, onViewCreated hides network-dependent rows in offline
 * mode, and onResume refreshes the status label. Each row click forwards a SettingsOption to the
 * presenter. Bus registration lasts from onCreate to onDestroy while views exist only between
 * onCreateView and onDestroyView, so the event handlers check the label for null.
 */
package com.jalveza.android.ui.tabmenufragments;

import android.app.Fragment;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.squareup.otto.Subscribe;
import com.jalveza.android.R;
import com.jalveza.android.VectorApplication;
import com.jalveza.android.events.LanguageFileProgress;
import com.jalveza.android.events.LinkStateChangedEvent;
import com.jalveza.android.ui.BaseActivity;
import com.jalveza.android.ui.tabmenufragments.settings.models.SettingsMainElementView;
import com.jalveza.android.ui.tabmenufragments.settings.models.SettingsSectionView;
import com.jalveza.android.ui.tabmenufragments.settings.presenters.SettingsPresenter;
import com.jalveza.android.ui.tabmenufragments.settings.presenters.SettingsPresenterImpl;
import com.jalveza.android.ui.tabmenufragments.settings.views.SettingsView;
import com.jalveza.android.utils.Helpers;
import com.jalveza.android.utils.SharedPreferencesHelper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SettingsFragment extends Fragment implements SettingsView {

    private static final Logger log = LoggerFactory.getLogger(SettingsFragment.class);

    /**
     * Row fields are package-private so the binder can assign them, and they are null whenever no
     * view is bound.
     */
    @Bind(R.id.account_profile)
    SettingsMainElementView mAccountProfileView;

    @Bind(R.id.activity_info)
    SettingsMainElementView mActivityInfoView;

    @Bind(R.id.alerts)
    SettingsMainElementView mAlertsView;

    @Bind(R.id.contextual)
    SettingsMainElementView mContextualView;

    @Bind(R.id.watch)
    SettingsMainElementView mWatchView;

    @Bind(R.id.alarms)
    SettingsMainElementView mAlarmsView;

    @Bind(R.id.support)
    SettingsMainElementView mSupportView;

    @Bind(R.id.newsletter)
    SettingsMainElementView mNewsletterView;

    @Bind(R.id.tour)
    SettingsMainElementView mTourView;

    @Bind(R.id.update_watch)
    SettingsMainElementView mUpdateWatchView;

    @Bind(R.id.reset_settings)
    SettingsMainElementView mResetView;

    @Bind(R.id.logout)
    SettingsMainElementView mLogoutView;

    @Bind(R.id.version)
    SettingsMainElementView mVersionView;

    @Bind(R.id.section_1)
    SettingsSectionView mSection1;

    @Bind(R.id.section_2)
    SettingsSectionView mSection2;

    @Bind(R.id.section_3)
    SettingsSectionView mSection3;

    @Bind(R.id.section_4)
    SettingsSectionView mSection4;

    /**
     * Bound as a TextView. Its text and visibility are written by setUpLinkLostState and by
     * handleLanguageFileProgress, so whichever runs last decides what shows; a resume during a
     * transfer replaces the progress text with the link state.
     */
    @Bind(R.id.link_lost)
    TextView mLinkStateImage;

    /**
     * Created in onCreate and used by every click handler and onPause, so it must exist before the
     * view is shown.
     */
    private SettingsPresenter mPresenter;

    /**
     * Puts nothing in the fragment's argument bundle, so the fragment takes no setup input from
     * its creator.
     */
    public static SettingsFragment newInstance() {

        SettingsFragment fragment = new SettingsFragment();

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The fragment is attached to its activity before onCreate runs, so getActivity() here
        // returns the host.
        mPresenter = new SettingsPresenterImpl(getActivity(), this);

        // Registered for the whole fragment lifetime, which outlasts the view; events can
        // therefore arrive while no view is bound.
        VectorApplication.getEventBus().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the framework adds the returned view to container itself.
        View view = inflater.inflate(R.layout.fragment_settings, container, false);

        // Binding must come before screenSetup, which dereferences every bound row field.
        ButterKnife.bind(this, view);
        screenSetup();

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        mLinkStateImage = (TextView) view.findViewById(R.id.link_lost);
        // Offline mode hides the support, newsletter and update-watch rows and otherwise shows
        // them. Each recreated view therefore reflects the preference as it stands at that moment.
        if (SharedPreferencesHelper.getIsOfflineMode(getActivity())) {
            mSupportView.setVisibility(View.GONE);
            mNewsletterView.setVisibility(View.GONE);
            mNewsletterView.setVisibility(View.GONE);
            mUpdateWatchView.setVisibility(View.GONE);
        } else {
            mSupportView.setVisibility(View.VISIBLE);
            mNewsletterView.setVisibility(View.VISIBLE);
            mNewsletterView.setVisibility(View.VISIBLE);
            mUpdateWatchView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Recomputes the label from the current connection state on every resume, not only when a
        // link event arrives.
        setUpLinkLostState();
    }

    @Override
    public void onPause() {
        super.onPause();

        mPresenter.onPause();
    }

    @Override
    public void onDestroy() {

        super.onDestroy();

        // Unregistering here rather than in onDestroyView means events keep arriving between the
        // two calls, when the bound fields are already null.
        VectorApplication.getEventBus().unregister(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Runs the binder's unbind, which nulls every bound field, including the label the bus
        // handlers test.
        ButterKnife.unbind(this);
    }

    /**
     * Called by the presenter through SettingsView. The cast requires the fragment to be attached
     * to a BaseActivity.
     */
    @Override
    public void triggerPairScreen() {
        ((BaseActivity) getActivity()).triggerDisplayOfPairingScreen();
    }

    /**
     * Each handler maps one row to one SettingsOption and leaves the response to the presenter.
     */
    @OnClick(R.id.account_profile)
    public void onAccountProfileClicked() {
        mPresenter.onOptionClicked(SettingsPresenter.SettingsOption.ACCOUNT_PROFILE);
    }

    @OnClick(R.id.activity_info)
    public void onActivityInfoClicked() {
        mPresenter.onOptionClicked(SettingsPresenter.SettingsOption.ACTIVITY_INFO);
    }

    @OnClick(R.id.alerts)
    public void OnAlertsClicked() {
        mPresenter.onOptionClicked(SettingsPresenter.SettingsOption.ALERTS);
    }

    @OnClick(R.id.contextual)
    public void OnContextualClicked() {
        mPresenter.onOptionClicked(SettingsPresenter.SettingsOption.CONTEXTUAL);
    }

    @OnClick(R.id.watch)
    public void OnWatchClicked() {
        mPresenter.onOptionClicked(SettingsPresenter.SettingsOption.WATCH);
    }

    @OnClick(R.id.alarms)
    public void OnAlarmsClicked() {
        mPresenter.onOptionClicked(SettingsPresenter.SettingsOption.ALARMS);
    }

    @OnClick(R.id.support)
    public void OnSupportClicked() {
        mPresenter.onOptionClicked(SettingsPresenter.SettingsOption.SUPPORT);
    }

    @OnClick(R.id.newsletter)
    public void OnNewsletterClicked() {
        mPresenter.onOptionClicked(SettingsPresenter.SettingsOption.NEWSLETTER);
    }

    @OnClick(R.id.tour)
    public void OnTourClicked() {
        mPresenter.onOptionClicked(SettingsPresenter.SettingsOption.TOUR);
    }

    @OnClick(R.id.update_watch)
    public void OnUpdateWatchClicked() {
        mPresenter.onOptionClicked(SettingsPresenter.SettingsOption.UPDATE_WATCH);
    }

    @OnClick(R.id.reset_settings)
    public void OnResetSettingsClicked() {
        mPresenter.onOptionClicked(SettingsPresenter.SettingsOption.RESET_SETTINGS);
    }

    @OnClick(R.id.logout)
    public void OnLogoutClicked() {
        mPresenter.onOptionClicked(SettingsPresenter.SettingsOption.LOGOUT);
    }

    @OnClick(R.id.version)
    public void OnAboutClicked() {
        mPresenter.onOptionClicked(SettingsPresenter.SettingsOption.ABOUT);
    }

    /**
     * Acts only while a view is bound; invalidate requests a redraw after the label has been
     * reset.
     */
    @Subscribe
    public void handleLinkStateChangedEvent(LinkStateChangedEvent event) {
        if (mLinkStateImage != null) {

            setUpLinkLostState();
            mLinkStateImage.invalidate();
        }
    }

    @Subscribe
    public void handleLanguageFileProgress(LanguageFileProgress event) {
        // Progress events that arrive while no view is bound are ignored.
        if (mLinkStateImage == null) {
            return;
        }

        // A finished transfer, for example 120 of 120, resets the label as if connected. Because
        // the equality test comes first, a total of zero with a current of zero never reaches the
        // division below.
        if (event.getTotalPackets() - event.getCurrentPackage() == 0) {


            // The link-lost text is restored while the label is hidden, so it is ready for later.
            // The offline badge then overrides it when offline mode is on and prefs_offline_badge
            // is false or unset.
            mLinkStateImage.setVisibility(View.INVISIBLE);
            mLinkStateImage.setText(getString(R.string.link_lost));

            if (SharedPreferencesHelper.getIsOfflineMode(getActivity())) {
                if (!SharedPreferencesHelper.getBooleanPreference("prefs_offline_badge", false, getActivity())) {
                    mLinkStateImage.setVisibility(View.VISIBLE);
                    mLinkStateImage.setText(R.string.offline_mode);
                }
            }
        } else {

            mLinkStateImage.setVisibility(View.VISIBLE);
            // Example: 30 of 120 gives 30/120 = 0.25, times 100 = 25, shown as the update text
            // followed by ": 25%". The int cast truncates, so 1 of 3 shows 33%.
            float progress = ((float) event.getCurrentPackage() / event.getTotalPackets()) * 100;
            mLinkStateImage.setText(getString(R.string.update_language_watch) + ": " + (int)progress + "%");
        }
    }

    /**
     * hide/show the link lost label.
     */
    private void setUpLinkLostState() {
        // Connection state is read from Helpers rather than taken from any event, so onResume and
        // the link event share this one path.
        boolean connected = Helpers.isWatchConnected();
        if (connected && mLinkStateImage != null) {
            // connected, hide label unless the offline badge should show
            mLinkStateImage.setVisibility(View.INVISIBLE);

            // The badge appears only when offline mode is on and prefs_offline_badge is false or
            // unset; setting that preference true keeps the label hidden.
            if (SharedPreferencesHelper.getIsOfflineMode(getActivity())) {
                if (!SharedPreferencesHelper.getBooleanPreference("prefs_offline_badge", false, getActivity())) {
                    mLinkStateImage.setVisibility(View.VISIBLE);
                    mLinkStateImage.setText(R.string.offline_mode);
                }
            }

        } else {
            // not connected, display label
            mLinkStateImage.setVisibility(View.VISIBLE);
            // A disconnected watch always ends with the visible link-lost text, replacing any
            // badge or progress text.
            mLinkStateImage.setText(getString(R.string.link_lost));
        }

    }

    /**
     * Sets labels and icons on the freshly bound rows. The tour, update-watch, reset, logout and
     * version rows get a label only, with no image resource set here.
     */
    private void screenSetup() {
        Resources res = getResources();

        mAccountProfileView.setLabel(res.getString(R.string.label_account_profile));
        mAccountProfileView.setImageResource(R.drawable.ic_profile);

        mActivityInfoView.setLabel(res.getString(R.string.tab_activity));
        mActivityInfoView.setImageResource(R.drawable.ic_actv_info);

        mAlertsView.setLabel(res.getString(R.string.label_notifications));
        mAlertsView.setImageResource(R.drawable.ic_alerts);

        mContextualView.setLabel(res.getString(R.string.label_contextual));
        mContextualView.setImageResource(R.drawable.ic_contextual);

        mWatchView.setLabel(res.getString(R.string.label_watch));
        mWatchView.setImageResource(R.drawable.ic_watch_set);

        mAlarmsView.setLabel(res.getString(R.string.label_alarms));
        mAlarmsView.setImageResource(R.drawable.ic_alarms);

        mSupportView.setLabel(res.getString(R.string.label_support));
        mSupportView.setImageResource(R.drawable.ic_support);

        mTourView.setLabel(res.getString(R.string.label_tour));

        mUpdateWatchView.setLabel(res.getString(R.string.label_update_watch));

        mResetView.setLabel(res.getString(R.string.label_reset_settings));

        mLogoutView.setLabel(res.getString(R.string.label_logout));

        // The version label is the localized prefix followed by a fixed literal, so the shown
        // version changes only when this line is edited.
        mVersionView.setLabel(res.getString(R.string.label_version) + " 2.0.2 build 357 (b5957a0)");

        mSection1.setLabel(res.getString(R.string.label_settings_section_1));
        mSection2.setLabel(res.getString(R.string.label_settings_section_2));
        mSection3.setLabel(res.getString(R.string.label_settings_section_3));
        mSection4.setLabel(res.getString(R.string.label_settings_section_4));

        // getString on the fragment reads the same resources as res above.
        mNewsletterView.setLabel(getString(R.string.label_newsletter));
        mNewsletterView.setImageResource(R.drawable.ic_news);
    }


}
