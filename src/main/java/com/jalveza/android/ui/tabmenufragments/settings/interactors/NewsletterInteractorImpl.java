/*
 * Stores the two newsletter opt-in switches in shared preferences and pushes both to the cloud
 * after either one changes. Each change writes its own preference first, then builds the full
 * two-item list from the stored preferences. It sends that list with
 * CloudManagerHandler.setNewsletterSettings, whose Retrofit callback reports success or failure to
 * the NewsletterPresenter through its Interactor interface.
 */
package com.jalveza.android.ui.tabmenufragments.settings.interactors;

import android.content.Context;

import com.jalveza.android.cloud_communication.CloudManagerHandler;
import com.jalveza.android.models.NewsletterItem;
import com.jalveza.android.models.NewsletterResponse;
import com.jalveza.android.ui.tabmenufragments.settings.presenters.NewsletterPresenter;
import com.jalveza.android.utils.SharedPreferencesHelper;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class NewsletterInteractorImpl implements NewsletterInteractor {

    private Context mContext;
    private NewsletterPresenter.Interactor mPresenter;

    public NewsletterInteractorImpl(Context mContext, NewsletterPresenter.Interactor mPresenter) {
        this.mContext = mContext;
        this.mPresenter = mPresenter;
    }

    @Override
    public void changeNewsletterOptionsNews(boolean checkedStatus) {
        // Written before the list is built, so the request carries the new value.
        SharedPreferencesHelper.setBooleanPreference("pref_news_news", checkedStatus, mContext);

        List<NewsletterItem> newsletterItemList = getNewsletterSettingsList();
        CloudManagerHandler.setNewsletterSettings(mContext, newsletterItemList, new Callback<NewsletterResponse>() {
            @Override
            public void success(NewsletterResponse newsletterResponse, Response response) {
                // Runs once the request succeeds; the presenter gets no details of the response.
                mPresenter.onUpdateNewsletterSuccess();
            }

            @Override
            public void failure(RetrofitError error) {
                // On failure the presenter gets the key of the list this option controls:
                // "pref_news_news" belongs to the marketing list.
                mPresenter.onUpdateNewsletterFail("MOBILE_APP_MARKETING_NEWSLETTER_LIST");
            }
        });
    }

    @Override
    public void changeNewsletterOptionsApp(boolean checkedStatus) {
        SharedPreferencesHelper.setBooleanPreference("pref_news_app", checkedStatus, mContext);

        List<NewsletterItem> newsletterItemList = getNewsletterSettingsList();
        CloudManagerHandler.setNewsletterSettings(mContext, newsletterItemList, new Callback<NewsletterResponse>() {
            @Override
            public void success(NewsletterResponse newsletterResponse, Response response) {
                mPresenter.onUpdateNewsletterSuccess();
            }

            @Override
            public void failure(RetrofitError error) {
                // "pref_news_app" belongs to the app list, so its key is reported here.
                mPresenter.onUpdateNewsletterFail("MOBILE_APP_NEWSLETTER_LIST");
            }
        });
    }

    /**
     * Always two items, app list then marketing list; a preference never written counts as
     * subscribed, since both reads default to true.
     */
    private List<NewsletterItem> getNewsletterSettingsList() {
        List<NewsletterItem> newsletterItemList = new ArrayList<>();

        NewsletterItem item = new NewsletterItem("MOBILE_APP_NEWSLETTER_LIST", SharedPreferencesHelper
                .getBooleanPreference("pref_news_app", true, mContext));
        newsletterItemList.add(item);
        item = new NewsletterItem("MOBILE_APP_MARKETING_NEWSLETTER_LIST", SharedPreferencesHelper
                .getBooleanPreference("pref_news_news", true, mContext));
        newsletterItemList.add(item);
        return newsletterItemList;
    }
}
