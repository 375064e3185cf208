package com.jalveza.android.ui.tabmenufragments.settings.interactors;

/**
 * Each call stores one newsletter choice and then uploads both choices.
 */
public interface NewsletterInteractor {
    void changeNewsletterOptionsNews(boolean checkedStatus);
    void changeNewsletterOptionsApp(boolean checkedStatus);
}
