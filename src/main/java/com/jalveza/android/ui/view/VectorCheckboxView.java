/*
 * Turns an ImageView into a checkbox: it keeps a boolean and shows the checked or unchecked
 * drawable to match, and all three constructors start it unchecked so state and image agree from
 * creation.
 */
package com.jalveza.android.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.jalveza.android.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VectorCheckboxView extends ImageView {

    private boolean mChecked;

    private static final Logger log = LoggerFactory.getLogger(VectorCheckboxView.class);

    public VectorCheckboxView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        setChecked(false);
    }

    public VectorCheckboxView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setChecked(false);
    }

    public VectorCheckboxView(Context context) {
        super(context);

        setChecked(false);
    }

    public boolean isChecked() {
        return this.mChecked;
    }

    /**
     * This is the only writer of mChecked and it always updates the drawable, so state and image
     * cannot drift apart; no listener is fired, so callers toggle and save the state themselves.
     */
    public void setChecked(boolean checked) {
        this.mChecked = checked;

        if (checked) {
            setImageResource(R.drawable.ic_checked_checkbox);
        } else {
            setImageResource(R.drawable.ic_unchecked_checkbox);
        }
    }
}
