/*
 * Shows one store item passed in the launching Intent under "item": name, descriptions, image and
 * rating, plus an action button whose look the presenter drives through the StoreItemDetailsView
 * callbacks. onCreate binds the views, fills them from the StoreElement, sizes an in-memory bitmap
 * cache, loads the image locally in offline mode or from the network otherwise, and creates the
 * presenter. onResume asks the presenter to refresh the button state each time the screen returns,
 * and onDestroy hands it its cleanup call. The reviews, report and rating rows open further
 * activities carrying the same element, and a result from the rating screen updates the star bar.
 */
package com.jalveza.android.ui.tabmenufragments.store.view;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.jalveza.android.R;
import com.jalveza.android.models.StoreElement;
import com.jalveza.android.ui.BaseActivity;
import com.jalveza.android.ui.tabmenufragments.store.presenter.StoreItemDetailsPresenter;
import com.jalveza.android.ui.tabmenufragments.store.presenter.StoreItemDetailsPresenterImpl;
import com.jalveza.android.ui.view.circularprogress.CircularProgressBar;
import com.jalveza.android.ui.view.ratingbar.ProperRatingBar;
import com.jalveza.android.utils.Helpers;
import com.jalveza.android.utils.SharedPreferencesHelper;
import com.jalveza.android.utils.UIUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StoreItemDetailsActivity extends BaseActivity implements StoreItemDetailsView {

    private Logger log = LoggerFactory.getLogger(StoreItemDetailsActivity.class);

    @Bind(R.id.image_view) ImageView mImageView;
    @Bind(R.id.name_text_view) TextView mAppName;
    @Bind(R.id.description_text_view) TextView mAppDescription;
    @Bind(R.id.action_button) ImageView mActionButton;
    @Bind(R.id.progress_bar) CircularProgressBar mProgressBar;
    @Bind(R.id.img_installed) ImageView mImgInstalled;
    @Bind(R.id.extended_description) TextView mExtendedDescription;
    @Bind(R.id.rating_bar) ProperRatingBar mRatingBar;
    @Bind(R.id.reviews_layout) RelativeLayout mReviewsLayout;
    @Bind(R.id.report_abuse_layout) RelativeLayout mReportLayout;
    @Bind(R.id.rating_layout) RelativeLayout mRatingLayout;

    /**
     * Set once in onCreate from the Intent and reused by every click handler and presenter call.
     */
    private StoreElement mStoreElement;
    /**
     * Holds the presenter built in onCreate; onResume, onDestroy and onActionClick all delegate to
     * it, which relies on onCreate running before them.
     */
    private StoreItemDetailsPresenter.View mPresenter;
    /**
     * Bounded by total bytes rather than entry count, because sizeOf reports each bitmap's byte
     * count.
     */
    private LruCache<String, Bitmap> mMemoryCache;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_item_details);

        ButterKnife.bind(this);

        // Requires the launching Intent to carry a StoreElement under "item"; without it getName
        // on the next line fails with a NullPointerException.
        mStoreElement = (StoreElement) getIntent().getSerializableExtra("item");
        setTitle(mStoreElement.getName());

        mAppName.setText(mStoreElement.getName());
        mAppDescription.setText(mStoreElement.getDescription());

        final ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        final int memoryClass = am.getMemoryClass();

        // getMemoryClass is in megabytes, so it is scaled to bytes and a tenth becomes the cache
        // limit: a memory class of 64 gives 67,108,864 bytes and a 6,710,886-byte cache.
        int availableMemoryInBytes = (memoryClass * 1024 * 1024);
        mMemoryCache = new LruCache<String, Bitmap>(availableMemoryInBytes / 10) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmap.getByteCount();
            }
        };

        // Offline, the image comes from the cache or is decoded locally by UIUtils; online, Glide
        // fetches the URL and cross-fades it into the view.
        if(SharedPreferencesHelper.getIsOfflineMode(this)) {
            mImageView.setImageBitmap(UIUtils.getImageFromBitmapOrDecode(mMemoryCache, mStoreElement, UIUtils.WatchfaceImageType.WATCHMAKER_IMAGE));
        }
        else {
            Glide.with(this).load(mStoreElement.getImgURL()).crossFade().into(mImageView);
        }

        // TextUtils.isEmpty treats null and "" alike, so the section is hidden whenever there is
        // no extended text, and otherwise prefixed by the localized heading and a blank line.
        if (TextUtils.isEmpty(mStoreElement.getExtendedDescription())) {
            mExtendedDescription.setVisibility(View.GONE);
        } else {
            mExtendedDescription.setVisibility(View.VISIBLE);
            mExtendedDescription.setText(getString(R.string.description_text) + "\n\n" + mStoreElement.getExtendedDescription());
        }

        // The cast truncates the float rating, so 3.9 shows as 3 stars.
        mRatingBar.setRating((int)mStoreElement.getRating());

        mPresenter = new StoreItemDetailsPresenterImpl(this, this, mStoreElement);

        // Hiding these rows offline makes their click handlers unreachable in that mode.
        if(SharedPreferencesHelper.getIsOfflineMode(this)) {
            mReportLayout.setVisibility(View.GONE);
            mReviewsLayout.setVisibility(View.GONE);
            mRatingLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every return to the screen, including after a child activity closes, so the
        // action button is re-synced with the element's current state.
        mPresenter.updateViewState(mStoreElement);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        mPresenter.onDestroy();
    }

    @OnClick(R.id.action_button)
    public void onActionClick() {
        // The presenter handles the tap and answers through showDownloadProgress, showRemoveButton
        // or showDownloadButton.
        mPresenter.onActionClick(mStoreElement);
    }

    @OnClick(R.id.reviews_layout)
    public void onReviewsClick() {
        Intent intent = new Intent(this, StoreItemDetailsRatingsActivity.class);
        intent.putExtra("item", mStoreElement);
        startActivity(intent);
    }

    @OnClick(R.id.rating_layout)
    public void onRatingLayoutClick() {
        Intent intent = new Intent(this, StoreAddRatingActivity.class);
        intent.putExtra("item", mStoreElement);
        // Request code 100 is what onActivityResult matches to read the new rating back.
        startActivityForResult(intent, 100);
    }

    @OnClick(R.id.report_abuse_layout)
    public void onReportAbuseClick() {
        Intent intent = new Intent(this, StoreReportAbuseActivity.class);
        intent.putExtra("item", mStoreElement);
        startActivity(intent);
    }

    @Override
    public void showDownloadProgress(boolean isInstalled) {
        mActionButton.setVisibility(View.INVISIBLE);
        mProgressBar.setVisibility(View.VISIBLE);
        if(isInstalled) {
            mImgInstalled.setVisibility(View.VISIBLE);
        } else {
            mImgInstalled.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void showRemoveButton() {
        // Remove state: delete icon with the installed marker shown and the spinner hidden.
        mActionButton.setImageResource(R.drawable.ic_delete);
        mImgInstalled.setVisibility(View.VISIBLE);
        mActionButton.setVisibility(View.VISIBLE);
        mProgressBar.setVisibility(View.INVISIBLE);
    }

    @Override
    public void showDownloadButton() {
        // Download state: install icon with the installed marker hidden.
        mActionButton.setImageResource(R.drawable.ic_install);
        mImgInstalled.setVisibility(View.INVISIBLE);
        mActionButton.setVisibility(View.VISIBLE);
        mProgressBar.setVisibility(View.INVISIBLE);
    }

    @Override
    public void displayAlert(String message, int type) {
        Helpers.displayNotificationAlertDialog(message, type, this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only successful results are handled; a missing "rating_result_data" extra falls back to
        // the current rating. Only the star bar changes, and mStoreElement keeps its old rating.
        if(resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 100:
                    mRatingBar.setRating((int)data.getFloatExtra("rating_result_data", mStoreElement.getRating()));
                    break;
            }
        }
    }
}
