/*
 * Declares one callback that receives the ProperRatingBar instance as its only argument.
 */
package com.jalveza.android.ui.view.ratingbar;

public interface RatingListener {

    public void onRatePicked(ProperRatingBar ratingBar);

}
