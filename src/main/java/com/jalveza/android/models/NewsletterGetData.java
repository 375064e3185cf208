/*
 * Wraps a list of newsletter items, given to the constructor and replaceable through the setter;
 * the list reference is stored as passed.
 */
package com.jalveza.android.models;

import java.util.List;

public class NewsletterGetData {

    private List<NewsletterItem> newsletters;

    public NewsletterGetData(List<NewsletterItem> newsletters) {
        this.newsletters = newsletters;
    }

    public List<NewsletterItem> getNewsletters() {
        return newsletters;
    }

    public void setNewsletters(List<NewsletterItem> newsletters) {
        this.newsletters = newsletters;
    }
}
