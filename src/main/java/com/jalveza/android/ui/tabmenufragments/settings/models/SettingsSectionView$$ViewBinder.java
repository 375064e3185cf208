/*
 * Fills a SettingsSectionView's label and image fields with the views whose ids are label_text and
 * label_image, and clears those fields on unbind.
 */
package com.jalveza.android.ui.tabmenufragments.settings.models;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.jalveza.android.R;

public class SettingsSectionView$$ViewBinder<T extends SettingsSectionView> implements ButterKnife.ViewBinder<T> {
  /**
   * A missing id makes findRequiredView throw, naming the field; castView casts each view to its
   * field type.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.label_text, "field 'mLabel'");
    target.mLabel = finder.castView(view, R.id.label_text, "field 'mLabel'");
    view = finder.findRequiredView(source, R.id.label_image, "field 'mImage'");
    target.mImage = finder.castView(view, R.id.label_image, "field 'mImage'");
  }

  /**
   * Clears both fields so the section view stops referencing its children.
   */
  @Override public void unbind(T target) {
    target.mLabel = null;
    target.mImage = null;
  }
}
