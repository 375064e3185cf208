/*
 * Mutable holder for one recommendation slide: its text, its action and a background image URL.
 * Each value is stored exactly as given, with no validation.
 */
package com.jalveza.android.ui.tabmenufragments.store.cloud.model;

public class RecommendSlide {

    private String text;
    private RecommendAction action;
    private String backgroundImageUrl;

    public RecommendSlide(String text, RecommendAction action, String bgImageUrl) {
        this.text = text;
        this.action = action;
        this.backgroundImageUrl = bgImageUrl;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public RecommendAction getAction() {
        return action;
    }

    public void setAction(RecommendAction action) {
        this.action = action;
    }

    /**
     * The accessor pair uses the shorter bgImageUrl name, while the field is named
     * backgroundImageUrl.
     */
    public String getBgImageUrl() {
        return backgroundImageUrl;
    }

    public void setBgImageUrl(String bgImageUrl) {
        this.backgroundImageUrl = bgImageUrl;
    }
}
