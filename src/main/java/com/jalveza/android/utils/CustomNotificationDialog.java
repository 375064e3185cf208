/*
 * Builds an AlertDialog.Builder whose content view is the inflated notification layout, with
 * alertText showing the given text; the caller still has to build and show the dialog.
 */
package com.jalveza.android.utils;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.jalveza.android.R;

public class CustomNotificationDialog {

    public static AlertDialog.Builder create(Context context, LayoutInflater layoutInflater, String alertText) {
        View myView = layoutInflater.inflate(R.layout.alert_notification_layout, null);

        ((TextView) myView.findViewById(R.id.alertText)).setText(alertText);

        return new AlertDialog.Builder(context)
                .setView(myView);
    }
}
