/*
 * Feeds a list of store places to a list view through the annotated-adapter library, which routes
 * each row to one of three layouts by view type. The first row becomes a slide carousel when
 * slides exist, one row uses the alternate layout, and the rest use the plain layout; both place
 * layouts are bound by the same steps. Place images come from a bitmap memory cache through a
 * utility when offline mode is set in shared preferences, or from Glide otherwise. The delegator
 * inflates rows and then calls the init and bind methods declared here.
 */
package com.jalveza.android.ui.tabmenufragments.store.adapter;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.util.LruCache;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.hannesdorfmann.annotatedadapter.AbsListViewAnnotatedAdapter;
import com.hannesdorfmann.annotatedadapter.annotation.ViewField;
import com.hannesdorfmann.annotatedadapter.annotation.ViewType;
import com.jalveza.android.R;
import com.jalveza.android.models.StoreElement;
import com.jalveza.android.ui.tabmenufragments.store.cloud.model.RecommendSlide;
import com.jalveza.android.ui.tabmenufragments.store.model.StorePlace;
import com.jalveza.android.ui.view.viewpagerindicator.CirclePageIndicator;
import com.jalveza.android.utils.SharedPreferencesHelper;
import com.jalveza.android.utils.UIUtils;

import java.util.List;

public class StorePlacesAdapter extends AbsListViewAnnotatedAdapter implements StorePlacesAdapterBinder {

    /**
     * The values 0, 1 and 2 are the view type ids that getItemViewType returns as literals, and
     * the delegator compares against these fields, so changing one means changing the matching
     * literal too.
     */
    @ViewType(
            initMethod = true,
            layout = R.layout.row_store_places,
            views = {
                    @ViewField(id = R.id.title_store_place, type = TextView.class, name = "title"),
                    @ViewField(id = R.id.summary_store_place, type = TextView.class, name = "summary"),
                    @ViewField(id = R.id.image_place_3, type = ImageView.class, name = "image3"),
                    @ViewField(id = R.id.image_place_2, type = ImageView.class, name = "image2"),
                    @ViewField(id = R.id.image_place_1, type = ImageView.class, name = "image1"),
                    @ViewField(id = R.id.new_layout, type = RelativeLayout.class, name = "newView"),
            }
    )
    public final int rowSimple = 0;

    @ViewType(
            initMethod = true,
            layout = R.layout.row_store_places_2,
            views = {
                    @ViewField(id = R.id.title_store_place, type = TextView.class, name = "title"),
                    @ViewField(id = R.id.summary_store_place, type = TextView.class, name = "summary"),
                    @ViewField(id = R.id.image_place_3, type = ImageView.class, name = "image3"),
                    @ViewField(id = R.id.image_place_2, type = ImageView.class, name = "image2"),
                    @ViewField(id = R.id.image_place_1, type = ImageView.class, name = "image1"),
                    @ViewField(id = R.id.new_layout, type = RelativeLayout.class, name = "newView"),
            }
    )
    public final int rowSimpleStream = 1;

    @ViewType(
            initMethod = true,
            layout = R.layout.row_store_places_top,
            views = {
                    @ViewField(id = R.id.viewpager_recommended, type = ViewPager.class, name = "pager"),
                    @ViewField(id = R.id.view_page_indicator, type = CirclePageIndicator.class, name = "indicator"),
            }
    )
    public final int rowTop = 2;

    private List<StorePlace> mData;
    private List<RecommendSlide> mSlides;
    private Context mContext;
    /**
     * Shared by every row bound in offline mode.
     */
    private LruCache<String, Bitmap> mMemoryCache;
    private RecommendedPagerAdapter mPagerAdaper;


