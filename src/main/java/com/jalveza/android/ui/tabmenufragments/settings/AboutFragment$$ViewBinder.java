/*
 * Binds AboutFragment's button fields and click handlers for ButterKnife. bind looks up each view
 * by id in source through the Finder, casts it into the matching fragment field and attaches a
 * DebouncingOnClickListener that forwards the tap to a fragment method. findRequiredView throws
 * when an id is absent from the layout, and its description string names the field and method in
 * that error. unbind nulls every field that bind set.
 */
package com.jalveza.android.ui.tabmenufragments.settings;

import android.view.View;
import android.widget.Button;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.jalveza.android.R;

/**
 * T is bounded by AboutFragment, so the binder reads and writes the fragment's package-visible
 * fields and calls its handler methods directly; making those members private would break this
 * class.
 */
public class AboutFragment$$ViewBinder<T extends com.jalveza.android.ui.tabmenufragments.settings.AboutFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // The same local is reused for each lookup. Each listener captures only target, so it calls
    // whatever fragment it was bound to.
    View view;
    // One view feeds both a field and a handler: the crashLogs button shows the crash-log count
    // and, when tapped, runs switchBaseUrl.
    view = finder.findRequiredView(source, R.id.crashLogs, "field 'mCountWatchCrashes' and method 'switchBaseUrl'");
    target.mCountWatchCrashes = finder.castView(view, R.id.crashLogs, "field 'mCountWatchCrashes'");
    // The debouncing listener ignores a second click that arrives before the first click's reset
    // has run, so a quick double tap calls the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.switchBaseUrl();
      }
    });
    view = finder.findRequiredView(source, R.id.stopBleService, "field 'mStopBleButton' and method 'sendBleStopCommand'");
    target.mStopBleButton = finder.castView(view, R.id.stopBleService, "field 'mStopBleButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.sendBleStopCommand();
      }
    });
    view = finder.findRequiredView(source, R.id.reconnectService, "field 'mReconnect' and method 'sendBleReconnectCommand'");
    target.mReconnect = finder.castView(view, R.id.reconnectService, "field 'mReconnect'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.sendBleReconnectCommand();
      }
    });
    view = finder.findRequiredView(source, R.id.sendLocalizationFile, "field 'mSendLocalization' and method 'sendLocalizationFile'");
    target.mSendLocalization = finder.castView(view, R.id.sendLocalizationFile, "field 'mSendLocalization'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.sendLocalizationFile();
      }
    });
    view = finder.findRequiredView(source, R.id.requestLocalizationFile, "field 'mReqLocalization' and method 'reqLocalizationFile'");
    target.mReqLocalization = finder.castView(view, R.id.requestLocalizationFile, "field 'mReqLocalization'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.reqLocalizationFile();
      }
    });
    // addDummySteps gets only a field and no click listener, so tapping it calls nothing in the
    // fragment.
    view = finder.findRequiredView(source, R.id.addDummySteps, "field 'mAddDummySteps'");
    target.mAddDummySteps = finder.castView(view, R.id.addDummySteps, "field 'mAddDummySteps'");
    // Each remaining button follows the same pattern: a required lookup, a cast into its field,
    // then a listener that forwards to the handler named in the description string.
    view = finder.findRequiredView(source, R.id.requestSyncStepToFit, "field 'mReqSyncToFit' and method 'reqSyncToFit'");
    target.mReqSyncToFit = finder.castView(view, R.id.requestSyncStepToFit, "field 'mReqSyncToFit'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.reqSyncToFit();
      }
    });
    view = finder.findRequiredView(source, R.id.eraseDb, "field 'mEraseDb' and method 'eraseDb'");
    target.mEraseDb = finder.castView(view, R.id.eraseDb, "field 'mEraseDb'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.eraseDb();
      }
    });
    view = finder.findRequiredView(source, R.id.connect_ble, "field 'mConnectBle' and method 'sendBleConnectCommand'");
    target.mConnectBle = finder.castView(view, R.id.connect_ble, "field 'mConnectBle'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.sendBleConnectCommand();
      }
    });
    view = finder.findRequiredView(source, R.id.sync_realm_activity_to_cloud, "field 'mReqSynRealmActivity' and method 'reqSyncRealmActivityToCloud'");
    target.mReqSynRealmActivity = finder.castView(view, R.id.sync_realm_activity_to_cloud, "field 'mReqSynRealmActivity'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.reqSyncRealmActivityToCloud();
      }
    });
    view = finder.findRequiredView(source, R.id.display_realm_activity, "field 'mDisplayRealmActivityDb' and method 'displayRealmActivityDb'");
    target.mDisplayRealmActivityDb = finder.castView(view, R.id.display_realm_activity, "field 'mDisplayRealmActivityDb'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.displayRealmActivityDb();
      }
    });
    view = finder.findRequiredView(source, R.id.go_to_offline, "field 'mSwitchOfflineMode' and method 'switchOfflineMode'");
    target.mSwitchOfflineMode = finder.castView(view, R.id.go_to_offline, "field 'mSwitchOfflineMode'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.switchOfflineMode();
      }
    });
    view = finder.findRequiredView(source, R.id.remove_token_button, "field 'mRemoveTokenButton' and method 'removeTokenButton'");
    target.mRemoveTokenButton = finder.castView(view, R.id.remove_token_button, "field 'mRemoveTokenButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.removeTokenButton();
      }
    });
    // btnLanguageSet gets a listener but no field, which is why unbind has nothing to clear for
    // it.
    view = finder.findRequiredView(source, R.id.btnLanguageSet, "method 'switchLanguage'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.switchLanguage();
      }
    });
  }

  /**
   * Nulls every field assigned in bind, so the fragment keeps no view references after
   * ButterKnife.unbind. The click listeners stay on the views, and those views are released
   * together with the view tree.
   */
  @Override public void unbind(T target) {
    target.mCountWatchCrashes = null;
    target.mStopBleButton = null;
    target.mReconnect = null;
    target.mSendLocalization = null;
    target.mReqLocalization = null;
    target.mAddDummySteps = null;
    target.mReqSyncToFit = null;
    target.mEraseDb = null;
    target.mConnectBle = null;
    target.mReqSynRealmActivity = null;
    target.mDisplayRealmActivityDb = null;
    target.mSwitchOfflineMode = null;
    target.mRemoveTokenButton = null;
  }
}
