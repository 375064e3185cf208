/*
 * A RelativeLayout that inflates item_timezone into itself and shows one time zone name, which
 * bind sets.
 */
package com.jalveza.android.ui.tabmenufragments.streams;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalveza.android.R;

public class StreamView extends RelativeLayout {

    private Context mContext;
    private RelativeLayout mLayout;
    private TextView mTimeZoneTextView;

    public StreamView(Context context) {
        super(context);

        mContext = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        inflater.inflate(R.layout.item_timezone, this, true);

        mLayout = (RelativeLayout) findViewById(R.id.timezoneElementLayout);
        mTimeZoneTextView = (TextView) findViewById(R.id.timezoneName);
    }

    /**
     * Each call replaces the name shown before.
     */
    public void bind(String timeZone) {
        mTimeZoneTextView.setText(timeZone);
    }
}
