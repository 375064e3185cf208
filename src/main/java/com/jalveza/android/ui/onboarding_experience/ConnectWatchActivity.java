/*
 * Runs the watch-pairing step of onboarding: it scans for nearby watches, lists those whose names
 * pass a filter, bonds with the one the user picks, saves it and asks the service layer to
 * connect. Then it sends the user to the notification-listener settings and on to login or the
 * main screen. Every screen change goes through refreshControls, which records the current UIState
 * that the connect button, onStart and the callbacks read. Scan results reach addDevice through
 * handleFoundBleDeviceEvent, and a link-state event that reports a connected watch moves the
 * screen to Connected. populateList must run before refreshControls(Scanning), since deviceList
 * stays null until then.
 */
package com.jalveza.android.ui.onboarding_experience;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.otto.Subscribe;
import com.jalveza.android.MainActivity;
import com.jalveza.android.R;
import com.jalveza.android.VectorApplication;
import com.jalveza.android.events.BondStateChangedEvent;
import com.jalveza.android.events.FoundBleDeviceEvent;
import com.jalveza.android.events.LinkStateChangedEvent;
import com.jalveza.android.service.nls.NLService;
import com.jalveza.android.ui.view.circularprogress.CircularProgressBar;
import com.jalveza.android.utils.Helpers;
import com.jalveza.android.utils.SharedPreferencesHelper;
import com.jalveza.android.utils.scanner.ScannerApi18;
import com.jalveza.android.utils.scanner.ScannerApi21;
import com.jalveza.android.utils.scanner.VectorScanner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConnectWatchActivity extends Activity {

    private static final Logger log = LoggerFactory.getLogger(ConnectWatchActivity.class);

    /**
     * Read with Bundle.getInt in onCreate. A value of 1 skips scanning and connects at once, and 0
     * shows the Initial screen. Any other value, or a missing key, which getInt reads as 0,
     * follows the same rules.
     */
    public static final String EXTRA_IS_PAIRED = "EXTRA_IS_PAIRED";
    /**
     * Opened with ACTION_VIEW by the troubleshooting label. If no activity can handle it, the user
     * only sees a toast.
     */
    private static final String TROUBLESHOOTING_LINK = "http://support.company.example/go/connection-troubleshooting";
    /**
     * Delay in milliseconds, 6 s, after which the UnpairedFromSettings screen leaves for the main
     * screen by itself.
     */
    private static final int DELAY_FOR_SHOWING_NOTIFICATION_SCREEN = 6000;
    /**
     * Length of one scan in milliseconds. When it ends, mRunnable stops the scan and either picks
     * the single result or reports that none was found.
     */
    private static final long SCAN_PERIOD = 6000;
    /**
     * How long the Connected screen stays up, 2.5 s, before onDeviceConnected moves on to the
     * notifications step.
     */
    private static final long DELAY_SHOW_CONNECTED_SCREEN = 2500;

    /**
     * Screens drawn by refreshControls. mCurrentState holds the last one drawn, and the connect
     * button and onStart change their behaviour when it is AllowNotifications.
     */
    private enum UIState {Initial, Scanning, Connecting, Connected, AllowNotifications, UnpairedFromSettings};
    /**
     * Set only when a device is tapped, from the first letter of its name. It stays null until
     * then, so the Connecting and Connected screens keep the layout's default image.
     */
    private enum WatchShape {Round, Square};

    private TextView mBtTblstLink;
    private TextView mBtTour;
    private Button mBtConnect;
    private TextView mLbConnect;
    private TextView mLbSearching;
    private TextView mLbFound;
    private TextView mLbWatchConnected;
    private ListView mLvDevices;
    private CircularProgressBar mSpvProgress;
    private TextView mLbInfo;
    private ImageView mImgConnectBackground;

    /**
     * Rebuilt by every populateList call around a new deviceList, so results from an earlier scan
     * are dropped.
     */
    private DeviceAdapter deviceAdapter;
    private BluetoothManager mBluetoothManager;
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * True from scanLeDevice(true) until the scan is stopped. onBackPressed and onStop use it to
     * decide whether a scan must be stopped first.
     */
    private boolean mScanning;
    /**
     * Holds only the scan timeout, mRunnable, so that callers can cancel it with removeCallbacks
     * without touching the navigation delays posted on handler.
     */
    private Handler mHandler;

    private UIState mCurrentState;
    private WatchShape mCurrentWatchShape;

    /**
     * Picks the scanner implementation by API level in onCreate. Both are driven the same way,
     * through startScan and stopScan with the adapter.
     */
    private VectorScanner scanCallback;


    private TextView txtSelectWatch;

    /**
     * Created on the main thread, so the delayed navigation runnables posted here run on it too.
     * Nothing removes them, so the posting code checks itself whether the activity is still alive
     * where that matters.
     */
    final Handler handler = new Handler();

    /**
     * Scan timeout. scanLeDevice posts it and removes any earlier copy first. The item click and
     * the back key cancel it before it can pick a device.
     */
    private Runnable mRunnable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must match the unregister in onDestroy. Without it the bus would keep delivering events
        // to a destroyed activity.
        VectorApplication.getEventBus().register(this);

        mCurrentState = UIState.Initial;
        mCurrentWatchShape = null;

        mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        // A null adapter means the device has no Bluetooth. Only a toast is shown here and the
        // screen still loads, so the connect button checks for null again before scanning.
        mBluetoothAdapter = mBluetoothManager.getAdapter();
        if (mBluetoothAdapter == null) {
            Toast.makeText(this, R.string.ble_not_supported, Toast.LENGTH_SHORT).show();
        }

        // Lollipop (API 21) and later use the newer scanner. Older versions get the API 18 one,
        // which is given this activity as its Context.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Log.d("SCANNER", "Scan callback instantiated for API_LEVEL >= 21");
            scanCallback = new ScannerApi21();
        } else {
            scanCallback = new ScannerApi18(this);
        }

        setContentView(R.layout.activity_connect_watch);
        // Drops the window background; the layout draws the whole screen.
        getWindow().setBackgroundDrawable(null);

        mBtTour = (TextView)findViewById(R.id.btTour);

        mBtTblstLink = (TextView)findViewById(R.id.btTblstLink);

        mBtConnect = (Button)findViewById(R.id.btConnect);
        mLbConnect = (TextView)findViewById(R.id.lbConnect);
        mLbSearching = (TextView)findViewById(R.id.lbSearching);
        mLbFound = (TextView)findViewById(R.id.lbFound);
        mLbWatchConnected = (TextView) findViewById(R.id.lbWatchConnected);
        mImgConnectBackground = (ImageView) findViewById(R.id.imgConnectBkg);
        mLvDevices = (ListView)findViewById(R.id.listFoundDevices);
        mSpvProgress = (CircularProgressBar)findViewById(R.id.progress);
        mLbInfo = (TextView) findViewById(R.id.lbInfo);

        txtSelectWatch = (TextView) findViewById(R.id.txtSelectWatch);

        mBtTour.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity finishes before the tour is started, so pressing back in the tour
                // does not return here.
                finish();
                Intent learnMoreIntent = new Intent(ConnectWatchActivity.this, OnboardingActivity.class);
                startActivity(learnMoreIntent);
            }
        });

        // Ends the scan after SCAN_PERIOD. With exactly one match, performItemClick at position 0
        // runs mDeviceClickListener as if the user had tapped it, so a single watch connects
        // without a tap. With none, it shows the not-found text and a retry button. With two or
        // more, the list stays up for the user to choose.
        mRunnable = new Runnable() {
            @Override
            public void run() {
                mScanning = false;
                scanCallback.stopScan(mBluetoothAdapter);
                if (deviceList.size() == 1) {
                    mLvDevices.performItemClick(null, 0, 0);
                } else if (deviceList.size() == 0){
                    mLbSearching.setVisibility(View.VISIBLE);

                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                        mLbSearching.setText(getResources().getText(R.string.alert_no_watch_found));
                    } else {
                        mLbSearching.setText(getResources().getText(R.string.alert_no_watch_found_sdk_23));
                    }

                    mBtConnect.setText(getResources().getText(R.string.button_retry));
                    mBtConnect.setVisibility(View.VISIBLE);
                }

                // Runs in every case above, so the spinner never stays up after the timeout.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mSpvProgress.setVisibility(View.GONE);
                    }
                });
            }
        };

        // From Marshmallow (API 23) on, the info label becomes a styled link to the system
        // settings, so the user can pair from there. refreshControls clears this listener at its
        // start and sets it again only for Initial.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            mLbInfo.setText(getText(R.string.pair_from_bt));
            mLbInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Request code 0 is ignored by onActivityResult, which acts only on 1234, so
                    // coming back just shows this screen again.
                    startActivityForResult(new Intent(Settings.ACTION_SETTINGS), 0);
                }
            });
            mLbInfo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            mLbInfo.setTextColor(getResources().getColor(R.color.vector_yellow_color));
            Typeface font = Typeface.createFromAsset(getAssets(), "fonts/Reader-Regular.otf");
            mLbInfo.setTypeface(font);
        }

        mBtTblstLink.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try
                        {
                            Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(TROUBLESHOOTING_LINK));
                            startActivity(myIntent);
                        }
                        catch (ActivityNotFoundException e)
                        {
                            Toast.makeText(getApplicationContext(), R.string.no_browser, Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                        }
                    }
                }
        );

        // One button with two jobs. On every screen except AllowNotifications it starts a scan,
        // after checking that Bluetooth exists and is on. On AllowNotifications it opens the
        // notification-listener settings.
        mBtConnect.setOnClickListener(new View.OnClickListener()
                                      {
                                          @Override
                                          public void onClick(View v)
                                          {
                                              if (mCurrentState != UIState.AllowNotifications) {
                                                  // then we are on connect watch screen
                                                  // trigger scan, or show dialog for bluetooth
                                                  if (mBluetoothAdapter == null) {
                                                      Toast.makeText(ConnectWatchActivity.this, R.string.ble_not_supported, Toast.LENGTH_SHORT).show();
                                                  } else if (!mBluetoothAdapter.isEnabled()) {
                                                      showEnableBluetoothDialog();
                                                  } else {
                                                      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                                          // On Marshmallow and later, when the button text
                                                          // equals "RETRY", a dialog that sends the user to
                                                          // the system settings and finishes this activity
                                                          // replaces a second scan.
                                                          if (mBtConnect.getText().equals("RETRY")) {
                                                              AlertDialog.Builder builder = new AlertDialog.Builder(ConnectWatchActivity.this, R.style.SettingsDialogStyle);
                                                              builder.setMessage(getResources().getText(R.string.alert_watch_not_found_sdk_23))
                                                                      .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                                                          public void onClick(DialogInterface dialog, int id) {
                                                                              startActivityForResult(new Intent(Settings.ACTION_SETTINGS), 0);
                                                                              ConnectWatchActivity.this.finish();
                                                                          }
                                                                      });

                                                              AlertDialog dialog = builder.create();
                                                              dialog.show();
                                                          } else {
                                                              // scanLeDevice must run first: its populateList
                                                              // creates deviceList, which
                                                              // refreshControls(Scanning) reads. The reverse order
                                                              // would read a null list on the first scan.
                                                              scanLeDevice(true);
                                                              refreshControls(UIState.Scanning);
                                                          }
                                                      } else {
                                                          scanLeDevice(true);
                                                          refreshControls(UIState.Scanning);
                                                      }
                                                  }
                                              } else {
                                                  redirectUserToAllowNotifications();
                                              }
                                          }
                                      }
        );

        // Reacts only to ACTION_DISCOVERY_FINISHED, by turning off the title bar progress and
        // setting the title. ACTION_FOUND is also in its filter but needs no handling here. It is
        // registered in onStart and unregistered in onStop.
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();

                // When discovery finishes, change the Activity title
                if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                            setProgressBarIndeterminateVisibility(false);
                            setTitle(R.string.select_device);
                            if ((deviceList != null) && (deviceList.size() == 0)) {
                            }
                        }
            }
        };

        mHandler = new Handler();

        Bundle extras = getIntent().getExtras();
        if(extras != null) {
            // getInt returns 0 when the key is absent, so a bundle without it is treated as "not
            // paired" and shows Initial.
            int isPaired = extras.getInt(EXTRA_IS_PAIRED);
            Log.d("Connect", "IS PAIRED = " + isPaired);
            if (isPaired == 1) {
                refreshControls(UIState.Connecting);

                // An already bonded watch goes straight to the service-layer connect. The screen
                // then waits for a LinkStateChangedEvent to move on.
                triggerConnect();
            } else if (isPaired == 0){
                refreshControls(UIState.Initial);
            }
        }



        // Checked last, so when this extra is true the AllowNotifications screen replaces whatever
        // the paired extra chose.
        if (getIntent().getBooleanExtra("allow_screen", false)) {
            refreshControls(UIState.AllowNotifications);
        }


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        VectorApplication.getEventBus().unregister(this);
    }

    @Subscribe
    public void handleLinkStateChangedEvent(LinkStateChangedEvent event) {
        if (Helpers.isWatchConnected()) {
            onDeviceConnected();
        }
    }

    /**
     * Records the state, then sets visibility and text for every widget on that screen. The info
     * label's click listener is cleared first, so only Initial gets the settings link back.
     * UnpairedFromSettings has its own if block, and none of the else-if branches below match it.
     */
    public void refreshControls(UIState state) {
        mCurrentState = state;
        mLbInfo.setOnClickListener(null);

        if (state == UIState.UnpairedFromSettings) {
            mBtConnect.setVisibility(View.INVISIBLE);
            mLbSearching.setVisibility(View.INVISIBLE);
            mBtTour.setVisibility(View.INVISIBLE);
            mBtTblstLink.setVisibility(View.VISIBLE);
            mSpvProgress.setVisibility(View.GONE);
            mLvDevices.setVisibility(View.GONE);
            mLbFound.setVisibility(View.INVISIBLE);
            mLbWatchConnected.setVisibility(View.INVISIBLE);

            // mLbFound was hidden just above and is shown again here with the unpaired text, so
            // the label ends up visible.
            mLbFound.setText(R.string.label_unpaired_from_settings);
            mLbFound.setVisibility(View.VISIBLE);

            mLbInfo.setText(R.string.label_auto_dismiss_note);
            mLbInfo.setVisibility(View.VISIBLE);

            txtSelectWatch.setVisibility(View.GONE);

            // Leaves for the main screen 6 s later. Nothing removes this runnable, so it fires
            // even if the user has already left this screen.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                   goToMain();
                }
            }, DELAY_FOR_SHOWING_NOTIFICATION_SCREEN);

        }

        // If populateList already added bonded watches, the list shows at once and the spinner is
        // hidden. Otherwise the searching text and spinner stay up until addDevice finds
        // something.
        if (state == UIState.Scanning) {
            mBtConnect.setVisibility(View.GONE);
            mLbSearching.setVisibility(View.VISIBLE);
            mLbSearching.setText(R.string.lets_connect_your_vector_watch);
            mBtTour.setVisibility(View.INVISIBLE);
            mSpvProgress.setVisibility(View.VISIBLE);
            mLbWatchConnected.setVisibility(View.INVISIBLE);
            mLbInfo.setVisibility(View.GONE);
            txtSelectWatch.setVisibility(View.GONE);

            if (deviceList.isEmpty()) {
                mLbFound.setVisibility(View.GONE);
                mLvDevices.setVisibility(View.GONE);
            } else {
                mLbFound.setVisibility(View.VISIBLE);
                mLvDevices.setVisibility(View.VISIBLE);
                mLbConnect.setVisibility(View.INVISIBLE);
                mSpvProgress.setVisibility(View.GONE);
                mLbSearching.setVisibility(View.INVISIBLE);
            }

            // Detaching mLbConnect from the bottom of the background image lets the list take that
            // space. Initial and AllowNotifications attach it again.
            RelativeLayout.LayoutParams mLbConnectLayoutParams = (RelativeLayout.LayoutParams) mLbConnect.getLayoutParams();
            mLbConnectLayoutParams.removeRule(RelativeLayout.ALIGN_BOTTOM);


        } else if (state == UIState.Initial) {

            // The info label is a settings link only on this screen, matching the one set in
            // onCreate for Marshmallow and later.
            mLbInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    startActivityForResult(new Intent(Settings.ACTION_SETTINGS), 0);
                }
            });

            mBtConnect.setVisibility(View.VISIBLE);
            mLbSearching.setVisibility(View.VISIBLE);
            mBtTour.setVisibility(View.INVISIBLE);
            mBtTblstLink.setVisibility(View.VISIBLE);
            mSpvProgress.setVisibility(View.GONE);
            mLvDevices.setVisibility(View.GONE);
            mLbFound.setVisibility(View.INVISIBLE);
            mLbWatchConnected.setVisibility(View.INVISIBLE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                mLbInfo.setText(getText(R.string.pair_from_bt));
            } else {
                mLbInfo.setText(R.string.label_connect_info);
            }
            mLbInfo.setVisibility(View.VISIBLE);
            mLbSearching.setText(R.string.lets_connect_your_vector_watch);
            txtSelectWatch.setVisibility(View.GONE);

            mLbConnect.setText(R.string.label_connect_watch);

            RelativeLayout.LayoutParams mLbConnectLayoutParams = (RelativeLayout.LayoutParams) mLbConnect.getLayoutParams();
            mLbConnectLayoutParams.removeRule(RelativeLayout.ALIGN_BOTTOM);
            // Anchors the connect label to the bottom of the background image again, undoing the
            // rule removed on the Scanning screen.
            mLbConnectLayoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, mImgConnectBackground.getId());

        } else if (state == UIState.Connecting) {

            // The image is swapped only once a device has been tapped. Square shows one drawable
            // and Round the other, and null keeps what is already shown.
            if (mCurrentWatchShape != null) {
                if (mCurrentWatchShape == WatchShape.Round) {
                    mImgConnectBackground.setImageDrawable(getResources().getDrawable(R.drawable.ic_luna));
                }

                if (mCurrentWatchShape == WatchShape.Square) {
                    mImgConnectBackground.setImageDrawable(getResources().getDrawable(R.drawable.ic_meridian));
                }
            }

            mBtConnect.setVisibility(View.GONE);
            mLbSearching.setVisibility(View.VISIBLE);
            mLbSearching.setText(R.string.label_connect_connecting);
            mBtTour.setVisibility(View.INVISIBLE);
            mSpvProgress.setVisibility(View.VISIBLE);
            mLbFound.setVisibility(View.GONE);
            mLvDevices.setVisibility(View.GONE);
            mLbInfo.setVisibility(View.GONE);
            txtSelectWatch.setVisibility(View.GONE);

            mLbWatchConnected.setVisibility(View.INVISIBLE);
        } else if (state == UIState.Connected) {

            if (mCurrentWatchShape != null) {
                if (mCurrentWatchShape == WatchShape.Round) {
                    mImgConnectBackground.setImageDrawable(getResources().getDrawable(R.drawable.ic_luna));
                }

                if (mCurrentWatchShape == WatchShape.Square) {
                    mImgConnectBackground.setImageDrawable(getResources().getDrawable(R.drawable.ic_meridian));
                }
            }

            // Only the connected label stays visible; the spinner is made INVISIBLE so it keeps
            // its space in the layout.
            mBtConnect.setVisibility(View.GONE);
            mLbConnect.setVisibility(View.INVISIBLE);
            mLbSearching.setVisibility(View.INVISIBLE);
            mBtTour.setVisibility(View.INVISIBLE);
            mSpvProgress.setVisibility(View.INVISIBLE);
            mLbFound.setVisibility(View.GONE);
            mLvDevices.setVisibility(View.GONE);
            mLbInfo.setVisibility(View.GONE);
            txtSelectWatch.setVisibility(View.GONE);

            mLbWatchConnected.setVisibility(View.VISIBLE);
        } else if (state == UIState.AllowNotifications) {

            // The connect button becomes the "allow" button. Its click handler checks
            // mCurrentState to send the user to the notification settings instead of scanning.
            mBtConnect.setVisibility(View.VISIBLE);
            mBtConnect.setText(R.string.button_allow);

            mLbConnect.setVisibility(View.VISIBLE);
            mLbConnect.setText(R.string.label_allow_notifications);

            RelativeLayout.LayoutParams mLbConnectLayoutParams = (RelativeLayout.LayoutParams) mLbConnect.getLayoutParams();
            mLbConnectLayoutParams.removeRule(RelativeLayout.ALIGN_BOTTOM);
            mLbConnectLayoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, mImgConnectBackground.getId());

            mLbSearching.setVisibility(View.INVISIBLE);
            mBtTour.setVisibility(View.INVISIBLE);
            mSpvProgress.setVisibility(View.INVISIBLE);
            mLbFound.setVisibility(View.GONE);
            mLvDevices.setVisibility(View.GONE);
            mLbWatchConnected.setVisibility(View.INVISIBLE);

            mLbInfo.setVisibility(View.VISIBLE);
            mLbInfo.setText(R.string.label_allow_info);
            txtSelectWatch.setVisibility(View.GONE);
        }
    }


    /**
     * Runs after every addDevice call, even when nothing was added. Once the list holds at least
     * one watch it replaces the searching UI. The label uses the singular text for one watch and
     * the plural for two or more.
     */
    private void onNewDeviceAdded() {
        if (!deviceList.isEmpty()) {
            mSpvProgress.setVisibility(View.GONE);
            mLvDevices.setVisibility(View.VISIBLE);

            mLbSearching.setVisibility(View.INVISIBLE);
            mLbConnect.setVisibility(View.INVISIBLE);
            txtSelectWatch.setVisibility(View.VISIBLE);

            mLbFound.setVisibility(View.VISIBLE);
            mLbFound.setText(deviceList.size() > 1 ? getString(R.string.label_found_many) : getString(R.string.label_found_one));
        }
    }

    /**
     * Back works in three levels. During a scan it stops the scan and cancels the timeout, so no
     * device is picked automatically, but the screen stays as it is. When the list is showing, it
     * clears the list and returns to Initial. Otherwise the activity closes as usual.
     */
    @Override
    public void onBackPressed() {
        if (mScanning) {
            scanLeDevice(false);
            mHandler.removeCallbacks(mRunnable);
        } else if (mLvDevices.getVisibility() == View.VISIBLE) {
            // The adapter holds this same list object, so clearing it here also empties what the
            // adapter will show.
            deviceList.clear();
            refreshControls(UIState.Initial);
        }
        else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The receiver is registered again on every start because onStop unregisters it.
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);

        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);

        registerReceiver(mReceiver, filter);

        // Covers a return from the notification settings that reached onStart without the
        // RESULT_OK result: if permission is now granted, onboarding moves on.
        if (mCurrentState == UIState.AllowNotifications &&
                Helpers.isNotificationListenerPermissionsEnabled(this)){
            onNotificationsAllowed();
        }

    }

    @Override
    protected void onStop() {

        // The scan is stopped while the activity is not visible. The timeout runnable is left
        // posted, so it can still fire later.
        if (mScanning) {
            scanLeDevice(false);
        }
        super.onStop();
        // unregisterReceiver throws for a receiver that is not registered. The bonding receiver
        // unregisters itself after a successful bond, so these calls are wrapped and only log on
        // failure.
        if (mBondingBroadcastReceiver != null) {
            try {
                unregisterReceiver(mBondingBroadcastReceiver);
            } catch (Exception e) {
                Log.e("Unregister", "Tried to unregister non-null bonding broadcast receiver and it failed.");
            }
        }

        if (mReceiver != null) {
            try {
                unregisterReceiver(mReceiver);
            } catch (Exception e) {
                Log.e("Unregister", "Tried to unregister non-null local broadcast receiver and it failed.");
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1234 is the request code used by redirectUserToAllowNotifications. Only an OK result
        // from that screen moves onboarding on here.
        if (requestCode == 1234 && resultCode == Activity.RESULT_OK) {
            onNotificationsAllowed();
        }
    }

    /**
     * Asks the user to turn on Bluetooth. "Yes" first opens the Bluetooth page of the system
     * settings app by explicit component. If that fails, it falls back to the generic
     * ACTION_BLUETOOTH_SETTINGS intent. The fallback's own startActivity is not guarded.
     */
    private void showEnableBluetoothDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder
                .setMessage(R.string.dialog_summary_bluetooth)
                .setTitle(R.string.dialog_title_bluetooth)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        try {
                            Intent intent = new Intent(android.content.Intent.ACTION_MAIN);
                            intent.addCategory(android.content.Intent.CATEGORY_LAUNCHER);
                            ComponentName cn = new ComponentName("com.android.settings", "com.android.settings.bluetooth.BluetoothSettings");
                            intent.setComponent(cn);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        } catch (Exception ex) {
                            Intent intentOpenBluetoothSettings = new Intent();
                            intentOpenBluetoothSettings.setAction(android.provider.Settings.ACTION_BLUETOOTH_SETTINGS);
                            startActivity(intentOpenBluetoothSettings);
                        }
                    }
                })
                .setNegativeButton(android.R.string.no, null);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Null until the first populateList. The adapter shares this object, so an add followed by
     * notifyDataSetChanged shows up in the list.
     */
    List<BluetoothDeviceCustom> deviceList;

    /**
     * Builds a fresh list and adapter for each scan and attaches the click listener. It then seeds
     * the list with bonded devices through addDevice, so they pass the same name filter and
     * duplicate check as scanned ones. mBluetoothAdapter is non-null here because the connect
     * button checks it before scanning.
     */
    private void populateList() {
        deviceList = new ArrayList<BluetoothDeviceCustom>();

        deviceAdapter = new DeviceAdapter(this, deviceList);
        mLvDevices.setAdapter(deviceAdapter);
        mLvDevices.setOnItemClickListener(mDeviceClickListener);

        // Add paired devices
        String identifier = "bonded";
        for (BluetoothDevice bluetoothDevice :  mBluetoothAdapter.getBondedDevices()) {
            addDevice(bluetoothDevice, identifier);
        }
    }

    private BroadcastReceiver mReceiver = null;
    private BroadcastReceiver mBondingBroadcastReceiver = null;

    /**
     * Handles a tapped or auto-picked device. It shows Connecting, stops the scan, cancels the
     * timeout and works out the watch shape. Then it either starts bonding or, if the device is
     * already bonded, saves it and connects.
     */
    private AdapterView.OnItemClickListener mDeviceClickListener = new AdapterView.OnItemClickListener()
    {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            // Drawn before the shape is known, so no image is set yet. onDeviceConnecting below
            // draws the screen again once mCurrentWatchShape is set.
            refreshControls(UIState.Connecting);
            scanLeDevice(false);
            mHandler.removeCallbacks(mRunnable);
            BluetoothDeviceCustom device = (BluetoothDeviceCustom) deviceList.get(position);

            String watchName = device.getBluetoothDevice().getName();
            // A name starting with 'S' is stored as "square" and anything else, including a null
            // name, as "round". For example, a name whose first letter is 'R' leads to Round and
            // the matching image.
            if (watchName != null && watchName.charAt(0) == 'S') {
                mCurrentWatchShape = WatchShape.Square;
                SharedPreferencesHelper.setWatchShape("square", ConnectWatchActivity.this);
            } else {
                mCurrentWatchShape = WatchShape.Round;
                SharedPreferencesHelper.setWatchShape("round", ConnectWatchActivity.this);
            }

            Log.d("BOND", "Bond state " + device.getBluetoothDevice().getBondState());
            // Called on the main thread, both from a tap and from mRunnable's performItemClick, so
            // this runs at once. It draws Connecting again, now with the shape image.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onDeviceConnecting();
                }
            });


            // An unbonded device starts bonding. If createBond returns false or throws, the screen
            // falls back to Initial and nothing is registered.
            if(device.getBluetoothDevice().getBondState() == BluetoothDevice.BOND_NONE) {
                boolean bondStarted = false;
                try {
                    bondStarted = Helpers.createBond(device.getBluetoothDevice());
                } catch (Exception e) {
                    System.out.println("Exception " + e.getMessage());
                }
                if (!bondStarted) {
                    refreshControls(UIState.Initial);
                    return;
                }

                IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
                // Only one bonding receiver is kept. Any earlier one is unregistered before being
                // replaced, and a failure there just means it had already unregistered itself.
                if (mBondingBroadcastReceiver != null) {
                    try {
                        unregisterReceiver(mBondingBroadcastReceiver);
                    } catch (Exception e) {
                        Log.e("Unregister", "Previous bonding broadcast receiver was already unregistered.");
                    }
                }
                // Finishes the pairing. On BOND_BONDED it unregisters itself and calls the reset
                // helper. It then saves the device and connects. If bonding drops from BONDING
                // back to NONE, it returns to Initial with the not-found text and a retry button.
                mBondingBroadcastReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        final BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                        // -1 is the fallback when an extra is missing. It matches none of the bond
                        // constants checked below, so such an intent changes nothing.
                        final int bondState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, -1);
                        final int previousBondState = intent.getIntExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, -1);

                        Log.d("BOND", "Bond state changed for: " + device.getAddress() + " new state: "
                                + bondState + " previous: " + previousBondState);

                        if (bondState == BluetoothDevice.BOND_BONDED) {
                            context.unregisterReceiver(this);

                            Helpers.unpairDrivenReset(context);
                            saveDeviceToSharedPreferences(device.getName(), device.getAddress());
                            triggerConnect();
                        }

                        // Case where pairing goes wrong and the pairing process stops...
                        if (previousBondState == BluetoothDevice.BOND_BONDING && bondState == BluetoothDevice.BOND_NONE) {
                            refreshControls(UIState.Initial);

                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                                mLbSearching.setText(getResources().getText(R.string.alert_no_watch_found));
                            } else {
                                mLbSearching.setText(getResources().getText(R.string.alert_no_watch_found_sdk_23));
                            }

                            mBtConnect.setText(getResources().getText(R.string.button_retry));
                        }
                    }
                };

                registerReceiver(mBondingBroadcastReceiver, filter);

            } else if (device.getBluetoothDevice().getBondState() == BluetoothDevice.BOND_BONDED) {
                // Device was already paired
                saveDeviceToSharedPreferences(device.getBluetoothDevice().getName(), device.getBluetoothDevice().getAddress());
                triggerConnect();
            }
        }
    };

    /**
     * Draws Connecting again and forces the spinner on, after the watch shape has been chosen.
     */
    private void onDeviceConnecting() {
        refreshControls(UIState.Connecting);
        mSpvProgress.setVisibility(View.VISIBLE);
    }

    /**
     * Called from the link-state event. It shows Connected and sets the onboarding flag. After
     * DELAY_SHOW_CONNECTED_SCREEN it either shows AllowNotifications, if the listener permission
     * is missing, or goes straight to onNotificationsAllowed.
     */
    private void onDeviceConnected() {
        mSpvProgress.setVisibility(View.GONE);
        refreshControls(UIState.Connected);
        SharedPreferencesHelper.setBooleanPreference("flag_show_onboarding", true, this);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The delayed runnable can outlive the activity, for example if the user leaves
                // within 2.5 s. Returning here avoids redrawing or starting activities from a
                // finished one.
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                if (!Helpers.isNotificationListenerPermissionsEnabled(ConnectWatchActivity.this)) {
                    refreshControls(UIState.AllowNotifications);
                } else {
                    onNotificationsAllowed();
                }
            }
        }, DELAY_SHOW_CONNECTED_SCREEN);
    }

    /**
     * Saves the newly paired watch. It clears the old CPU id, stores name and address, marks the
     * bonded watch as dirty and records the pairing time in milliseconds since the epoch. Then it
     * notifies the cloud. Both pairing paths call it before triggerConnect.
     */
    private void saveDeviceToSharedPreferences(String bondedDeviceName, String bondedDeviceAddress) {
        SharedPreferencesHelper.setWatchOldCpuId(null, this);
        Log.d("Pair:", "Name: " + bondedDeviceName + " Address: " + bondedDeviceAddress);
        SharedPreferencesHelper.setBondedDeviceName(bondedDeviceName, this);
        SharedPreferencesHelper.setBondedDeviceAddress(bondedDeviceAddress, this);

        SharedPreferencesHelper.setBooleanPreference("bonded_watch_dirty", true, this);
        SharedPreferencesHelper.setLongPreference("pref_pair_time", Calendar.getInstance().getTimeInMillis(), this);
        Helpers.notifyCloud(this);

    }

    private void triggerConnect() {
        // The fully qualified name is needed because the simple name BluetoothManager already
        // refers to the imported android.bluetooth class used in onCreate.
        com.jalveza.android.service.ble.BluetoothManager.connect(this);
    }

    private void goToMain() {
        Intent i = new Intent(this, MainActivity.class);
        // CLEAR_TOP clears any activities above an existing MainActivity in the task, and finish
        // removes this screen, so back does not return to pairing.
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        finish();
    }

    private void goToLogin() {
        Intent i = new Intent(this, LoginActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        finish();
    }

    /**
     * Returns true when no account of this type exists. Otherwise, as a side effect, it stores the
     * first account's name and marks the user as logged in before returning false.
     */
    private boolean needsLogin() {

        AccountManager mAccountManager = AccountManager.get(this);
        Account[] accounts = mAccountManager.getAccountsByType("com.jalveza.android");

        if (accounts.length < 1) {
            Log.d("Store-Apps:", "There should be at least one account in Accounts & sync");
            return true;
        }

        SharedPreferencesHelper.setAccountAddress(accounts[0].name, this);
        SharedPreferencesHelper.setLoggedInStatus(true, this);

        return false;
    }

    private void redirectUserToAllowNotifications() {
        Log.d("AllowNotif", "redirect to allow notif screen");

        // The listener service is started before its settings page opens, so the user can grant
        // access to it there.
        Intent intent = new Intent(getApplicationContext(), NLService.class);
        getApplicationContext().startService(intent);

        intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
        // Request code 1234 is the one onActivityResult checks to continue after permission is
        // granted.
        startActivityForResult(intent, 1234);
    }

    /**
     * Turns on all notification types once, then sends the user to login or the main screen. The
     * preference defaults to true when it has never been set, and is set to false after the first
     * grant, so later calls skip enableAllByDefault.
     */
    private void onNotificationsAllowed() {

        boolean enableAllNoifications = SharedPreferencesHelper.getBooleanPreference("flag_notifications_allowed_from_os", true, this);
        if (enableAllNoifications && Helpers.isNotificationListenerPermissionsEnabled(this)) {
            Helpers.enableAllByDefault(this);

            // enable all by default once, then clear the flag
            SharedPreferencesHelper.setBooleanPreference("flag_notifications_allowed_from_os", false, this);
        }

        // Both targets finish this activity, so onboarding ends here either way.
        if (needsLogin()) {
            goToLogin();
        } else {
            goToMain();
        }
    }

    /**
     * Displays the shared deviceList. Item ids are list positions, and each row shows the name
     * captured when the device was added.
     */
    class DeviceAdapter extends BaseAdapter {
        Context context;
        List<BluetoothDeviceCustom> devices;
        LayoutInflater inflater;

        public DeviceAdapter(Activity deviceListActivity, List<BluetoothDeviceCustom> devices)
        {
            context = deviceListActivity;
            inflater = LayoutInflater.from(deviceListActivity);
            this.devices = devices;
        }

        @Override
        public int getCount() {
            return devices.size();
        }

        @Override
        public Object getItem(int position) {
            return devices.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewGroup view;

            // Reuses a recycled row when the ListView offers one, and inflates
            // list_item_found_device only when none is available.
            if (convertView != null)
                view = (ViewGroup) convertView;
            else
                view = (ViewGroup) inflater.inflate(R.layout.list_item_found_device, null);

            BluetoothDeviceCustom device = devices.get(position);
            TextView textViewName = (TextView) view.findViewById(R.id.name);
            String name =  device.getName();
            textViewName.setText(name);
            return view;
        }
    }

    /**
     * Starting a scan resets the list with bonded devices and reposts the timeout. The earlier
     * timeout is removed first, so a restart leaves exactly one pending. Stopping only halts the
     * scanner and hides the spinner; callers that must also prevent the auto-pick remove mRunnable
     * themselves.
     */
    private void scanLeDevice(final boolean enable) {
        if (enable) {
            mSpvProgress.setVisibility(View.VISIBLE);

            // add paired devices to list, before doing new scan
            populateList();

            mHandler.removeCallbacks(mRunnable);
            mHandler.postDelayed(mRunnable, SCAN_PERIOD);

            mScanning = true;
            scanCallback.startScan(mBluetoothAdapter);
        } else {
            mScanning = false;
            scanCallback.stopScan(mBluetoothAdapter);
            mSpvProgress.setVisibility(View.GONE);
        }
    }

    /**
     * Adds a device only if its address is not already listed and its name passes the filter:
     * non-null, four or five characters long, and starting with 'S' or 'R'. For example, a
     * five-character name starting with 'R' is added, while one starting with 'W' or seven
     * characters long is dropped.
     */
    private void addDevice(BluetoothDevice discovDev, String bondedState) {

        boolean deviceFound = false;

        // Compares addresses, not names, so the same watch seen both as bonded and by the scan
        // appears only once. The loop always checks the whole list.
        for (BluetoothDeviceCustom bluetoothDevice: deviceList) {
            if (bluetoothDevice.getAddress().equals(discovDev.getAddress())) {
                deviceFound = true;
            }
        }

        if (!deviceFound) {
            BluetoothDeviceCustom device = new BluetoothDeviceCustom(discovDev.getName(), discovDev.getAddress(), discovDev);
            if (device != null &&
                    device.getBluetoothDevice() != null &&
                    device.getBluetoothDevice().getName() != null &&
                    (device.getBluetoothDevice().getName().length() == 4 || device.getBluetoothDevice().getName().length() == 5 ) &&
                    (device.getBluetoothDevice().getName().charAt(0) == 'S' ||
                            device.getBluetoothDevice().getName().charAt(0) == 'R')) {

                deviceList.add(device);
                deviceAdapter.notifyDataSetChanged();
            }
        }

        // Called even for duplicates and rejected devices, so the found-devices UI appears as soon
        // as the list is non-empty.
        onNewDeviceAdded();
    }

    /**
     * Ignores results once the activity is finishing or destroyed. A result that arrives before
     * the first scan finds deviceList still null; the exception that follows is caught here and
     * logged.
     */
    @Subscribe
    public void handleFoundBleDeviceEvent(FoundBleDeviceEvent event) {
        try {
            if (!this.isFinishing() && !this.isDestroyed()) {
                addDevice(event.getDevice(), "in range");
            }
        } catch (Exception e) {
            log.error("Connect watch - error in handleFoundDevice " + e.getMessage());
        }
    }

    @Subscribe
    public void handleBondStateChangedEvent(BondStateChangedEvent event) {
        if (event.getBondState() == BluetoothDevice.BOND_NONE) {
                Helpers.goToMain(this);
            }
        }

    /**
     * Holds a device with the name and address read when it was found. The address drives
     * duplicate checks and the name is what the list shows. The click handler reads the name again
     * from the wrapped BluetoothDevice to pick the watch shape.
     */
    private class BluetoothDeviceCustom {
        private String name;
        private String address;
        private BluetoothDevice bluetoothDevice;

        public BluetoothDeviceCustom (String name, String address, BluetoothDevice bluetoothDevice) {
            this.name = name;
            this.address = address;
            this.bluetoothDevice = bluetoothDevice;
        }

        public BluetoothDevice getBluetoothDevice() {
            return bluetoothDevice;
        }

        public void setBluetoothDevice(BluetoothDevice bluetoothDevice) {
            this.bluetoothDevice = bluetoothDevice;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }
    }
}
