/*
 * Read-only settings row that shows a title and a one-line summary. Both constructors run init,
 * which inflates item_settings_info into this layout, looks up the children and applies fixed
 * colors; setTitle and setSummary then only change the text.
 */
package com.jalveza.android.ui.tabmenufragments.settings.models;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalveza.android.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SettingsInfoElementView extends RelativeLayout{

    private RelativeLayout mLayout;

    private TextView mTitle;

    private TextView mSummary;

    private Context mContext;

    private Logger log = LoggerFactory.getLogger(SettingsInfoElementView.class);

    public SettingsInfoElementView(Context context) {
        super(context);

        init(context);
    }

    public SettingsInfoElementView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    /**
     * Shared by both constructors, so code-built and XML-inflated rows look the same.
     */
    private void init(Context context) {
        mContext = context;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.item_settings_info, this, true);

        mLayout = (RelativeLayout) findViewById(R.id.settingsInfoElementLayout);
        mTitle = (TextView) findViewById(R.id.settingsInfoElementTitle);
        mSummary = (TextView) findViewById(R.id.settingsInfoElementSummary);

        // The colors are applied once here, so text set later through the setters keeps them.
        mTitle.setTextColor(getResources().getColor(R.color.vector_metal_grey));

        mSummary.setTextColor(getResources().getColor(R.color.vector_metal_grey_st));
        // Together, these three calls keep the summary to a single line and cut any overflow with
        // an ellipsis at the end, so a long value cannot make the row taller.
        mSummary.setSingleLine(true);
        mSummary.setLines(1);
        mSummary.setEllipsize(TextUtils.TruncateAt.END);
    }

    public void setTitle(String title){
        this.mTitle.setText(title);
    }

    public void setSummary(String summary){
        this.mSummary.setText(summary);
    }
}
