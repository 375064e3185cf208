/*
 * Click listener built with a context and a recommended slide. It keeps both in fields for use by
 * its click handler.
 */
package com.jalveza.android.ui.tabmenufragments.store.listeners;

import android.content.Context;
import android.view.View;

import com.jalveza.android.ui.tabmenufragments.store.cloud.model.RecommendSlide;

public class SlideImageClickListener implements View.OnClickListener {

    private Context mContext;
    private RecommendSlide mSlide;

    /**
     * Both arguments are stored exactly as given, with no null checks.
     */
    public SlideImageClickListener(Context context,RecommendSlide slide) {
        this.mContext = context;
        this.mSlide = slide;
    }



    @Override
    public void onClick(View view) {
    }
}
