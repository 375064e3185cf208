/*
 * Holds the ratings answer; callers reach the list through getData().getRatings(), and either step
 * can return null, since nothing here sets a default.
 */
package com.jalveza.android.ui.tabmenufragments.store.cloud.model;

import com.jalveza.android.ui.tabmenufragments.store.model.RatingItem;

import java.util.List;

/**
 * Ratings of a store element: {message, data:{ratings}}.
 */
public class RatingItemGetResponse {

    public static class Data {
        private List<RatingItem> ratings;

        public List<RatingItem> getRatings() {
            return ratings;
        }
    }

    private String message;
    private Data data;

    public Data getData() {
        return data;
    }
}
