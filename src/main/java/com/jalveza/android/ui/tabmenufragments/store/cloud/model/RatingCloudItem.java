package com.jalveza.android.ui.tabmenufragments.store.cloud.model;

/**
 * The user's rating of a store element, as posted to the cloud.
 */
public class RatingCloudItem {

    private String comment;
    private float rating;

    public RatingCloudItem(String comment, float rating) {
        this.comment = comment;
        this.rating = rating;
    }
}
