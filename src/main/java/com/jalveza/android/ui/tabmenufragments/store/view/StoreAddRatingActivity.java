/*
 * Lets the user rate a store item with stars and a comment, then sends the rating and returns it
 * to the caller. onCreate reads the item and any existing rating from the intent. If no rating is
 * passed, it asks the presenter for one and shows 5 stars meanwhile. The save menu item submits
 * through the presenter. The presenter reports back through StoreAddRatingView, and onRatingAdded
 * ends the activity with the result.
 */
package com.jalveza.android.ui.tabmenufragments.store.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.jalveza.android.R;
import com.jalveza.android.models.StoreElement;
import com.jalveza.android.ui.BaseActivity;
import com.jalveza.android.ui.tabmenufragments.store.cloud.model.RatingItemPostData;
import com.jalveza.android.ui.tabmenufragments.store.model.RatingItem;
import com.jalveza.android.ui.tabmenufragments.store.presenter.StoreAddRatingPresenter;
import com.jalveza.android.ui.tabmenufragments.store.presenter.StoreAddRatingPresenterImpl;
import com.jalveza.android.ui.view.circularprogress.CircularProgressBar;
import com.jalveza.android.ui.view.ratingbar.ProperRatingBar;
import com.jalveza.android.utils.AnalyticsHelper;
import com.jalveza.android.utils.Helpers;

import java.util.List;

public class StoreAddRatingActivity extends BaseActivity implements StoreAddRatingView {

    @Bind(R.id.progress_bar) CircularProgressBar mProgressBar;
    @Bind(R.id.rating_bar) ProperRatingBar mRatingBar;
    @Bind(R.id.comment_text) EditText mCommentEdit;
    private StoreAddRatingPresenter.View mPresenter;
    private StoreElement mStoreElement;
    private RatingItem mRatingItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_add_rating);

        ButterKnife.bind(this);
        // The "item" extra is required, since its name is read at once for the title.
        // "item_rating" is optional and may be null.
        mStoreElement = (StoreElement) getIntent().getSerializableExtra("item");
        mRatingItem = (RatingItem) getIntent().getSerializableExtra("item_rating");

        setTitle(mStoreElement.getName());


        mPresenter = new StoreAddRatingPresenterImpl(this, this);

        if (mRatingItem != null) {
            mCommentEdit.setText(TextUtils.isEmpty(mRatingItem.getComment()) ? "" : mRatingItem.getComment());
            // The int cast truncates, so a stored 3.9 shows as 3 stars.
            mRatingBar.setRating((int) mRatingItem.getRatingValue());
        }
        else {
            mPresenter.loadOwnRating(mStoreElement);
            // A default of 5 stars is shown while the presenter looks up the user's own rating;
            // onRatingsLoaded overwrites it if one is found.
            mRatingBar.setRating(5);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_add_rating, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;

        switch (item.getItemId()) {
            case android.R.id.home:
                super.onBackPressed();
                handled = true;
                break;
            case R.id.save_rating:
                // The current comment text and star count are sent as they stand, and the result
                // arrives later in onRatingAdded.
                mPresenter.addRating(mStoreElement, mCommentEdit.getText().toString(), mRatingBar.getRating());

                AnalyticsHelper.logEvent(this, AnalyticsHelper.AnalyticsCategory.ANALYTICS_CATEGORY_REVIEW,
                        AnalyticsHelper.AnalyticsAction.ANALYTICS_ACTION_SENT, (AnalyticsHelper.AnalyticsLabel) null);

            // no break
            default:
                // Save also lands here, so its return value comes from the superclass handler
                // rather than being forced to true.
                handled = super.onOptionsItemSelected(item);
                break;
        }

        return handled;
    }

    @Override
    public void showProgress() {
        mProgressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideProgress() {
        // INVISIBLE keeps the bar's layout space, so the form does not shift when loading ends.
        mProgressBar.setVisibility(View.INVISIBLE);
    }

    @Override
    public void displayAlert(String text, int delayTime) {
        Helpers.displayNotificationAlertDialog(text, delayTime, this);
    }

    @Override
    public void onRatingAdded(RatingItemPostData postData) {
        Intent i = new Intent();
        // The caller reads the saved rating from the "rating_result_data" extra with RESULT_OK.
        i.putExtra("rating_result_data", postData.getRating());
        setResult(RESULT_OK, i);
        finish();
    }

    @Override
    public void onRatingsLoaded(List<RatingItem> ratingItemList) {
        // Only the first entry marked as the user's own is used. If none matches, the default 5
        // stars and the empty comment remain.
        for ( int i = 0; i < ratingItemList.size(); i++) {
            if (ratingItemList.get(i).isOwnRating()) {
                mRatingItem = ratingItemList.get(i);

                mRatingBar.setRating((int) mRatingItem.getRatingValue());
                mCommentEdit.setText(mRatingItem.getComment());

                break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unbinding after super.onDestroy nulls the bound views.
        ButterKnife.unbind(this);
    }

}
