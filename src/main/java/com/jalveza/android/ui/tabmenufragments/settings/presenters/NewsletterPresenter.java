/*
 * Contracts for the newsletter screen: two switch-change calls, plus success and failure callbacks
 * from the update request.
 */
package com.jalveza.android.ui.tabmenufragments.settings.presenters;

public interface NewsletterPresenter {
    interface View {
        void onCheckNewsletterAppInfoChanged(boolean isChecked);
        void onCheckNewsletterNewsChanged(boolean isChecked);
    }

    interface Interactor {
        void onUpdateNewsletterSuccess();
        void onUpdateNewsletterFail(String appName);
    }
}
