/*
 * Groups the one view holder of the rating list; the outer class cannot be instantiated. The
 * holder finds the five child views once when the row is created, so each bind only sets values on
 * them.
 */
package com.jalveza.android.ui.tabmenufragments.store.adapter;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.TextView;

import com.jalveza.android.R;
import com.jalveza.android.ui.view.ratingbar.ProperRatingBar;

public class StoreRatingAdapterHolders {

    private StoreRatingAdapterHolders() {
        // Avoid instances
    }

    @SuppressLint("ResourceType")
    public static class RatingsViewHolder {

        public TextView from;
        public TextView comment;
        public TextView date;
        public TextView time;
        public ProperRatingBar rating;

        public RatingsViewHolder(View view) {

            this.from = (TextView) view.findViewById(R.id.from_text);
            this.comment = (TextView) view.findViewById(R.id.comment_text);
            // The rating id must resolve to a ProperRatingBar in the layout, or this cast throws.
            this.rating = (ProperRatingBar) view.findViewById(R.id.rating_bar);
            this.date = (TextView) view.findViewById(R.id.date);
            this.time = (TextView) view.findViewById(R.id.time);
        }

    }

}
