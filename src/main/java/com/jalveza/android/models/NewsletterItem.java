package com.jalveza.android.models;

/**
 * One newsletter list and whether the user is subscribed to it.
 */
public class NewsletterItem {

    private String name;
    private boolean subscribed;

    public NewsletterItem(String name, boolean subscribed) {
        this.name = name;
        this.subscribed = subscribed;
    }

    public String getName() {
        return name;
    }

    public boolean isSubscribed() {
        return subscribed;
    }
}
