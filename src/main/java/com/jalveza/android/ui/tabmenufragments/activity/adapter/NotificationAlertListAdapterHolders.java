/*
 * Holds references to the two views of a notification alert row. The delegator builds one holder
 * per inflated row and reuses it on every bind of that view.
 */
package com.jalveza.android.ui.tabmenufragments.activity.adapter;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jalveza.android.R;

public class NotificationAlertListAdapterHolders {

    private NotificationAlertListAdapterHolders() {
        /* prevent from instantiation */
    }
    @SuppressLint("ResourceType")
    public static class RowViewHolder {
        public Button alert;
        public TextView dateTag;

        public RowViewHolder(View view) {
            // Each cast assumes the id belongs to a Button or a TextView; an id missing from the
            // layout leaves that field null, and bindViewHolder then fails.
            alert = (Button) view.findViewById(R.id.activityAlertsButton);
            dateTag = (TextView) view.findViewById(R.id.date);
        }
    }
}
