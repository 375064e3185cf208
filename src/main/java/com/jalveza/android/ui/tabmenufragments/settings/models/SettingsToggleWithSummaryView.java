/*
 * Settings row with a title, a summary line and a Switch. init inflates the layout, caches the
 * children, sets the text colors, and shrinks both texts when the device language is not English.
 * The owner supplies the text, the switch state and the change listener through the setters.
 * isEnabled reports the switch's enabled state rather than the row's own.
 */
package com.jalveza.android.ui.tabmenufragments.settings.models;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.jalveza.android.R;

import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SettingsToggleWithSummaryView extends RelativeLayout{

    private RelativeLayout mLayout;

    private TextView mTitle;

    private TextView mSummary;

    private Switch mSwitch;

    private Context mContext;

    private Logger log = LoggerFactory.getLogger(SettingsToggleWithSummaryView.class);

    public SettingsToggleWithSummaryView(Context context) {
        super(context);

        init(context);
    }

    public SettingsToggleWithSummaryView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    private void init(Context context) {
        mContext = context;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.item_settings_toggle_with_summary_element, this, true);

        mLayout = (RelativeLayout) findViewById(R.id.contextualElementLayout);
        mTitle = (TextView) findViewById(R.id.summaryToggleElementTitle);
        mSummary = (TextView) findViewById(R.id.summaryToggleElementSummary);
        mSwitch = (Switch) findViewById(R.id.summaryToggleOnOffSwitch);

        mTitle.setTextColor(getResources().getColor(R.color.vector_metal_grey));

        mSummary.setTextColor(getResources().getColor(R.color.vector_metal_grey_st));

        // Read once at inflation; a later locale change does not resize text in an existing row.
        Locale current = context.getResources().getConfiguration().locale;

        // Any language code containing "en" keeps the sizes from the layout; for another code, for
        // example "de", the summary becomes 12sp and the title 13sp.
        if (!current.getLanguage().contains("en")) {
            mSummary.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            mTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        }

    }

    public void setTitle(String title) {
        this.mTitle.setText(title);
    }

    public void setSummary(String summary) {
        this.mSummary.setText(summary);
    }

    /**
     * If a listener is already installed, a change of state here runs it just as a tap would.
     */
    public void setSwitch(boolean b) {
        this.mSwitch.setChecked(b);
    }

    /**
     * Replaces any earlier listener; the row installs none of its own.
     */
    public void setOnCheckChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        this.mSwitch.setOnCheckedChangeListener(listener);
    }

    /**
     * Delegates to the switch, so calling setEnabled on this row itself does not change what this
     * returns.
     */
    @Override
    public boolean isEnabled(){
        return this.mSwitch.isEnabled();
    }
}
