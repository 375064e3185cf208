/*
 * Holds one view holder class per store place row type; each constructor looks up its row's child
 * views once, so binding a reused row only sets values on the stored references. The two place
 * holders look up the same ids, so both place layouts must define them; the carousel holder finds
 * a pager and a page indicator. The outer class only groups the holders and cannot be
 * instantiated.
 */
package com.jalveza.android.ui.tabmenufragments.store.adapter;

import android.annotation.SuppressLint;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalveza.android.R;
import com.jalveza.android.ui.view.viewpagerindicator.CirclePageIndicator;

public class StorePlacesAdapterHolders {

    private StorePlacesAdapterHolders() {
        // Avoid instances
    }

    @SuppressLint("ResourceType")
    public static class RowSimpleViewHolder {

        public TextView title;
        public TextView summary;
        public ImageView image3;
        public ImageView image2;
        public ImageView image1;
        public RelativeLayout newView;

        public RowSimpleViewHolder(View view) {

            // A missing id gives null here, and the failure only shows when binding touches the
            // field.
            this.title = (TextView) view.findViewById(R.id.title_store_place);
            this.summary = (TextView) view.findViewById(R.id.summary_store_place);
            this.image3 = (ImageView) view.findViewById(R.id.image_place_3);
            this.image2 = (ImageView) view.findViewById(R.id.image_place_2);
            this.image1 = (ImageView) view.findViewById(R.id.image_place_1);
            this.newView = (RelativeLayout) view.findViewById(R.id.new_layout);
        }

    }

    @SuppressLint("ResourceType")
    public static class RowSimpleStreamViewHolder {

        public TextView title;
        public TextView summary;
        public ImageView image3;
        public ImageView image2;
        public ImageView image1;
        public RelativeLayout newView;

        public RowSimpleStreamViewHolder(View view) {

            this.title = (TextView) view.findViewById(R.id.title_store_place);
            this.summary = (TextView) view.findViewById(R.id.summary_store_place);
            this.image3 = (ImageView) view.findViewById(R.id.image_place_3);
            this.image2 = (ImageView) view.findViewById(R.id.image_place_2);
            this.image1 = (ImageView) view.findViewById(R.id.image_place_1);
            this.newView = (RelativeLayout) view.findViewById(R.id.new_layout);
        }

    }

    @SuppressLint("ResourceType")
    public static class RowTopViewHolder {

        public ViewPager pager;
        public CirclePageIndicator indicator;

        public RowTopViewHolder(View view) {

            // These ids must exist in the top row layout; the adapter's init method looks them up
            // again and overwrites these fields.
            this.pager = (ViewPager) view.findViewById(R.id.viewpager_recommended);
            this.indicator = (CirclePageIndicator) view.findViewById(R.id.view_page_indicator);

        }

    }

}
