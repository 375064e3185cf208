/*
 * Settings screen with two preference switches, app information and news, plus a progress bar and
 * alert support. Each switch change is forwarded to the presenter created in onCreate. The
 * presenter can call back through the NewsletterView methods to revert a switch, show or hide
 * progress, or show a timed alert. Both reset methods detach the switch listener, invert the
 * switch and its stored preference, then attach a listener equal to the one set up at creation, so
 * the setup and reset listeners must stay matched.
 */
package com.jalveza.android.ui.tabmenufragments.settings.views;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.jalveza.android.R;
import com.jalveza.android.ui.BaseActivity;
import com.jalveza.android.ui.tabmenufragments.settings.models.PreferenceSwitchEnablerView;
import com.jalveza.android.ui.tabmenufragments.settings.presenters.NewsletterPresenter;
import com.jalveza.android.ui.tabmenufragments.settings.presenters.NewsletterPresenterImpl;
import com.jalveza.android.ui.view.circularprogress.CircularProgressBar;
import com.jalveza.android.utils.Helpers;
import com.jalveza.android.utils.SharedPreferencesHelper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NewsletterActivity extends BaseActivity implements NewsletterView {

    private static final Logger log = LoggerFactory.getLogger(NewsletterActivity.class);

    /**
     * Created once in onCreate with this activity as both constructor arguments; the switch
     * listeners call it, so they rely on onCreate having run first.
     */
    private NewsletterPresenter.View mPresenter;

    @Bind(R.id.app_switch) PreferenceSwitchEnablerView mAppSwitch;
    @Bind(R.id.news_switch) PreferenceSwitchEnablerView mNewsSwitch;
    @Bind(R.id.progress_bar) CircularProgressBar mProgressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newsletter);

        // Must run after setContentView so the bound ids exist in the inflated layout, and before
        // the setup calls that use the fields.
        ButterKnife.bind(this);

        mPresenter = new NewsletterPresenterImpl(this, this);

        setupAppSwitch();
        setupNewsSwitch();
    }

    private void setupAppSwitch() {
        // The key string is also read and written directly in resetAppSwitch, so both places must
        // use the same key and the same default of true.
        mAppSwitch.setUpElements(getString(R.string.newsletter_app), "pref_news_app", true);
        mAppSwitch.setOnCheckChangedListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mPresenter.onCheckNewsletterAppInfoChanged(isChecked);
            }
        });
    }

    private void setupNewsSwitch() {
        mNewsSwitch.setUpElements(getString(R.string.newsletter_news), "pref_news_news", true);
        mNewsSwitch.setOnCheckChangedListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mPresenter.onCheckNewsletterNewsChanged(isChecked);
            }
        });
    }

    @Override
    public void resetAppSwitch() {
        // Flip the switch and stored value back without notifying the presenter
        mAppSwitch.setOnCheckChangedListener(null);
        // Default true matches setUpElements; for example, if the stored value is true, the switch
        // is set off and false is stored, so the next reset would turn it back on.
        boolean isEnable = SharedPreferencesHelper.getBooleanPreference("pref_news_app", true, this);
        mAppSwitch.setSwitch(!isEnable);
        SharedPreferencesHelper.setBooleanPreference("pref_news_app", !isEnable, this);

        // Restored only after the switch and preference are updated, so the programmatic change
        // above does not reach the presenter.
        mAppSwitch.setOnCheckChangedListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mPresenter.onCheckNewsletterAppInfoChanged(isChecked);
            }
        });
    }

    @Override
    public void resetNewsSwitch() {
        // Flip the switch and stored value back without notifying the presenter
        mNewsSwitch.setOnCheckChangedListener(null);
        // Same inversion as resetAppSwitch but on the news key; with nothing stored the default
        // true gives switch off and false written.
        boolean isEnable = SharedPreferencesHelper.getBooleanPreference("pref_news_news", true, this);
        mNewsSwitch.setSwitch(!isEnable);
        SharedPreferencesHelper.setBooleanPreference("pref_news_news", !isEnable, this);

        mNewsSwitch.setOnCheckChangedListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mPresenter.onCheckNewsletterNewsChanged(isChecked);
            }
        });
    }

    @Override
    public void showProgress() {
        mProgressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideProgress() {
        // INVISIBLE rather than GONE keeps the bar's space in the layout, so showing and hiding it
        // does not shift the switches.
        mProgressBar.setVisibility(View.INVISIBLE);
    }

    @Override
    public void displayAlert(String text, int alertDuration) {
        Helpers.displayNotificationAlertDialog(text, alertDuration, NewsletterActivity.this);
    }
}
