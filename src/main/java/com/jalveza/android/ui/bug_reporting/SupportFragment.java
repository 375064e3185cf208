/*
 * Builds a bug report and sends it by email. When its view is created, the fragment writes the
 * active log and a text dump of the activity table to files. It Base64-encodes each into a second
 * file and collects those files' URIs in mAttachedFilesPaths; gallery images the user picks are
 * added to the same list through onActivityResult. The send button checks the summary, the details
 * and, when the login-address box is unchecked, the typed address. It then fills an
 * ACTION_SEND_MULTIPLE intent with device and watch details, picks the recipient from the build
 * type and opens a mail chooser. A successful send result deletes the plain database dump.
 */
package com.jalveza.android.ui.bug_reporting;

import android.accounts.AccountManager;
import android.app.Fragment;
import android.bluetooth.BluetoothDevice;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.squareup.otto.Subscribe;
import com.jalveza.android.R;
import com.jalveza.android.VectorApplication;
import com.jalveza.android.database.VectorContentProvider;
import com.jalveza.android.events.BondStateChangedEvent;
import com.jalveza.android.utils.AnalyticsHelper;
import com.jalveza.android.utils.FileUtils;
import com.jalveza.android.utils.Helpers;
import com.jalveza.android.utils.SharedPreferencesHelper;
import com.jalveza.com.android.vos.update.SystemInfo;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.binary.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SupportFragment extends Fragment{

    /**
     * Request code for the mail chooser; onActivityResult uses it to delete the plain database
     * dump after a successful send.
     */
    private static final int RESULT_CODE_SEND_REPORT = 1010;
    private ImageButton mAttachFile;
    private EditText mBugSummary;
    private EditText mBugDetails;
    private EditText mOtherEmail;
    private CheckBox mIsUsingLoginEmail;
    private Button mSendBugReport;
    private static final String ALPHA_MAILING_LIST = "alpha-reports@company.example";
    private static final String BETA_MAILING_LIST = "beta-reports@company.example";
    private static final String PRODUCTION_MAILING_LIST = "support@company.example";
    /**
     * Request code for the image picker, distinct from RESULT_CODE_SEND_REPORT so onActivityResult
     * can tell the two results apart.
     */
    private final static int PICK_FROM_GALLERY = 101;
    /**
     * Attachment URIs passed as EXTRA_STREAM: the encoded log files first, then picked images in
     * the order they were picked.
     */
    private ArrayList<Uri> mAttachedFilesPaths;
    /**
     * Recipient address, chosen again from the build type on each send.
     */
    private String mContactEmail;
    private AccountManager mAccountManager;

    private final static Logger log = LoggerFactory.getLogger(SupportFragment.class);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAccountManager = AccountManager.get(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_report_bug_layout, container, false);

        mBugSummary = (EditText) rootView.findViewById(R.id.edit_text_bug_summary);
        mBugDetails = (EditText) rootView.findViewById(R.id.edit_text_bug_details);
        mOtherEmail = (EditText) rootView.findViewById(R.id.edit_text_other_mail);
        mIsUsingLoginEmail = (CheckBox) rootView.findViewById(R.id.checkbox_use_login_mail);
        mAttachFile = (ImageButton) rootView.findViewById(R.id.button_attach_file_for_bug);
        mSendBugReport = (Button) rootView.findViewById(R.id.button_send_bug_report);
        // A new list is made for each created view, so images picked for an earlier view are not
        // carried over.
        mAttachedFilesPaths = new ArrayList<>();


        // Log files are prepared when the screen opens, not at send time, so the report holds the
        // logs as they were at opening. An IOException only prints a stack trace: the form still
        // shows, and any URI added before the failure stays in the list.
        try {
            attachLogFiles();
        } catch (IOException e) {
            e.printStackTrace();
        }

        mAttachFile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleFileAttachAction();
            }
        });

        mSendBugReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleSendingBugReport();
            }
        });

        mIsUsingLoginEmail.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                checkEmailUsed(b);
            }
        });
        // When the box starts unchecked, this fires the listener set just above, which hides the
        // other-address field, so the login address is the default.
        mIsUsingLoginEmail.setChecked(true);

        return rootView;
    }

    /**
     * Hides the other-address field while the login address is in use and shows it otherwise;
     * hasEmail checks that field only when the box is unchecked.
     */
    private void checkEmailUsed(boolean b) {
        if (b) {
            mOtherEmail.setVisibility(View.GONE);
        } else {
            mOtherEmail.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Adds two attachments in order: the active log, then a dump of the activity table. Each is
     * read back whole, Base64-encoded without line chunking (the false argument) and written to
     * its own file, whose URI is added. The encoded copies are what gets sent. The fragment must
     * be attached, since the query goes through getActivity().
     */
    private void attachLogFiles() throws IOException {

        // Getting the log file
        File originalFile = FileUtils.getActiveLogFile();



        // Reading the file and encoding it in Base64
        String logAsString = StringUtils.newStringUtf8(Base64.encodeBase64(read(originalFile), false));

        // Getting the output file
        File log = FileUtils.getActiveLogBaseFile();
        // PrintWriter on a File creates or truncates it, so each run replaces the last encoded
        // copy instead of appending to it.
        PrintWriter out = new PrintWriter(log);

        // Writing the file
        out.print(logAsString);

        // Closing the file
        out.close();

        mAttachedFilesPaths.add(Uri.fromFile(log));

        /**
         * Database log file.
         */
        File databaseLogFile = FileUtils.getDatabaseFile();

        // FileWriter without the append flag overwrites the previous dump, so the file holds only
        // this run's rows.
        FileWriter fw = new FileWriter(databaseLogFile.getAbsoluteFile());
        BufferedWriter bw = new BufferedWriter(fw);

            // Iterating trough data from activity table
            Cursor c = getActivity().getContentResolver().query(VectorContentProvider.CONTENT_URI_ACTIVITY, new String[] {
                    "calories",
                    "distance",
                    "value",
                    "timestamp",
                    "avg_period",
                    "activity_google_fit_dirty",
                    "activity_google_fit_dirty_dist",
                    "activity_google_fit_dirty_cal"},
                    null, null, null);
            // On an empty table moveToFirst is false; the dump stays empty but is still encoded
            // and attached.
            if (c != null && c.moveToFirst()) {

                do {
                    int calories = c.getInt(c.getColumnIndex("calories"));
                    int distance = c.getInt(c.getColumnIndex("distance"));
                    int steps = c.getInt(c.getColumnIndex("value"));
                    int timestamp = c.getInt(c.getColumnIndex("timestamp"));
                    int s = c.getInt(c.getColumnIndex("activity_google_fit_dirty"));
                    int d = c.getInt(c.getColumnIndex("activity_google_fit_dirty_dist"));
                    int f = c.getInt(c.getColumnIndex("activity_google_fit_dirty_cal"));
                    // Each row becomes one line. For example, timestamp 1000, 50 calories,
                    // distance 200, 300 steps and flags 1 0 0 give "Activity ts = 1000 calories =
                    // 50 | distance = 200 | steps =300 | google fit dirty (s, d, c) 1 0 0".
                    bw.write("Activity ts = " + timestamp + " calories = " + calories + " | distance = " + distance
                            + " | steps =" + steps + " | google fit dirty (s, d, c) " + s + " " + d + " " + f + "\n");

                } while (c.moveToNext());

            }
            // Closing the writer flushes the buffered rows, so the dump on disk is complete before
            // read() encodes it below.
            bw.close();
            c.close();


        // Reading the file and encoding it in Base64
        logAsString = StringUtils.newStringUtf8(Base64.encodeBase64(read(databaseLogFile), false));

        File databaseLogFileBase = FileUtils.getDatabaseBaseFile();
        PrintWriter o = new PrintWriter(databaseLogFileBase);

            // Writing the file
        o.print(logAsString);

            // Closing the file
        o.close();

            mAttachedFilesPaths.add(Uri.fromFile(databaseLogFileBase));

    }

    /**
     * Runs three checks, picks a recipient, builds the mail intent and opens a chooser. The checks
     * short-circuit in the order summary, email, details, so one tap shows at most one error
     * toast.
     */
    private void handleSendingBugReport() {
        if (hasBugSummary() && hasEmail() && hasBugDetails()) {

            // Dev builds share the alpha list; a build that is not alpha, dev or beta gets the
            // production address.
            if (Helpers.isAlphaBuild() || Helpers.isDevBuild()) {
                mContactEmail = ALPHA_MAILING_LIST;
            } else if (Helpers.isBetaBuild()) {
                mContactEmail = BETA_MAILING_LIST;
            } else {
                mContactEmail = PRODUCTION_MAILING_LIST;
            }

            if (mContactEmail == null) {
                log.error("Bug report - There should be a sending email.");
            }
            String mailTitle = "[Android] " + mBugSummary.getText().toString();
            String mailText = mBugDetails.getText().toString();

            log.debug("Bug report - mail title, text, contact address, dest address: " + mailTitle + " "
                                    + mailText + "  " + mContactEmail + " " + mContactEmail);

            // SEND_MULTIPLE is needed because EXTRA_STREAM carries a list of URIs; the
            // message/rfc822 type steers the chooser toward mail apps.
            Intent in = new Intent(Intent.ACTION_SEND_MULTIPLE);
            in.setType("message/rfc822");

            in.putExtra(Intent.EXTRA_SUBJECT, mailTitle);

        // extract app version, from manifest file
        String appVersion=null;
        // If the package lookup throws, appVersion stays null and the body shows "Android app
        // version: null".
        PackageManager manager = this.getActivity().getPackageManager();
        String packageName = this.getActivity().getPackageName();
        try {
            PackageInfo info = manager.getPackageInfo(packageName, 0);
            appVersion = info.versionName;
        } catch (Exception e) {
            log.error("Support - Can't retrieve appVersion: stack = ", e);
        }

        // Last watch system info saved in preferences. Only when it exists are the login address
        // and the local time zone name filled in; otherwise both stay empty unless the typed
        // address replaces the first.
        SystemInfo watchSystemInfo = VectorApplication.getPrefInstance().getObject("last_known_system_info", SystemInfo.class);
        String watchSysInfoToString = "";
        String mailWatchSysInfo = "No watch system info";
        String loginMail = "";
        String localTimeZone = "";

        if (watchSystemInfo != null) {
            watchSysInfoToString = watchSystemInfo.toString();
            loginMail = SharedPreferencesHelper.getAccountAddress(getActivity());
            TimeZone timeZone = Calendar.getInstance ().getTimeZone ();
            localTimeZone = timeZone.getDisplayName();
        }
        // Without the login address, replies go to the address the user typed in.
        if (!mIsUsingLoginEmail.isChecked()) {
            loginMail = mOtherEmail.getText().toString();
        }

        // Device and watch details come first and the user's text comes last, after the separator
        // line. With saved watch info, its line ends in two newlines; without it, the fallback
        // text is followed by one.
        in.putExtra(Intent.EXTRA_TEXT, "\n Android app version: " + appVersion + " "
        + "\n Android API Level: " + Build.VERSION.SDK_INT + "\n"
        + "Device: " + Build.DEVICE + "\n"
        + "Manufacturer: " + Build.MANUFACTURER + "\n"
        + "Model: " + Build.MODEL + " (" + Build.PRODUCT + ") " + "\n"
        + (watchSystemInfo!=null?"Watch system info: " + watchSysInfoToString + "\n" :mailWatchSysInfo)  + "\n"
        + "Watch ID: " + SharedPreferencesHelper.getBondedDeviceName(getActivity()) + "\n"
        + "Watch SN: " + SharedPreferencesHelper.getStringPreference("pref_serial_number", null, getActivity()) + "\n"
        + "User login: " + loginMail + "\n"
        + "User type: " + SharedPreferencesHelper.getStringPreference("account_update_type", null, getActivity()) + "\n"
        + "Local timezone: " + localTimeZone + "\n\n"
        + "------- Bug report " + "starts" + " " + "below " + "-------\n\n"
        + mailText);

        // EXTRA_EMAIL takes an array of recipients; here it holds just the address chosen from the
        // build type.
        in.putExtra(Intent.EXTRA_EMAIL, new String[]{mContactEmail});

        in.putParcelableArrayListExtra(Intent.EXTRA_STREAM, mAttachedFilesPaths);

        // This is logged before the chooser opens, so it counts attempts, including ones the user
        // cancels and ones with no mail app.
        AnalyticsHelper.logEvent(getActivity(), AnalyticsHelper.AnalyticsCategory.ANALYTICS_CATEGORY_SUPPORT_TICKET,
                AnalyticsHelper.AnalyticsAction.ANALYTICS_ACTION_SENT, (String) null);

        try {
            // The chooser's result comes back under RESULT_CODE_SEND_REPORT. If no app can take
            // it, ActivityNotFoundException is caught and a toast is shown.
            startActivityForResult(Intent.createChooser(in, "Send mail..."), RESULT_CODE_SEND_REPORT);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(getActivity(),R.string.no_email_clients, Toast.LENGTH_SHORT).show();
            log.error("Support - Start activity for results: stack = ", ex);
        }
    }

}

        /**
         * Returns true for a non-empty summary; otherwise it shows an error toast and returns
         * false.
         */
        private boolean hasBugSummary() {
        boolean summary;

        if (!TextUtils.isEmpty(mBugSummary.getText().toString())) {
        summary = true;
        }
        else {
        summary = false;
        Toast.makeText(getActivity(), R.string.bug_summary_error, Toast.LENGTH_SHORT).show();
        }

        return summary;
        }

        /**
         * Works like hasBugSummary but on the details field, with its own message.
         */
        private boolean hasBugDetails() {
        boolean detail;

        if (!TextUtils.isEmpty(mBugDetails.getText().toString())) {
        detail = true;
        }
        else {
        detail = false;
        Toast.makeText(getActivity(), R.string.bug_list_error, Toast.LENGTH_SHORT).show();
        }

        return detail;
        }

        /**
         * Passes at once when the login address is used; only a typed address is checked. The
         * check looks at the text from the last '@': it needs a '.' there, at least one character
         * between the '@' and the last '.', and at least one after that '.'. Nothing before the
         * '@' is checked. Every failing branch shows the same toast.
         */
        private boolean hasEmail() {
            boolean email = true;

            if (!mIsUsingLoginEmail.isChecked()) {
                String otherMail = mOtherEmail.getText().toString();
                log.debug("Not using login email. Other email is: " + otherMail);

                if (!TextUtils.isEmpty(otherMail)) {
                    if (otherMail.contains("@")) {
                        int lastIndexOfArond = otherMail.lastIndexOf("@");
                        String aroundToEnd = otherMail.substring(lastIndexOfArond);


                        if (aroundToEnd.contains(".")) {
                            int lastIndexOfDot = aroundToEnd.lastIndexOf(".");
                            String dotToEnd = aroundToEnd.substring(lastIndexOfDot);

                            if (aroundToEnd.length() - dotToEnd.length() < 2) {
                                email = false;
                                Toast.makeText(getActivity(), R.string.email_format_error, Toast.LENGTH_SHORT).show();
                            } else if (dotToEnd.length() < 2) {
                                email = false;
                                Toast.makeText(getActivity(), R.string.email_format_error, Toast.LENGTH_SHORT).show();

                            }

                        } else {
                            email = false;
                            Toast.makeText(getActivity(), R.string.email_format_error, Toast.LENGTH_SHORT).show();
                        }



                    } else {
                        email = false;
                        Toast.makeText(getActivity(), R.string.email_format_error, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    email = false;
                    Toast.makeText(getActivity(), R.string.email_format_error, Toast.LENGTH_SHORT).show();
                }

            }

            return email;
        }

    /**
     * Opens a chooser for any image content; the pick comes back under PICK_FROM_GALLERY.
     */
    private void handleFileAttachAction() {

        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);

        intent.putExtra("return-data", true);
        startActivityForResult(Intent.createChooser(intent, "Complete action using"),
                        PICK_FROM_GALLERY);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == PICK_FROM_GALLERY) {
            if (resultCode != getActivity().RESULT_OK) {
                // do nothing!
            } else {
                Uri selectedImage = data.getData();
                String attachmentFile;
                String[] filePathColumn = {MediaStore.Images.Media.DATA};

                Cursor cursor = getActivity().getContentResolver().query(selectedImage,
                        filePathColumn, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {

                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    // getColumnIndex gives -1 when the provider lacks the column; then the path is
                    // null and nothing is attached.
                    attachmentFile = columnIndex >= 0 ? cursor.getString(columnIndex) : null;
                    log.debug("Attachment Path: " + attachmentFile);
                    if (attachmentFile != null) {
                        Uri bitmapUri = Uri.parse("file://"+attachmentFile);
                        mAttachedFilesPaths.add(bitmapUri);
                    }
                }
                // The cursor is closed whether or not a row was found.
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        if (requestCode == RESULT_CODE_SEND_REPORT) {
            if (resultCode == getActivity().RESULT_OK) {
                File logFile = FileUtils.getDatabaseFile();
                // The file is deleted only on RESULT_OK; any other result leaves the dump, which
                // the next attachLogFiles overwrites.
                logFile.delete();
            }
        }

    }

    /**
     * Reads the whole file into memory in 4096-byte chunks. The caller then holds the bytes plus a
     * Base64 copy about 4/3 their size; for example, 3000 bytes become 4000 characters. Failures
     * on close are swallowed, but a failure to open or read reaches attachLogFiles.
     */
    public byte[] read(File file) throws IOException {
        ByteArrayOutputStream ous = null;
        InputStream ios = null;
        try {
            byte[] buffer = new byte[4096];
            ous = new ByteArrayOutputStream();
            ios = new FileInputStream(file);
            int read = 0;
            while ((read = ios.read(buffer)) != -1) {
                ous.write(buffer, 0, read);
            }
        } finally {
            try {
                if (ous != null)
                    ous.close();
            } catch (IOException e) {
            }

            try {
                if (ios != null)
                    ios.close();
            } catch (IOException e) {
            }
        }
        return ous.toByteArray();
    }

    /**
     * Called by the Otto bus for each posted BondStateChangedEvent while this fragment is
     * registered as a subscriber.
     */
    @Subscribe
    public void handleBondStateChangedEvent(BondStateChangedEvent bondStateChangedEvent) {
        // Only BOND_NONE acts here; the bonding and bonded states are ignored.
        if (bondStateChangedEvent.getBondState() == BluetoothDevice.BOND_NONE) {
            // Watch unbonded: return to the main screen.
            Helpers.goToMain(getActivity());
        }
    }

}
