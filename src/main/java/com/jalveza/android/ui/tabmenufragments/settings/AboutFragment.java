/*
 * A fragment whose buttons run device and data actions: connecting, stopping and reconnecting the
 * BLE link, sending or requesting a localization file, erasing or logging stored activity,
 * toggling offline mode, starting the fitness service, replacing the stored auth token, and
 * changing the cloud API URI or app language through dialogs. ButterKnife binds the views in
 * onCreateView and releases them in onDestroyView. Event bus registration runs from onCreate to
 * onDestroy, so a crash-log event can arrive while no view exists, and the handler checks for
 * that. The fragment is itself the checked-change listener for the radio buttons in both dialogs,
 * and onCheckedChanged dispatches on the view id.
 */
package com.jalveza.android.ui.tabmenufragments.settings;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.squareup.otto.Subscribe;
import com.jalveza.android.R;
import com.jalveza.android.VectorApplication;
import com.jalveza.android.cloud_communication.CloudManagerHandler;
import com.jalveza.android.cloud_communication.UrlConfig;
import com.jalveza.android.database.DatabaseManager;
import com.jalveza.android.database.VectorContentProvider;
import com.jalveza.android.events.CrashLogsReceivedEvent;
import com.jalveza.android.managers.transfer_manager.VftpFile;
import com.jalveza.android.models.SyncResponse;
import com.jalveza.android.service.FitnessClientService;
import com.jalveza.android.service.ble.BluetoothManager;
import com.jalveza.android.ui.chart.model.CloudActivityDay;
import com.jalveza.android.utils.Constants;
import com.jalveza.android.utils.Helpers;
import com.jalveza.android.utils.OfflineUtils;
import com.jalveza.android.utils.SharedPreferencesHelper;

