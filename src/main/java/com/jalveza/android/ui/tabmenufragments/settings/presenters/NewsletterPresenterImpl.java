/*
 * Each newsletter switch change goes to NewsletterInteractorImpl, and a progress indicator is
 * shown. The interactor reports back through onUpdateNewsletterSuccess or onUpdateNewsletterFail.
 * Both callbacks hide the progress indicator. Failure also resets the switch that matches the list
 * name and shows a server-error alert for 1500.
 */
package com.jalveza.android.ui.tabmenufragments.settings.presenters;

import android.content.Context;

import com.jalveza.android.R;
import com.jalveza.android.ui.tabmenufragments.settings.interactors.NewsletterInteractor;
import com.jalveza.android.ui.tabmenufragments.settings.interactors.NewsletterInteractorImpl;
import com.jalveza.android.ui.tabmenufragments.settings.views.NewsletterView;

public class NewsletterPresenterImpl implements NewsletterPresenter.View, NewsletterPresenter.Interactor {

    private Context mContext;

    private NewsletterInteractor mInteractor;
    private NewsletterView mNewsletterView;

    public NewsletterPresenterImpl(Context mContext, NewsletterView mNewsletterView) {
        this.mContext = mContext;
        this.mInteractor = new NewsletterInteractorImpl(mContext, this);
        this.mNewsletterView = mNewsletterView;
    }

    @Override
    public void onUpdateNewsletterSuccess() {
        mNewsletterView.hideProgress();
    }

    @Override
    public void onUpdateNewsletterFail(String appName) {
        if (appName.equals("MOBILE_APP_NEWSLETTER_LIST")) {
            mNewsletterView.resetAppSwitch();
        } else if (appName.equals("MOBILE_APP_MARKETING_NEWSLETTER_LIST")) {
            mNewsletterView.resetNewsSwitch();
        }
        mNewsletterView.hideProgress();
        mNewsletterView.displayAlert(mContext.getString(R.string.server_error), 1500);
    }

    @Override
    public void onCheckNewsletterAppInfoChanged(boolean isChecked) {
        mInteractor.changeNewsletterOptionsApp(isChecked);
        mNewsletterView.showProgress();
    }

    @Override
    public void onCheckNewsletterNewsChanged(boolean isChecked) {
        mInteractor.changeNewsletterOptionsNews(isChecked);
        mNewsletterView.showProgress();
    }
}