    public StorePlacesAdapter(Context context, List<StorePlace> storePlaceList, List<RecommendSlide> mSlideList) {
        super(context);

        this.mData = storePlaceList;
        this.mContext = context;
        this.mSlides = mSlideList;

        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // getMemoryClass reports megabytes, so it is scaled to bytes; with a 64 MB class the cache
        // gets 67,108,864 / 10 = 6,710,886 bytes.
        int availableMemoryInBytes = am.getMemoryClass() * 1024 * 1024;
        mMemoryCache = new LruCache<String, Bitmap>(availableMemoryInBytes / 10) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // Entries are weighed by their bitmap byte count, so the limit is a byte budget,
                // not an entry count.
                return value.getByteCount();
            }
        };

    }

    @Override
    public int getCount() {
        return mData == null ? 0 : mData.size();
    }

    @Override
    public StorePlace getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids follow the position, so an item gets a new id whenever its position changes.
        return position;
    }

    @Override
    public int getItemViewType(int position) {

        // With slides present, position 0 is the carousel (type 2) and position 2 the alternate
        // layout (type 1); without slides, position 1 takes the alternate layout. Example with
        // three slides: positions 0, 1, 2, 3 give 2, 0, 1, 0; with none they give 0, 1, 0, 0. The
        // carousel row still counts as a place in mData, and its bind does not read that item.
        if(position == 0 && mSlides.size() > 0)
            return 2;
        else if((position == 2 && mSlides.size() > 0) || (position == 1 && mSlides.size() == 0))
            return 1;

        return 0;
    }

    /**
     * Nothing to set up: the holder constructor already looked up every view of this layout.
     */
    @Override
    public void initViewHolder(StorePlacesAdapterHolders.RowSimpleViewHolder vh, View view, ViewGroup parent) {
    }

    @Override
    public void bindViewHolder(StorePlacesAdapterHolders.RowSimpleViewHolder vh, int position) {

        StorePlace item = getItem(position);
        vh.title.setText(item.getTitle());
        vh.summary.setText(item.getSummary());

        // INVISIBLE rather than GONE keeps the badge's space, so the row layout does not shift
        // between new and old places.
        if(item.isNewInStore()) {
            vh.newView.setVisibility(View.VISIBLE);
        } else {
            vh.newView.setVisibility(View.INVISIBLE);
        }

        // One StoreElement is reused for all three images, with its id and image reset before each
        // call; the ids hashCode()+1, +2 and +3 keep the three images of one place apart. Example:
        // a hash code of 100 gives ids 101, 102 and 103.
        if (SharedPreferencesHelper.getIsOfflineMode(mContext)) {
            StoreElement element = new StoreElement();
            element.setId(item.hashCode() + 1);
            element.setImage(item.getImageUrl1());

            vh.image1.setImageBitmap(UIUtils.getImageFromBitmapOrDecode(mMemoryCache, element, UIUtils.WatchfaceImageType.WATCHMAKER_IMAGE));

            element.setId(item.hashCode() + 2);
            element.setImage(item.getImageUrl2());

            vh.image2.setImageBitmap(UIUtils.getImageFromBitmapOrDecode(mMemoryCache, element, UIUtils.WatchfaceImageType.WATCHMAKER_IMAGE));

            element.setId(item.hashCode() + 3);
            element.setImage(item.getImageUrl3());

            vh.image3.setImageBitmap(UIUtils.getImageFromBitmapOrDecode(mMemoryCache, element, UIUtils.WatchfaceImageType.WATCHMAKER_IMAGE));
        } else {
            // Online, Glide loads each URL straight into its ImageView with a cross-fade.
            Glide.with(mContext).load(item.getImageUrl1())
                    .crossFade()
                    .into(vh.image1);
            Glide.with(mContext).load(item.getImageUrl2())
                    .crossFade()
                    .into(vh.image2);
            Glide.with(mContext).load(item.getImageUrl3())
                    .crossFade()
                    .into(vh.image3);
        }
    }

    @Override
    public void initViewHolder(StorePlacesAdapterHolders.RowSimpleStreamViewHolder vh, View view, ViewGroup parent) {
    }

    @Override
    public void bindViewHolder(StorePlacesAdapterHolders.RowSimpleStreamViewHolder vh, int position) {

        // Same binding as the plain row; only the inflated layout differs.
        StorePlace item = getItem(position);
        vh.title.setText(item.getTitle());
        vh.summary.setText(item.getSummary());

        if(item.isNewInStore()) {
            vh.newView.setVisibility(View.VISIBLE);
        } else {
            vh.newView.setVisibility(View.INVISIBLE);
        }

        if (SharedPreferencesHelper.getIsOfflineMode(mContext)) {
            StoreElement element = new StoreElement();
            element.setId(item.hashCode() + 1);
            element.setImage(item.getImageUrl1());

            vh.image1.setImageBitmap(UIUtils.getImageFromBitmapOrDecode(mMemoryCache, element, UIUtils.WatchfaceImageType.WATCHMAKER_IMAGE));

            element.setId(item.hashCode() + 2);
            element.setImage(item.getImageUrl2());

            vh.image2.setImageBitmap(UIUtils.getImageFromBitmapOrDecode(mMemoryCache, element, UIUtils.WatchfaceImageType.WATCHMAKER_IMAGE));

            element.setId(item.hashCode() + 3);
            element.setImage(item.getImageUrl3());

            vh.image3.setImageBitmap(UIUtils.getImageFromBitmapOrDecode(mMemoryCache, element, UIUtils.WatchfaceImageType.WATCHMAKER_IMAGE));
        } else {
            Glide.with(mContext).load(item.getImageUrl1())
                    .crossFade()
                    .into(vh.image1);
            Glide.with(mContext).load(item.getImageUrl2())
                    .crossFade()
                    .into(vh.image2);
            Glide.with(mContext).load(item.getImageUrl3())
                    .crossFade()
                    .into(vh.image3);
        }

    }

    @Override
    public void initViewHolder(StorePlacesAdapterHolders.RowTopViewHolder vh, View view, ViewGroup parent) {

        // Assigns the pager and indicator from the inflated row; the delegator calls this once per
        // created row, right after building the holder.
        vh.pager = (ViewPager) view.findViewById(R.id.viewpager_recommended);
        vh.indicator = (CirclePageIndicator) view.findViewById(R.id.view_page_indicator);

    }

    @Override
    public void bindViewHolder(StorePlacesAdapterHolders.RowTopViewHolder vh, int position) {

        // A new pager adapter is built on every bind and replaces the pager's previous one;
        // mPagerAdaper keeps only the latest.
        mPagerAdaper = new RecommendedPagerAdapter(mContext, mSlides);
        vh.pager.setAdapter(mPagerAdaper);
        vh.indicator.setViewPager(vh.pager);

    }

}
