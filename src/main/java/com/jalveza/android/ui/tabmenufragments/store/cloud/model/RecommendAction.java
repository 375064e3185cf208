package com.jalveza.android.ui.tabmenufragments.store.cloud.model;

/**
 * What a slide opens: the kind of target and its uuid. Slide taps do nothing yet, so nothing
 * reads it.
 */
public class RecommendAction {

    private String type;
    private String uuid;
}
