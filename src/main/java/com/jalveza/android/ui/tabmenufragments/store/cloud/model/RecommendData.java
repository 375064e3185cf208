/*
 * Holds the list of recommendation slides, stored as passed with no copy or null check, behind a
 * getter and setter.
 */
package com.jalveza.android.ui.tabmenufragments.store.cloud.model;

import java.util.List;

public class RecommendData {

    private List<RecommendSlide> slides;

    public RecommendData(List<RecommendSlide> slides) {
        this.slides = slides;
    }

    public List<RecommendSlide> getSlides() {
        return slides;
    }

    public void setSlides(List<RecommendSlide> slides) {
        this.slides = slides;
    }
}
