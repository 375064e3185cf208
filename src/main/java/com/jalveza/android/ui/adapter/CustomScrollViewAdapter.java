/*
 * Array adapter for Stream entries that inflates a new RelativeLayout from the given layout id for
 * each row and sets its stream image from the bitmap cache or a decode. Count and items are read
 * from mList, which updateList replaces before notifying observers.
 */
package com.jalveza.android.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jalveza.android.R;
import com.jalveza.android.models.Stream;
import com.jalveza.android.utils.UIUtils;

import java.util.List;

public class CustomScrollViewAdapter extends ArrayAdapter<Stream> {

    public View view;

    private List<Stream> mList;
    private Context mContext;
    int mLayoutId;
    private LruCache<String, Bitmap> mMemoryCache = null;
    /**
     * Public position that getCurrentPosition returns; this class never changes it.
     */
    public int currPosition = 0;



    public CustomScrollViewAdapter(Context context, int elementsTypeResourceId, List<Stream> list, LruCache<String, Bitmap> iCache) {
        super(context, elementsTypeResourceId, list);
        mContext = context;
        mList = list;
        mMemoryCache = iCache;
        mLayoutId = elementsTypeResourceId;
    }

    public void updateList(List<Stream> newList) {
        // Keeps the given list by reference without copying it, so the caller's later edits to
        // that list show up here.
        mList = newList;

        notifyDataSetChanged();
    }

    public List<Stream> getData() {
        return mList;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Stream getItem(int position) {
        return mList.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Stream item = getItem(position);
        // convertView is ignored, so each call inflates a new row. The layout root must be a
        // RelativeLayout, otherwise the cast throws.
        ViewGroup view = (RelativeLayout) View.inflate(mContext, mLayoutId, null);

        ImageView image = (ImageView) view.findViewById(R.id.stream_image);

        // A null or empty image string leaves the image view as the layout defines it.
        if (item.getImg() != null && !item.getImg().isEmpty()) {
            Bitmap watchFaceImage = UIUtils.getImageFromBitmapOrDecodeStream(mMemoryCache, item);
            image.setImageBitmap(watchFaceImage);
        }

        // Tags the row with its position.
        view.setTag(position);

        return view;
    }

    public int getCurrentPosition() {
        return currPosition;
    }
}
