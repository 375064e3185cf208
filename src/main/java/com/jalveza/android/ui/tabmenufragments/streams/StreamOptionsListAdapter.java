/*
 * Feeds a list view with option names and narrows them as the user types. mAllOptions keeps the
 * full list and mOptions the shown one. getCount, getItem and getView read mOptions, while the
 * filter always rebuilds it from mAllOptions, so narrowing never loses names. The filter does its
 * matching off the UI thread and publishes on the UI thread, where the swap and refresh happen.
 */
package com.jalveza.android.ui.tabmenufragments.streams;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * List of a stream setting's option names, one StreamView row each. The filter keeps the names
 * that contain the typed text, ignoring case; an empty text shows them all.
 */
public class StreamOptionsListAdapter extends BaseAdapter implements Filterable {

    private Context mContext;
    private List<String> mAllOptions;
    private List<String> mOptions;
    private Filter mFilter;

    public StreamOptionsListAdapter(List<String> options, Context context) {
        mContext = context;
        mAllOptions = options;
        // Both fields start as the same list object, so until a filter result arrives the caller's
        // own list is what is shown.
        mOptions = options;
    }

    @Override
    public int getCount() {
        return mOptions.size();
    }

    @Override
    public String getItem(int position) {
        return mOptions.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are reused only when the recycled view is a StreamView; anything else, or null,
        // gets a new one.
        StreamView view = (convertView instanceof StreamView) ? (StreamView) convertView : new StreamView(mContext);
        view.bind(getItem(position));
        return view;
    }

    @Override
    public Filter getFilter() {
        if (mFilter == null) {
            mFilter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    List<String> matches = new ArrayList<>();
                    // A null constraint becomes the empty query, and every string contains the
                    // empty string, so then all non-null options match.
                    String query = constraint == null ? "" : constraint.toString().toLowerCase(Locale.getDefault());
                    for (String option : mAllOptions) {
                        // Null options are dropped from the results. E.g. the query "wi" keeps
                        // "Wind" and "Swim".
                        if (option != null && option.toLowerCase(Locale.getDefault()).contains(query)) {
                            matches.add(option);
                        }
                    }

                    FilterResults results = new FilterResults();
                    results.values = matches;
                    results.count = matches.size();
                    return results;
                }

                @Override
                @SuppressWarnings("unchecked")
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    mOptions = (List<String>) results.values;
                    notifyDataSetChanged();
                }
            };
        }
        return mFilter;
    }
}
