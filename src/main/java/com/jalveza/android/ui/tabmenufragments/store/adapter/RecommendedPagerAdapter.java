/*
 * Turns a list of recommendation slides into pages for a ViewPager: each page is inflated from one
 * layout, filled with the slide's background image and text, and added to the container when the
 * pager asks for it. The page view itself is the key returned to the pager, so isViewFromObject
 * compares by identity and destroyItem removes that same object.
 */
package com.jalveza.android.ui.tabmenufragments.store.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jalveza.android.R;
import com.jalveza.android.ui.tabmenufragments.store.cloud.model.RecommendSlide;
import com.jalveza.android.ui.tabmenufragments.store.listeners.SlideImageClickListener;

import java.util.List;

public class RecommendedPagerAdapter extends PagerAdapter {

    private List<RecommendSlide> mData;
    private Context mContext;


    public RecommendedPagerAdapter(Context context, List<RecommendSlide> data) {
        this.mData = data;
        this.mContext = context;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        RecommendSlide slide = mData.get(position);
        // Inflating with a null parent means the root's layout params from the XML are not
        // applied; the view is attached to the container by hand on the next line.
        View view = LayoutInflater.from(mContext).inflate(R.layout.viewpager_recommended_layout, null);
        container.addView(view);

        ImageView imageView = (ImageView) view.findViewById(R.id.imageview_recommended);
        TextView textView = (TextView) view.findViewById(R.id.description_text_view);


        // A null URL hides the image entirely, so the page shows only the text.
        if (slide.getBgImageUrl() != null) {
            imageView.setVisibility(View.VISIBLE);
            Glide.with(mContext).load(slide.getBgImageUrl()).crossFade().into(imageView);
        } else {
            imageView.setVisibility(View.GONE);
        }
        textView.setText(slide.getText());

        imageView.setOnClickListener(new SlideImageClickListener(mContext, slide));

        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Relies on the layout's root being a RelativeLayout; any other root type makes this cast
        // throw.
        container.removeView((RelativeLayout) object);
    }

    @Override
    public int getCount() {
        return mData == null ? 0 : mData.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

}
