/*
 * Settings row with a text label and an icon. init inflates item_settings_element into this view
 * and binds the two fields through ButterKnife; the setters then change the label text, the image
 * resource and the image's visibility.
 */
package com.jalveza.android.ui.tabmenufragments.settings.models;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.jalveza.android.R;

public class SettingsMainElementView extends RelativeLayout {

    @Bind(R.id.label_text)
    TextView mLabel;

    @Bind(R.id.label_image)
    ImageView mImage;

    public SettingsMainElementView(Context context) {
        super(context);
        init(context);
    }

    public SettingsMainElementView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init (Context context) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot true, inflate returns this view itself, so binding against view
        // searches the newly added children.
        View view = inflater.inflate(R.layout.item_settings_element, this, true);

        ButterKnife.bind(this, view);
    }

    public void setLabel(String label) {
        this.mLabel.setText(label);
    }

    public void setImageResource(int id) {
        this.mImage.setImageResource(id);
    }

    /**
     * Expects a View visibility constant; GONE also frees the icon's space in the layout, while
     * INVISIBLE keeps it.
     */
    public void setImageVisibility(int visibility) { this.mImage.setVisibility(visibility);}
}
