/*
 * Serves watch-face pages to a ViewPager from two parallel lists, summaries and pre-inflated page
 * views, that must stay the same size with index i of each describing the same page. The
 * constructor and updateList inflate one view per summary, choosing the layout by watch shape, and
 * instantiateItem fills a view's image, name and attention icon when the pager attaches it.
 * Structural changes in removeView, cleanEmptyItems and updateList detach the adapter from the
 * pager, edit both lists, then reattach it so the pager rebuilds its pages. A blank slot carrying
 * the EMPTY_CLOUD_APP id can be inserted or moved with addEmptyItem and dropped with
 * cleanEmptyItems.
 */
package com.jalveza.android.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalveza.android.R;
import com.jalveza.android.models.CloudElementSummary;
import com.jalveza.android.models.cloud.AppsOption;
import com.jalveza.android.utils.SharedPreferencesHelper;
import com.jalveza.android.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CarouselViewPagerAdapter extends PagerAdapter {

    private static final Logger log = LoggerFactory.getLogger(CarouselViewPagerAdapter.class);

    /**
     * Shared sentinel id for the blank slot: a summary with this id gets no content in
     * instantiateItem and is removed by cleanEmptyItems, so real ids must not equal it.
     */
    public static int EMPTY_CLOUD_APP;
    /**
     * Index where addEmptyItem last placed the blank slot, or -1 when there is none;
     * cleanEmptyItems resets it to -1.
     */
    private int emptyItemIndex = -1;
    ViewPager mPager;
    /**
     * Parallel to mCloudElementSummaryList, so every insert, remove or swap must be applied to
     * both lists at the same index.
     */
    private ArrayList<View> mViews;
    public ArrayList<CloudElementSummary> mCloudElementSummaryList;

    // Image cache supplied by the caller
    private LruCache<String, Bitmap> mMemoryCache = null;
    View.OnClickListener clickListener;
    View.OnLongClickListener longClickListener;

    private Context mContext;

    private final int pageWidth;
    int previousIndex;

    public CarouselViewPagerAdapter(ViewPager pager, ArrayList<CloudElementSummary> aliveWatchfaces,
                                    View.OnClickListener clickListener, View.OnLongClickListener longClickListener, Context context, int pageWidth, LruCache<String, Bitmap> iCache) {
        mPager = pager;
        // Copies the input so later inserts and removes here do not change the caller's list.
        mCloudElementSummaryList = new ArrayList<>(aliveWatchfaces);
        mViews = new ArrayList<>();
        mMemoryCache = iCache;
        mContext = context;

        this.clickListener = clickListener;
        this.longClickListener = longClickListener;

        this.pageWidth = pageWidth;

        // The cast requires the pager to live in an Activity, otherwise it throws
        // ClassCastException.
        LayoutInflater inflater = ((Activity) pager.getContext()).getLayoutInflater();

        for (int i = 0; i < mCloudElementSummaryList.size(); i++) {
            View v;

            // Any shape string containing "round" selects the round layout. Views are inflated
            // with no parent so that instantiateItem can add them to the pager itself.
            if(SharedPreferencesHelper.getWatchShape(context).contains("round"))
                v = inflater.inflate(R.layout.watchface_round, null);
            else
                v = inflater.inflate(R.layout.item_watchface, null);

            mViews.add(v);
        }

        // Runs after all views exist so each one gets its index tag and listeners.
        resetClickListeners();
    }

    public List<CloudElementSummary> getAppsList() {
        return mCloudElementSummaryList;
    }

    public void updateList(ArrayList<CloudElementSummary> newAliveWatchFaces) {
        // Detaching first makes the pager drop the pages built from the old lists before both
        // lists are replaced. Reattaching at the end makes it call getCount and instantiateItem
        // again.
        mPager.setAdapter(null);
        mCloudElementSummaryList = new ArrayList<>(newAliveWatchFaces);
        LayoutInflater inflater = ((Activity) mPager.getContext()).getLayoutInflater();
        mViews = new ArrayList<>();
        for (int i = 0; i < mCloudElementSummaryList.size(); i++) {
            if(SharedPreferencesHelper.getWatchShape(mContext).contains("round"))
                mViews.add(inflater.inflate(R.layout.watchface_round, null));
            else
                mViews.add(inflater.inflate(R.layout.item_watchface, null));
        }
        mPager.setAdapter(this);
        resetClickListeners();
    }

    public int getCurrentItem() {
        return mPager.getCurrentItem();
    }

    /**
     * Inserts a blank slot, or moves the existing one by swapping. For example, with [A,B,C] and
     * no blank slot, addEmptyItem(1) gives [A,E,B,C]. With [A,B,C,E], addEmptyItem(0) swaps
     * entries 0 and 3 in both lists, giving [E,B,C,A]. The pager is not detached or notified here,
     * and the method returns itemIndex.
     */
    public int addEmptyItem(int itemIndex) {
        emptyItemIndex = getAppPosition(EMPTY_CLOUD_APP);
        if (emptyItemIndex == -1) {
            CloudElementSummary emptyCloudElement = new CloudElementSummary();
            emptyCloudElement.setId(EMPTY_CLOUD_APP);

            // The blank slot is a bare View with no children; instantiateItem never looks up
            // children in it because the id check excludes it.
            View emptyView = new View(mPager.getContext());

            mCloudElementSummaryList.add(itemIndex, emptyCloudElement);
            mViews.add(itemIndex, emptyView);
        } else if (emptyItemIndex != itemIndex) {

            View tempView = mViews.get(emptyItemIndex);
            mViews.set(emptyItemIndex, mViews.get(itemIndex));
            mViews.set(itemIndex, tempView);

            CloudElementSummary tempElement = mCloudElementSummaryList.get(emptyItemIndex);
            mCloudElementSummaryList.set(emptyItemIndex, mCloudElementSummaryList.get(itemIndex));
            mCloudElementSummaryList.set(itemIndex, tempElement);
        }
        emptyItemIndex = itemIndex;
        return itemIndex;
    }

    public boolean isEmptyItemAtIndex(int currentItem) {
        // Throws IndexOutOfBoundsException when currentItem is outside the list.
        CloudElementSummary cloudElementSummary = mCloudElementSummaryList.get(currentItem);
        return cloudElementSummary.getId() == EMPTY_CLOUD_APP;
    }

    /**
     * Indices are collected in ascending order and then removed from the highest down, so each
     * removal leaves the indices still to be removed unshifted. For example, [A,E,B,E] removes 3
     * and then 1, giving [A,B].
     */
    public void cleanEmptyItems() {
        List<Integer> cleanList = new ArrayList<>();

        for (int i = 0; i < mCloudElementSummaryList.size(); i++) {
            if (mCloudElementSummaryList.get(i).getId() == EMPTY_CLOUD_APP) {
                cleanList.add(i);
            }
        }

        if (cleanList.size() > 0) {
            mPager.setAdapter(null);
            for (int k = cleanList.size() - 1; k >= 0; k--) {
                // Holding the index as a primitive int makes List.remove(int) remove by position
                // rather than look for an equal Integer object.
                int entry = cleanList.get(k);
                mCloudElementSummaryList.remove(entry);
                mViews.remove(entry);
            }
            mPager.setAdapter(this);
        }
        emptyItemIndex = -1;
    }

    public View getView(int i) {
        return mViews.get(i);
    }

    public CloudElementSummary getWatchFace(int i) {
        return mCloudElementSummaryList.get(i);
    }

    /**
     * Linear scan that returns the first matching index, skips null entries, and returns -1 when
     * no summary matches.
     */
    public int getAppPosition(int appId) {
        for (int i = 0; i < mCloudElementSummaryList.size(); i++) {
            if((mCloudElementSummaryList.get(i) != null) &&(mCloudElementSummaryList.get(i).getId() == appId)) {
                return i;
            }
        }
        return -1;
    }

    public CloudElementSummary getCurrentWatchFace() {
        return getWatchFace(getCurrentItem());
    }

    /**
     * Does nothing unless both listeners were supplied. Each view is tagged with its index so a
     * listener can read the position from the tag. Every page gets the click listener, but only
     * the page at getCurrentItem when this runs gets the long-click listener.
     */
    public void resetClickListeners() {

        if (longClickListener == null || clickListener == null)
            return;

        for (int i = 0; i < mViews.size(); i++) {
            View view = mViews.get(i);
            view.setTag(i);

            if (i == getCurrentItem()) {
                view.setOnClickListener(clickListener);
                view.setOnLongClickListener(longClickListener);
            }
            else {
                view.setOnClickListener(clickListener);
                view.setOnLongClickListener(null);
            }
        }
    }

    /**
     * Guarded by the same non-null check, so when either listener is missing the views keep
     * whatever listeners they had. It still re-tags each view with its index.
     */
    public void removeClickListeners() {

        if (longClickListener == null || clickListener == null)
            return;

        for (int i = 0; i < mViews.size(); i++) {
            View view = mViews.get(i);
            view.setTag(i);

            view.setOnClickListener(null);
            view.setOnLongClickListener(null);
        }
    }

    private void setCenter(int position) {
        mPager.setCurrentItem(position);
    }

    /**
     * Inserts into both lists without detaching or notifying the pager. index must be between 0
     * and the current size.
     */
    public int addViewAt(View v, CloudElementSummary cloudElementSummary, int index) {
        mViews.add(index, v);
        mCloudElementSummaryList.add(index, cloudElementSummary);

        return index;
    }

    public int removeView(ViewPager pager, View v) {
        // View does not override equals, so indexOf matches by identity; the method returns the
        // removed index, or -1 when v is not held.
        int i = mViews.indexOf(v);
        if (i != -1) {
            return removeView(pager, i);
        }
        else {
            return -1;
        }
    }

    public int removeView(ViewPager pager, int i) {

        // Works on the pager passed in rather than mPager. Detaching before the removal lets the
        // pager release its pages before the lists shrink.
        pager.setAdapter(null);

        mViews.remove(i);
        mCloudElementSummaryList.remove(i);

        pager.setAdapter(this);

        return i;
    }


    @Override
    public Object instantiateItem(ViewGroup collection, int position) {

        View v = mViews.get(position);

        // The view has no parent because it was inflated with a null root, so it can be added
        // here; its tag is then updated to the current position.
        collection.addView(v);

        v.setTag(position);

        if (position >= 0 && position < getCount()) {
            CloudElementSummary cloudElementSummary = mCloudElementSummaryList.get(position);

            if (cloudElementSummary != null && cloudElementSummary.getId() != EMPTY_CLOUD_APP) {
                ImageView image = (ImageView) v.findViewById(R.id.view_watchface);
                TextView tileName = (TextView) v.findViewById(R.id.placeholder_name);
                Bitmap watchFaceImage;

                // Non-placeholder entries take their image from the memory cache or a fresh decode
                // and show no name. Placeholder entries show a shape-specific drawable and a
                // stored name.
                if (!cloudElementSummary.getType().equals(AppsOption.PLACEHOLDER.name())) {
                    watchFaceImage = UIUtils.getImageFromBitmapOrDecode(mMemoryCache, cloudElementSummary, UIUtils.WatchfaceImageType.WATCHMAKER_IMAGE);
                    image.setImageBitmap(watchFaceImage);
                    tileName.setText("");
                } else {
                    if(SharedPreferencesHelper.getWatchShape(mContext).equals("round")) {
                        image.setImageResource(R.drawable.placeholder_round_apps);
                    } else {
                        image.setImageResource(R.drawable.placeholder_square_apps);
                    }

                    // The preference key is the id as a decimal string, for example id 42 gives
                    // "42", and the summary's own name is the default.
                    String appName = SharedPreferencesHelper.getStringPreference("" + cloudElementSummary.getId(), cloudElementSummary.getName(), mContext);
                    tileName.setText(appName);
                }

                ImageView attentionIcon = (ImageView) v.findViewById(R.id.attention_icon);

                // Start blinking attention, if needed
                if (cloudElementSummary.getRequireUserAuth() && cloudElementSummary.getAuthInvalidated()) {
                    // Shown only when the app both requires user auth and has had that auth
                    // invalidated.
                    attentionIcon.setVisibility(View.VISIBLE);

                    // fade-in animation on the attention view
                    Animation fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
                    fadeInAnimation.setInterpolator(new DecelerateInterpolator());
                    fadeInAnimation.setDuration(1000);

                    // fade-out animation on the attention view
                    Animation fadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
                    fadeOutAnimation.setInterpolator(new AccelerateInterpolator());
                    fadeOutAnimation.setStartOffset(1000);
                    fadeOutAnimation.setDuration(1000);

                    // Passing false lets each child keep its own interpolator. The fade-in runs
                    // from 0 to 1000 ms and the fade-out, because of its start offset, runs from
                    // 1000 to 2000 ms, so each cycle is one two-second blink.
                    final AnimationSet animationSet = new AnimationSet(false);
                    animationSet.addAnimation(fadeInAnimation);
                    animationSet.addAnimation(fadeOutAnimation);
                    animationSet.setFillAfter(true);
                    animationSet.setFillBefore(true);
                    animationSet.setFillEnabled(true);

                    animationSet.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) { }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // Restarting at each end keeps the blink looping for as long as the
                            // animation stays on the icon.
                            animationSet.reset();
                            animationSet.start();
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) { }
                    });

                    attentionIcon.setAnimation(animationSet);
                    animationSet.start();
                } else {
                    // Hides the icon whenever both flags are not set, including on a view that
                    // showed the icon at an earlier bind.
                    attentionIcon.setVisibility(View.GONE);
                }
            }
        }
        return v;
    }

    @Override
    public int getItemPosition(Object object) {
        // Returning the view's current index lets the pager move pages after inserts and swaps.
        // POSITION_NONE makes it destroy pages whose view has left mViews.
        int index = mViews.indexOf(object);
        if (index == -1) {
            return POSITION_NONE;
        }
        else {
            return index;
        }
    }

    @Override
    public void destroyItem(ViewGroup collection, int position, Object view) {
        collection.removeView(mViews.get(position));
    }

    @Override
    public int getCount() {
        // The count comes from mViews, which relies on both lists always having the same size.
        return mViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // instantiateItem returns the view itself as the page key, so identity is the match.
        return view == o;
    }
}
