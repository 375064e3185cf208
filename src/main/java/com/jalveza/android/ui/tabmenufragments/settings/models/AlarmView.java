/*
 * Row view for one alarm: it inflates item_alarm into itself, then uses ButterKnife to fill the
 * toggle, time and name fields.
 */
package com.jalveza.android.ui.tabmenufragments.settings.models;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.jalveza.android.R;

public class AlarmView extends RelativeLayout{

    @Bind(R.id.alarm_toggle)
    ToggleButton mToggle;

    @Bind(R.id.alarm_time)
    TextView mTime;

    @Bind(R.id.alarm_title)
    TextView mName;

    private Context mContext;

    public AlarmView(Context context) {
        super(context);
        mContext = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot true makes this RelativeLayout the parent of the inflated children, so the
        // ids bound next are found under this view.
        inflater.inflate(R.layout.item_alarm, this, true);
        // Must run after inflation; if it ran earlier, the required views would not be found and
        // binding would fail.
        ButterKnife.bind(this, this);
    }
}
