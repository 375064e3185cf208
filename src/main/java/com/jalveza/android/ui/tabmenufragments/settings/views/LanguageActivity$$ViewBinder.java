/*
 * Looks up the language screen's eight option radio buttons and the radio group holding them by
 * resource id in the given source. Each view is cast into the matching field of the target
 * activity. unbind sets all nine fields back to null. The lookups need the layout to be in place,
 * since each one is required.
 */
package com.jalveza.android.ui.tabmenufragments.settings.views;

import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.ButterKnife;

import com.jalveza.android.R;

public class LanguageActivity$$ViewBinder<T extends LanguageActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * The text passed with each id names the field, for the error reported when a required view is
   * not found.
   */
  @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.option_default, "field 'mDefault'");
    target.mDefault = finder.castView(view, R.id.option_default, "field 'mDefault'");
    view = finder.findRequiredView(source, R.id.option_en, "field 'mEnglish'");
    target.mEnglish = finder.castView(view, R.id.option_en, "field 'mEnglish'");
    view = finder.findRequiredView(source, R.id.option_ro, "field 'mRomanian'");
    target.mRomanian = finder.castView(view, R.id.option_ro, "field 'mRomanian'");
    view = finder.findRequiredView(source, R.id.option_de, "field 'mGerman'");
    target.mGerman = finder.castView(view, R.id.option_de, "field 'mGerman'");
    view = finder.findRequiredView(source, R.id.option_fr, "field 'mFrench'");
    target.mFrench = finder.castView(view, R.id.option_fr, "field 'mFrench'");
    view = finder.findRequiredView(source, R.id.option_es, "field 'mSpanish'");
    target.mSpanish = finder.castView(view, R.id.option_es, "field 'mSpanish'");
    view = finder.findRequiredView(source, R.id.option_tr, "field 'mTurkish'");
    target.mTurkish = finder.castView(view, R.id.option_tr, "field 'mTurkish'");
    view = finder.findRequiredView(source, R.id.option_nl, "field 'mDutch'");
    target.mDutch = finder.castView(view, R.id.option_nl, "field 'mDutch'");
    // LanguageActivity checks options and listens for changes through this group field, so the
    // group must bind along with the buttons.
    view = finder.findRequiredView(source, R.id.group_languages, "field 'mRadioGroup'");
    target.mRadioGroup = finder.castView(view, R.id.group_languages, "field 'mRadioGroup'");
  }

  /**
   * LanguageActivity calls ButterKnife.unbind in onDestroy, which reaches this method and drops
   * the view references.
   */
  @Override public void unbind(T target) {
    target.mDefault = null;
    target.mEnglish = null;
    target.mRomanian = null;
    target.mGerman = null;
    target.mFrench = null;
    target.mSpanish = null;
    target.mTurkish = null;
    target.mDutch = null;
    target.mRadioGroup = null;
  }
}
