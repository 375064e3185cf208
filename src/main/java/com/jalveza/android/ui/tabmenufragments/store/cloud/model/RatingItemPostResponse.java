package com.jalveza.android.ui.tabmenufragments.store.cloud.model;

/**
 * Answer to a posted rating: {message, data:{rating}}.
 */
public class RatingItemPostResponse {

    private String message;
    private RatingItemPostData data;

    public RatingItemPostData getData() {
        return data;
    }
}
