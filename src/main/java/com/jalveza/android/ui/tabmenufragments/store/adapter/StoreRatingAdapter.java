/*
 * Shows a list of ratings in one row layout: each row gets the rater's name, a star rating, the
 * comment and the creation time split into a date text and a time text. The delegator inflates
 * rows and calls the bind method here for each position.
 */
package com.jalveza.android.ui.tabmenufragments.store.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import com.hannesdorfmann.annotatedadapter.AbsListViewAnnotatedAdapter;
import com.hannesdorfmann.annotatedadapter.annotation.ViewField;
import com.hannesdorfmann.annotatedadapter.annotation.ViewType;
import com.jalveza.android.R;
import com.jalveza.android.ui.tabmenufragments.store.model.RatingItem;
import com.jalveza.android.ui.view.ratingbar.ProperRatingBar;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class StoreRatingAdapter extends AbsListViewAnnotatedAdapter implements StoreRatingAdapterBinder {

    @ViewType(
            layout = R.layout.list_store_rating,
            views = {
                    @ViewField(id = R.id.from_text, type = TextView.class, name = "from"),
                    @ViewField(id = R.id.comment_text, type = TextView.class, name = "comment"),
                    @ViewField(id = R.id.rating_bar, type = ProperRatingBar.class, name = "rating"),
                    @ViewField(id = R.id.date, type = TextView.class, name = "date"),
                    @ViewField(id = R.id.time, type = TextView.class, name = "time")
            }
    )
    public final int ratings = 0;

    private List<RatingItem> mData;
    private final Context mContext;
    private SimpleDateFormat mTimeFormat;
    private SimpleDateFormat mDateFormat;

    public StoreRatingAdapter(Context context, List<RatingItem> storeRatingList) {
        super(context);

        this.mData = storeRatingList;
        this.mContext = context;
        // "HH" prints hours from 0 to 23. Both formats use the device's
        // default locale and time zone.
        this.mTimeFormat = new SimpleDateFormat("HH:mm");
        this.mDateFormat = new SimpleDateFormat("yyyy/MM/dd");
    }

    @Override
    public int getCount() {
        // A null list counts as empty rather than failing.
        return mData != null ? mData.size() : 0;
    }

    @Override
    public RatingItem getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the rating's own id rather than its position, so an item keeps its id when the list
        // changes order.
        return mData.get(position).getId();
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    //bindViewHolder method is the only one that will be called!
    @Override
    public void bindViewHolder(StoreRatingAdapterHolders.RatingsViewHolder vh, int position) {

        RatingItem ratingItem = getItem(position);
        vh.from.setText(ratingItem.getName());
        // If the value is fractional, the int cast drops the fraction, so 3.7 shows as 3 stars.
        vh.rating.setRating((int) ratingItem.getRatingValue());

        // Clearing the text for a null or empty comment stops a reused row from showing the
        // previous rating's comment.
        if (!TextUtils.isEmpty(ratingItem.getComment())) {
            vh.comment.setText(ratingItem.getComment());
        } else {
            vh.comment.setText("");
        }

        // Read as milliseconds since the epoch; both texts are formatted from this one Date so
        // date and time always agree.
        final Date date = new Date(ratingItem.getCreationDate());

        vh.date.setText(mDateFormat.format(date));
        vh.time.setText(mTimeFormat.format(date));
    }

}
