/*
 * Holds the slideshow answer; getData returns null unless the data field was filled.
 */
package com.jalveza.android.ui.tabmenufragments.store.cloud.model;

/**
 * Store slideshow answer: {message, data:{slides}}.
 */
public class RecommendQuery {

    private String message;
    private RecommendData data;

    public RecommendData getData() {
        return data;
    }
}
