/*
 * Turns a user's abuse report on a store item into an email draft. reportAbuse rejects an empty
 * message with an alert. Otherwise handleReportAbuse picks the recipient list by build type, puts
 * app, phone, watch and account details into the body above the user's text, and opens the system
 * chooser for mail apps. If no mail app can take the message, it alerts the presenter.
 */
package com.jalveza.android.ui.tabmenufragments.store.interactor;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.jalveza.android.R;
import com.jalveza.android.VectorApplication;
import com.jalveza.android.models.StoreElement;
import com.jalveza.android.ui.tabmenufragments.store.presenter.StoreReportAbusePresenter;
import com.jalveza.android.utils.Helpers;
import com.jalveza.android.utils.SharedPreferencesHelper;
import com.jalveza.com.android.vos.update.SystemInfo;

import java.util.Calendar;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StoreReportAbuseInteractorImpl implements StoreReportAbuseInteractor {

    //***************************: class TAG :***************************//
    private static final Logger log = LoggerFactory.getLogger(StoreReportAbuseInteractorImpl.class);


    //***************************: prod strings :***************************//
    private static final String PRODUCTION_MAILING_LIST = "support@mail.example";
    private static final String BETA_MAILING_LIST = "beta-list@mail.example";
    private static final String ALPHA_MAILING_LIST = "alpha-list@mail.example";


    //***************************: variables :***************************//
    private Context mContext;
    private StoreReportAbusePresenter.Interactor mPresenter;
    /**
     * Recipient chosen by handleReportAbuse on each call; it keeps the last chosen address between
     * calls.
     */
    private String mContactEmail;


    //***************************: constructor/s :***************************//
    public StoreReportAbuseInteractorImpl(Context ctx, StoreReportAbusePresenter.Interactor presenter) {
        this.mContext = ctx;
        this.mPresenter = presenter;
    }



    //***************************: public :***************************//
    @Override
    public void reportAbuse(StoreElement store, String reportMessage) {
        // TextUtils.isEmpty treats both null and "" as empty, so either one shows the add-comment
        // alert and no mail is built.
        if (TextUtils.isEmpty(reportMessage)) {
            mPresenter.displayAlert(this.mContext.getString(R.string.please_add_comment), 2000);
        } else {
            handleReportAbuse(store, reportMessage);
        }
    }


    //***************************: private :***************************//
    private void handleReportAbuse(StoreElement store, String reportMessage) {
        // Alpha and dev builds share one list, beta builds get their own, and any other build goes
        // to the production list. Alpha or dev is checked first, so it wins even if the beta check
        // would also pass.
        if (Helpers.isAlphaBuild() || Helpers.isDevBuild()) {
            mContactEmail = ALPHA_MAILING_LIST;
        } else if (Helpers.isBetaBuild()) {
            mContactEmail = BETA_MAILING_LIST;
        } else {
            mContactEmail = PRODUCTION_MAILING_LIST;
        }


        final String mailTitle = "[Android] Report Abuse";
        final String mailText = reportMessage;

        final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
        // The rfc822 type narrows the chooser to apps that handle mail messages.
        emailIntent.setType("message/rfc822");
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, mailTitle);

        PackageManager manager = mContext.getPackageManager();
        String appVersion = null;
        String packageName = mContext.getPackageName();

        try {
            // If the package lookup throws, appVersion stays null, and the body shows the text
            // null after the version label, because StringBuilder appends a null String that way.
            appVersion = manager.getPackageInfo(packageName, 0).versionName;
        } catch (Exception e) {
            log.error("Support - Can't retrieve appVersion: stack = ", e);
        }

        // The login address and time zone are read only when a watch system info was stored.
        // Without it they stay empty, and the body says there is no watch system info.
        SystemInfo lastSystemInfo = VectorApplication.getPrefInstance().getObject("last_known_system_info", SystemInfo.class);
        String watchSystemInfo = "";
        String loginMail = "";
        String timeZone = "";

        if(lastSystemInfo != null){
            watchSystemInfo = lastSystemInfo.toString();
            loginMail = SharedPreferencesHelper.getAccountAddress(mContext);
            timeZone = Calendar.getInstance().getTimeZone().getDisplayName();
        }

        StringBuilder completeMail = new StringBuilder();
        // The body lists the diagnostics first and puts the user's message last, after a separator
        // line, appended unchanged.
        completeMail.append("\n Android app version: ")
                .append(appVersion).append(" ")
                .append("\n Android API Level: ").append(Build.VERSION.SDK_INT).append("\n")
                .append("Device: ").append(Build.DEVICE).append("\n")
                .append("Manufacturer: ").append(Build.MANUFACTURER).append("\n")
                .append("Model: ").append(Build.MODEL).append(" (")
                .append(Build.PRODUCT).append(") ").append("\n")
                .append(!TextUtils.isEmpty(watchSystemInfo)
                        ? "Watch system info: " + watchSystemInfo + "\n"
                        : "No watch system info").append("\n")
                .append("Watch ID: ").append(SharedPreferencesHelper.getBondedDeviceName(this.mContext)).append("\n")
                .append("Watch SN: ").append(SharedPreferencesHelper.getStringPreference("pref_serial_number", null, this.mContext)).append("\n")
                .append("User login: ").append(loginMail).append("\n")
                .append("User type: ").append(SharedPreferencesHelper.getStringPreference("account_update_type", null, this.mContext)).append("\n")
                .append("App/stream id: ").append(store.getId()).append("\n")
                .append("App/stream uuid: ").append(store.getUuid()).append("\n")
                .append("Local timezone: ").append(timeZone).append("\n\n")
                .append("------- Abuse ").append("starts").append(" ").append("below ").append("-------\n\n")
                .append(mailText);

        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, completeMail.toString());
        // EXTRA_EMAIL expects an array of addresses, so the single recipient is wrapped in a
        // one-element array.
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{mContactEmail});

        try {
            // The chooser lets the user pick a mail app. If no activity can handle the intent, the
            // ActivityNotFoundException is caught, the presenter shows the no-email-clients alert
            // and the error is logged.
            mContext.startActivity(Intent.createChooser(emailIntent, "Send mail..."));
        } catch (ActivityNotFoundException ex) {
            mPresenter.displayAlert(this.mContext.getString(R.string.no_email_clients), 1500);
            log.error("Support - Start activity for results: stack = ", ex);
        }
    }
}
