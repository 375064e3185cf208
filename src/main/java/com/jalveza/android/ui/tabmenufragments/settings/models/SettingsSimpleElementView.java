/*
 * Plain settings row that holds only a text label inflated from item_settings_simple_element;
 * setLabel is its one public operation.
 */
package com.jalveza.android.ui.tabmenufragments.settings.models;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalveza.android.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SettingsSimpleElementView extends RelativeLayout{

    private RelativeLayout mLayout;

    private TextView mLabel;

    private Context mContext;

    private Logger log = LoggerFactory.getLogger(SettingsSimpleElementView.class);

    public SettingsSimpleElementView(Context context) {
        super(context);
        mContext = context;

        init(context);
    }

    public SettingsSimpleElementView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Both constructors call this, so views built in code and views from XML get the same
     * children.
     */
    private void init(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.item_settings_simple_element, this, true);

        // The ids are looked up only after inflation, because before it findViewById would not
        // find these children.
        mLayout = (RelativeLayout) findViewById(R.id.settingsSimpleElementLayout);
        mLabel = (TextView) findViewById(R.id.settingsSimpleElementLabel);

    }

    /**
     * Writes to the label cached by init, so it relies on the layout containing
     * settingsSimpleElementLabel.
     */
    public void setLabel(String label) {
        this.mLabel.setText(label);
    }
}
