/*
 * Section header with a label and an image. It has the same fields and setters as
 * SettingsMainElementView but is inflated from item_settings_section. Both constructors inflate
 * and bind, so the setters work whether the view was created in code or from XML.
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

public class SettingsSectionView extends RelativeLayout {

    @Bind(R.id.label_text)
    TextView mLabel;

    @Bind(R.id.label_image)
    ImageView mImage;

    public SettingsSectionView(Context context) {
        super(context);
        init(context);
    }

    public SettingsSectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init (Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot true, the returned view is this layout, and it now contains the
        // section's children.
        View view = inflater.inflate(R.layout.item_settings_section, this, true);

        // Binding needs the children added just above; otherwise the required ids are missing.
        ButterKnife.bind(this, view);
    }

    public void setLabel(String label) {
        this.mLabel.setText(label);
    }

    public void setImageResource(int id) {
        this.mImage.setImageResource(id);
    }

    /**
     * Takes View.VISIBLE, INVISIBLE or GONE; GONE removes the image's space from the layout.
     */
    public void setImageVisibility(int visibility) {
        this.mImage.setVisibility(visibility);
    }
}
