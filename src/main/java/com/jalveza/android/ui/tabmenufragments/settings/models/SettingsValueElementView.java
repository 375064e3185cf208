/*
 * Settings row that pairs a label with a value text, both drawn in vector_metal_grey. The
 * constructors share init, which inflates the layout and caches the two TextViews; setLabel and
 * setValue only replace their text.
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

public class SettingsValueElementView extends RelativeLayout{

    private RelativeLayout mLayout;

    private TextView mLabel;

    private TextView mValue;

    private Context mContext;

    private Logger log = LoggerFactory.getLogger(SettingsValueElementView.class);

    public SettingsValueElementView(Context context) {
        super(context);

        init(context);
    }

    public SettingsValueElementView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    /**
     * Runs for both constructors, so every instance has its children and colors before any setter
     * is called.
     */
    private void init(Context context) {
        mContext = context;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.item_settings_value_element, this, true);

        mLayout = (RelativeLayout) findViewById(R.id.settingsValueElementLayout);
        mLabel = (TextView) findViewById(R.id.settingsValueElementLabel);
        mValue = (TextView) findViewById(R.id.settingsValueElementValue);

        // Applied after the lookup, these colors override any colors set in the layout XML.
        mLabel.setTextColor(getResources().getColor(R.color.vector_metal_grey));
        mValue.setTextColor(getResources().getColor(R.color.vector_metal_grey));
    }

    public void setLabel(String label) {
        this.mLabel.setText(label);
    }

    /**
     * Changes only the displayed text; the row stores no value of its own.
     */
    public void setValue(String value) {
        this.mValue.setText(value);
    }
}
