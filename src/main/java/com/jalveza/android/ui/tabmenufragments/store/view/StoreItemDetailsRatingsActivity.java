/*
 * Lists the ratings of the store item passed under "item". onCreate binds the views, styles the
 * floating add button and asks the presenter to load ratings, and the presenter reports back
 * through showProgress, hideProgress, displayAlert and onRatingsLoaded. onRatingsLoaded remembers
 * the user's own rating so the add button can hand it to the rating screen. A successful result
 * from that screen stores the new rating on the element and reloads the list.
 */
package com.jalveza.android.ui.tabmenufragments.store.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.software.shell.fab.ActionButton;
import com.jalveza.android.R;
import com.jalveza.android.models.StoreElement;
import com.jalveza.android.ui.BaseActivity;
import com.jalveza.android.ui.tabmenufragments.store.adapter.StoreRatingAdapter;
import com.jalveza.android.ui.tabmenufragments.store.model.RatingItem;
import com.jalveza.android.ui.tabmenufragments.store.presenter.StoreItemDetailsRatingsPresenter;
import com.jalveza.android.ui.tabmenufragments.store.presenter.StoreItemDetailsRatingsPresenterImpl;
import com.jalveza.android.ui.view.circularprogress.CircularProgressBar;
import com.jalveza.android.utils.Helpers;

import java.util.List;

public class StoreItemDetailsRatingsActivity extends BaseActivity implements StoreItemDetailsRatingsView {

    @Bind(R.id.empty_text) TextView mEmptyText;
    @Bind(R.id.item_rating_list_view) ListView mItemRatingListView;
    @Bind(R.id.progress_bar) CircularProgressBar mProgressBar;
    @Bind(R.id.fab_add) ActionButton mFabAdd;

    private StoreItemDetailsRatingsPresenter.View mPresenter;
    private StoreRatingAdapter mAdapter;
    private StoreElement mStoreElement;
    /**
     * The own rating found in a loaded list, or null if none has been found yet; passed to the
     * add-rating screen.
     */
    private RatingItem mRatingItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_item_details_rating);

        ButterKnife.bind(this);

        mStoreElement = (StoreElement) getIntent().getSerializableExtra("item");
        setTitle(mStoreElement.getName());

        // The ListView shows mEmptyText by itself whenever its adapter has no items.
        mItemRatingListView.setEmptyView(mEmptyText);

        mFabAdd.setType(ActionButton.Type.DEFAULT);
        mFabAdd.setImageResource(R.drawable.plus_dark);
        mFabAdd.setButtonColor(getResources().getColor(R.color.vector_yellow_color));
        mFabAdd.setButtonColorPressed(getResources().getColor(R.color.vector_yellow_color_pressed));
        mFabAdd.setShadowYOffset(1.5f);
        mFabAdd.setShadowXOffset(1.5f);
        mFabAdd.setShadowColor(getResources().getColor(android.R.color.black));
        mFabAdd.setStrokeWidth(0.0f);
        mFabAdd.setVisibility(View.VISIBLE);
        mFabAdd.setHideAnimation(ActionButton.Animations.JUMP_TO_DOWN);
        mFabAdd.setShowAnimation(ActionButton.Animations.JUMP_FROM_DOWN);

        // Loading starts here rather than in onResume, so the list is only fetched on creation and
        // after a rating result.
        mPresenter = new StoreItemDetailsRatingsPresenterImpl(this, this);
        mPresenter.loadRatings(mStoreElement);
    }

    @Override
    public void showProgress() {
        // The spinner and list swap visibility; INVISIBLE keeps the list's layout space while it
        // loads.
        mProgressBar.setVisibility(View.VISIBLE);
        mItemRatingListView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void hideProgress() {
        mProgressBar.setVisibility(View.INVISIBLE);
        mItemRatingListView.setVisibility(View.VISIBLE);
    }

    @Override
    public void displayAlert(String message, int type) {
        Helpers.displayNotificationAlertDialog(message, type, this);
    }

    @Override
    public void onRatingsLoaded(List<RatingItem> data) {
        // A new adapter is built for every load instead of updating the previous one.
        mAdapter = new StoreRatingAdapter(this, data);
        mItemRatingListView.setAdapter(mAdapter);

        // Scans the whole list, so if several items are marked as own rating the last one wins;
        // mRatingItem is not reset first, so an earlier match stays when a new list has none.
        for(int i = 0; i < data.size(); i++) {
            if(data.get(i).isOwnRating()) {
                mRatingItem = data.get(i);
            }
        }
    }

    @OnClick(R.id.fab_add)
    public void addRatingButton() {
        Intent intent = new Intent(this, StoreAddRatingActivity.class);
        intent.putExtra("item", mStoreElement);
        // Null when no own rating was found, in which case the extra is put as null.
        intent.putExtra("item_rating", mRatingItem);
        startActivityForResult(intent, 100);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 100:
                    // Keeps the old rating when the extra is absent, then reloads so the list
                    // reflects the new or edited rating.
                    mStoreElement.setRating(data.getFloatExtra("rating_result_data", mStoreElement.getRating()));
                    mPresenter.loadRatings(mStoreElement);
                    break;
            }
        }
    }
}
