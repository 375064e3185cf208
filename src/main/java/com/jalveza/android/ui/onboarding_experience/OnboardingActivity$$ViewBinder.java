/*
 * Wires `OnboardingActivity`'s annotated fields and click handlers to views found in `source`. The
 * six required views must exist, or binding fails. `btnPrev` and `btnSkip` are optional: they only
 * get click listeners, and only when present. `unbind` clears the six fields but leaves the click
 * listeners on their views.
 */
package com.jalveza.android.ui.onboarding_experience;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.malmstein.fenster.view.FensterVideoView;
import com.jalveza.android.R;

public class OnboardingActivity$$ViewBinder<T extends OnboardingActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // `findRequiredView` fails if the id is absent. The description string names the field in that
    // failure.
    view = finder.findRequiredView(source, R.id.firstLayout, "field 'mFirstLayout'");
    target.mFirstLayout = (RelativeLayout) finder.castView(view, R.id.firstLayout, "field 'mFirstLayout'");
    view = finder.findRequiredView(source, R.id.videoLayout, "field 'mVideoLayout'");
    target.mVideoLayout = (RelativeLayout) finder.castView(view, R.id.videoLayout, "field 'mVideoLayout'");
    view = finder.findRequiredView(source, R.id.video_view, "field 'mVideoView'");
    target.mVideoView = (FensterVideoView) finder.castView(view, R.id.video_view, "field 'mVideoView'");
    view = finder.findRequiredView(source, R.id.txtWelcome, "field 'mTxtWelcome'");
    target.mTxtWelcome = (TextView) finder.castView(view, R.id.txtWelcome, "field 'mTxtWelcome'");
    view = finder.findRequiredView(source, R.id.btnGetStarted, "field 'mBtnGetStarted'");
    target.mBtnGetStarted = (Button) finder.castView(view, R.id.btnGetStarted, "field 'mBtnGetStarted'");
    // At this point `view` still holds the get-started button, so the click goes to
    // `target.getStarted()`. The debouncing listener drops repeated clicks that arrive in quick
    // succession.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.getStarted();
      }
    });
    view = finder.findRequiredView(source, R.id.imgLogo, "field 'mImgLogo'");
    target.mImgLogo = (ImageView) finder.castView(view, R.id.imgLogo, "field 'mImgLogo'");
    // Optional lookup, so layouts without a previous button bind without error.
    view = finder.findOptionalView(source, R.id.btnPrev, null);
    if (view != null) {
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.previous();
        }
      });
    }
    view = finder.findOptionalView(source, R.id.btnSkip, null);
    if (view != null) {
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.next();
        }
      });
    }
  }

  /**
   * Releases the view references. Listeners set in `bind` stay attached to the views.
   */
  @Override public void unbind(T target) {
    target.mFirstLayout = null;
    target.mVideoLayout = null;
    target.mVideoView = null;
    target.mTxtWelcome = null;
    target.mBtnGetStarted = null;
    target.mImgLogo = null;
  }
}