import io.realm.Realm;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class AboutFragment extends Fragment implements
        RadioButton.OnCheckedChangeListener {

    private static final Logger log = LoggerFactory.getLogger(AboutFragment.class);

    /**
     * Package-visible, so the ButterKnife binder in this package can assign these fields.
     */
    @Bind(R.id.crashLogs)
    Button mCountWatchCrashes;
    @Bind(R.id.stopBleService)
    Button mStopBleButton;
    @Bind(R.id.reconnectService)
    Button mReconnect;
    @Bind(R.id.sendLocalizationFile)
    Button mSendLocalization;
    @Bind(R.id.requestLocalizationFile)
    Button mReqLocalization;
    @Bind(R.id.addDummySteps)
    Button mAddDummySteps;
    @Bind(R.id.requestSyncStepToFit)
    Button mReqSyncToFit;
    @Bind(R.id.eraseDb)
    Button mEraseDb;
    @Bind(R.id.connect_ble)
    Button mConnectBle;
    @Bind(R.id.sync_realm_activity_to_cloud)
    Button mReqSynRealmActivity;
    @Bind(R.id.display_realm_activity)
    Button mDisplayRealmActivityDb;
    @Bind(R.id.go_to_offline)
    Button mSwitchOfflineMode;
    @Bind(R.id.remove_token_button)
    Button mRemoveTokenButton;

    /**
     * These radio fields are reassigned each time a dialog is built, so they refer only to the
     * most recently shown dialog.
     */
    private RadioButton rbEN;
    private RadioButton rbDE;
    private RadioButton rbES;
    private RadioButton rbFR;
    private RadioButton rbRO;
    private RadioButton rbProduction;
    private RadioButton rbStage;
    private RadioButton rbDev;

    /**
     * URI text field of the latest cloud URI dialog. onCheckedChanged writes to it for the
     * production, stage and dev buttons, so those cases depend on switchBaseUrl having run first.
     */
    private EditText mEtUri;

    /**
     * Queries contentUri for rows where column databaseName equals _id, projecting only that
     * column, and returns true if at least one row exists. For example, databaseName "x" and _id 5
     * give the selection "x=5". The cursor is closed on both paths, and a null cursor counts as no
     * entry.
     */
    private static boolean previousEntryInDatabase(int _id, String databaseName,
                                                   Uri contentUri, Context context) {
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = resolver.query(
                contentUri,
                new String[]{databaseName},
                databaseName + "=" + _id, null, null);

        if (cursor != null && cursor.moveToFirst()) {
            cursor.close();
            return true;
        } else {
            if (cursor != null) {
                cursor.close();
            }
            return false;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so events keep arriving across view
        // teardown.
        VectorApplication.getEventBus().register(this);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.activity_about, container, false);

        ButterKnife.bind(this, v);
        // The label is "CL: " followed by the stored crash-log counter.
        // handleCrashLogsReceivedEvent refreshes it the same way.
        mCountWatchCrashes.setText("CL: " + SharedPreferencesHelper.getCounterWatchCrashLogs(getActivity()));

        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding nulls the bound fields, which is the null state that
        // handleCrashLogsReceivedEvent checks for.
        ButterKnife.unbind(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        VectorApplication.getEventBus().unregister(this);
    }

    @OnClick(R.id.sendLocalizationFile)
    public void sendLocalizationFile() {

        AssetManager assetManager = getActivity().getAssets();

        log.debug("VFTP - Here");

        try {
            // Reads the whole asset into memory one byte at a time before building the transfer.
            BufferedInputStream bis = new BufferedInputStream(assetManager.open("localization/locale_en_UK.compressed"));
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            int theByte = 0;
            while ((theByte = bis.read()) != -1) {
                buffer.write(theByte);
            }

            bis.close();
            buffer.close();

            byte[] result = buffer.toByteArray();
            new VftpFile(Constants.VftpFileType.FILE_TYPE_LOCALE_TMP, 0,
                    result, (short) result.length, (short) result.length, true, true);
            // sendFile takes the asset path and the length, not the byte array read above.
            VectorApplication.getTransferManager().sendFile("localization/locale_en_UK.compressed",
                    0, Constants.VftpFileType.FILE_TYPE_LOCALE_TMP,
                    (short) result.length, true, true);
        } catch (IOException e) {
            e.printStackTrace();
            log.debug("VFTP - Error");
        }
    }

    @OnClick(R.id.eraseDb)
    public void eraseDb() {
        // A null selection and null arguments delete every row behind the activity content URI.
        getActivity().getContentResolver().delete(VectorContentProvider.CONTENT_URI_ACTIVITY, null, null);
    }

    @OnClick(R.id.display_realm_activity)
    public void displayRealmActivityDb() {
        // Opens the default Realm and closes it after the loop, so the returned days must be read
        // before close.
        Realm realm = Realm.getDefaultInstance();
        List<CloudActivityDay> days = DatabaseManager.getInstance().getActivity(realm);

        for (CloudActivityDay cloudActivityDay : days)
        {
            log.debug
                    ("REALM ACTIVITY: IN REALM RIGHT NOW = " +
                            "Start time stamp = " + cloudActivityDay.getTimestamp() +
                           " steps count = " + cloudActivityDay.getVal() +
                           " dist = " + cloudActivityDay.getDist() +
                           " cals = " + cloudActivityDay.getCal() +
                        " DIRTY (cloud, steps, cals, dist) " +
                            cloudActivityDay.isDirtyCloud() + " " +
                            cloudActivityDay.isDirtySteps()  + " " +
                            cloudActivityDay.isDirtyCalories() + " " +
                            cloudActivityDay.isDirtyDistance());
        }

        realm.close();
    }

    @OnClick(R.id.sync_realm_activity_to_cloud)
    public void reqSyncRealmActivityToCloud() {


    }

    @OnClick(R.id.requestSyncStepToFit)
    public void reqSyncToFit() {
        // Starts FitnessClientService only when the sync preference is set; it defaults to false,
        // and otherwise the tap does nothing.
        boolean isSyncToGoogleFitEnabled = SharedPreferencesHelper.getBooleanPreference("flag_sync_to_google_fit", false, getActivity());
        if (isSyncToGoogleFitEnabled) {
            Intent fitnessServiceIntent = new Intent(getActivity(), FitnessClientService.class);
            getActivity().startService(fitnessServiceIntent);
        }
    }

    @OnClick(R.id.requestLocalizationFile)
    public void reqLocalizationFile() {
        VectorApplication.getTransferManager().requestFile(Constants.VftpFileType.FILE_TYPE_LOCALE_TMP, 37);
    }

    @OnClick(R.id.crashLogs)
    public void switchBaseUrl() {
        LayoutInflater mInflater = LayoutInflater.from(getActivity());

        // Inflated with no parent because the dialog supplies the container through setView.
        final View convertView = mInflater.inflate(R.layout.alert_cloud_uri, null);

        mEtUri = (EditText) convertView.findViewById(R.id.etUri);
        rbProduction = (RadioButton) convertView.findViewById(R.id.production);
        rbStage = (RadioButton) convertView.findViewById(R.id.stage);
        rbDev = (RadioButton) convertView.findViewById(R.id.dev);
        // The text starts as the production URI. Because the listeners are attached before
        // setChecked, checking a button usually rewrites the text: if the current URI contains
        // API_DEV, checking rbDev makes onCheckedChanged set the field to API_DEV.
        mEtUri.setText(UrlConfig.API_PRODUCTION);

        rbStage.setOnCheckedChangeListener(this);
        rbProduction.setOnCheckedChangeListener(this);
        rbDev.setOnCheckedChangeListener(this);

        // Production is tested first. Any URI that contains neither the production nor the dev
        // value is treated as stage.
        if (UrlConfig.getApiV1Uri().contains(UrlConfig.API_PRODUCTION)) {
            rbProduction.setChecked(true);
            rbStage.setChecked(false);
            rbDev.setChecked(false);
        }
        else if (UrlConfig.getApiV1Uri().contains(UrlConfig.API_DEV)) {
            rbProduction.setChecked(false);
            rbStage.setChecked(false);
            rbDev.setChecked(true);
        }
        else {
            rbProduction.setChecked(false);
            rbStage.setChecked(true);
            rbDev.setChecked(false);
        }



        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.SettingsDialogStyle);

        builder.setTitle("Change cloud uri")
                .setView(convertView)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        // The flag is set before the account update and cleared only in success,
                        // so a failed update leaves it true.
                        SharedPreferencesHelper.setBooleanPreference("flag_send_parse_installation_id", true, getActivity());


                        // Applies the typed URI to UrlConfig and stores it under
                        // "pref_api_uri_stage", whichever option was picked.
                        UrlConfig.setApiUri(mEtUri.getText().toString());
                        SharedPreferencesHelper.setStringPreference("pref_api_uri_stage",
                                mEtUri.getText().toString(), getActivity());

                        CloudManagerHandler.updateAccountInfo(getActivity(), new Callback<SyncResponse>() {
                            @Override
                            public void success(SyncResponse syncResponse, Response response) {
                                SharedPreferencesHelper.setBooleanPreference("flag_send_parse_installation_id", false, getActivity());
                            }

                            @Override
                            public void failure(RetrofitError error) {
                                log.error("Failed to update user account: " + error.getMessage());
                            }
                        });
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @OnClick(R.id.btnLanguageSet)
    public void switchLanguage() {
        LayoutInflater mInflater = LayoutInflater.from(getActivity());

        final View convertView = mInflater.inflate(R.layout.alert_language, null);

        rbEN = (RadioButton) convertView.findViewById(R.id.en);
        rbDE = (RadioButton) convertView.findViewById(R.id.de);
        rbES = (RadioButton) convertView.findViewById(R.id.es);
        rbFR = (RadioButton) convertView.findViewById(R.id.fr);
        rbRO = (RadioButton) convertView.findViewById(R.id.ro);

        // Any locale other than en, de, es or fr preselects the RO button.
        if (Helpers.getLocaleString(getActivity()).equals("en"))
            rbEN.setChecked(true);
        else if (Helpers.getLocaleString(getActivity()).equals("de"))
            rbDE.setChecked(true);
        else if (Helpers.getLocaleString(getActivity()).equals("es"))
            rbES.setChecked(true);
        else if (Helpers.getLocaleString(getActivity()).equals("fr"))
            rbFR.setChecked(true);
        else
            rbRO.setChecked(true);


        // Listeners are attached after the initial check here, so preselecting the current
        // language does not apply it again.
        rbEN.setOnCheckedChangeListener(this);
        rbDE.setOnCheckedChangeListener(this);
        rbES.setOnCheckedChangeListener(this);
        rbFR.setOnCheckedChangeListener(this);
        rbRO.setOnCheckedChangeListener(this);


        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.SettingsDialogStyle);

        builder.setTitle("Change app language")
                .setView(convertView)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // OK only dismisses the dialog; the language was already applied when its
                        // radio button was checked.
                        dialog.dismiss();
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @OnClick(R.id.connect_ble)
    public void sendBleConnectCommand() {
        BluetoothManager.connect(getActivity());
    }

    @OnClick(R.id.stopBleService)
    public void sendBleStopCommand() {
        BluetoothManager.stop(getActivity());
    }

    @OnClick(R.id.reconnectService)
    public void sendBleReconnectCommand() {
        BluetoothManager.reconnect(getActivity());
    }

    @OnClick(R.id.go_to_offline)
    public void switchOfflineMode() {
        // Switching on stores the flag and then calls switchToOfflineMode. Switching off only
        // clears the flag.
        if (!SharedPreferencesHelper.getIsOfflineMode(getActivity())) {
            SharedPreferencesHelper.setOfflineModeStatus(getActivity(), true);
            OfflineUtils.switchToOfflineMode(getActivity());
        } else {
            SharedPreferencesHelper.setOfflineModeStatus(getActivity(), false);
        }
    }

    @Subscribe
    public void handleCrashLogsReceivedEvent(CrashLogsReceivedEvent event) {

        // The event can arrive after onDestroyView, because bus registration lasts until onDestroy
        // and unbind nulls this field.
        if (mCountWatchCrashes == null) {
            return;
        }
        mCountWatchCrashes.setText("CL: " + SharedPreferencesHelper.getCounterWatchCrashLogs(getActivity()));
        mCountWatchCrashes.invalidate();
    }

    @OnClick(R.id.remove_token_button)
    public void removeTokenButton() {
        // Runs on its own thread, so the five-second wait does not block the UI. It then sets the
        // first account of the app's type to the literal token "wrong_token" for token type "Full
        // access". If there is no account, it logs an error, and an interrupt ends the thread
        // without any change.
        Thread timer = new Thread() {
            @Override
            public void run() {
                try {
                    sleep(5000);

                    AccountManager am = AccountManager.get(VectorApplication.getAppContext());
                    Account[] accounts = am.getAccountsByType("com.jalveza.android");
                    if (accounts.length < 1) {
                        log.error("No account found in account manager. Needed for completing registration.");
                    } else {
                        am.setAuthToken(accounts[0], "Full access", "wrong_token");

                    }

                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        };
        timer.start();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        // Dispatches on the view id. Each case acts only when its button becomes checked, because
        // the button being unchecked fires this listener too.
        switch (buttonView.getId()) {
            case R.id.production:
                if (isChecked) {
                    mEtUri.setText(UrlConfig.API_PRODUCTION);
                }
                break;
            case R.id.stage:
                if (isChecked) {
                    mEtUri.setText(UrlConfig.API_STAGE);
                }
                break;
            case R.id.dev:
                if (isChecked) {
                    mEtUri.setText(UrlConfig.API_DEV);
                }
                break;
            // Each language case sets the app locale and then dispatches the matching locale file,
            // both with the same code.
            case R.id.en:
                if (isChecked) {
                    Helpers.setLocale("en", getActivity(), true);
                    Helpers.dispatchLocaleFile("en", getActivity());

                }
                break;
            case R.id.de:
                if (isChecked) {
                    Helpers.setLocale("de", getActivity(), true);
                    Helpers.dispatchLocaleFile("de", getActivity());
                }
                break;
            case R.id.es:
                if (isChecked) {
                    Helpers.setLocale("es", getActivity(), true);
                    Helpers.dispatchLocaleFile("es", getActivity());
                }
                break;
            case R.id.fr:
                if (isChecked) {
                    Helpers.setLocale("fr", getActivity(), true);
                    Helpers.dispatchLocaleFile("fr", getActivity());
                }
                break;
            case R.id.ro:
                if (isChecked) {
                    Helpers.setLocale("ro", getActivity(), true);
                    Helpers.dispatchLocaleFile("ro", getActivity());
                }
                break;
            // Ids outside both dialogs are ignored.
            default:
                break;
        }
    }
}
