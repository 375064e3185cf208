package com.jalveza.android.ui.tabmenufragments.store.cloud.model;

/**
 * The element's new average rating after the user's rating was saved.
 */
public class RatingItemPostData {

    private float rating;

    public float getRating() {
        return rating;
    }
}
