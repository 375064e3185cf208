/*
 * Shows one setting property as a two-column grid of option tiles and passes the tapped option to
 * the host's select. The key comes from the arguments, and the option list is read from the host
 * in onAttach and again in onOptionsReceived. Static properties fill the grid in
 * onActivityCreated. Dynamic ones request options there and fill the grid when the host calls
 * back, and an empty answer ends the flow through continueOnEmptyOption. GridAdapter renders each
 * model through ArrayAdapter's toString text and sets divider visibility by grid position.
 */
package com.jalveza.android.ui.tabmenufragments.settingfragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.jalveza.android.R;
import com.jalveza.android.models.StreamPropertyValueModel;

import java.util.List;

public class SettingsGridFragment extends SettingsPropertyFragment implements AdapterView.OnItemClickListener {

    private List<StreamPropertyValueModel> mData;
    private String mKeyName;
    private GridView mGridView;
    private GridAdapter mGridAdapter;
    private TextView mHintLabel;
    private View progressBar;

    public static SettingsGridFragment newInstance(String keyName) {

        Bundle args = new Bundle();
        args.putString("c_type", keyName);

        SettingsGridFragment fragment = new SettingsGridFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        mKeyName = getArguments().getString("c_type");
        // The list is read here, before the view exists; reloadDataOnAdapter later copies it into
        // the grid.
        mData = mCallbacks.getValues(mKeyName);
    }

    @Override
    public void onOptionsReceived() {
        progressBar.setVisibility(View.INVISIBLE);
        mData = mCallbacks.getValues(mKeyName);
        // An empty option list finishes the activity with the choices made so far instead of
        // showing an empty grid.
        if(mData.size()==0) {
            mCallbacks.continueOnEmptyOption();
        } else {
            reloadDataOnAdapter();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.stream_grid_fragment_layout, container, false);
        mGridView = (GridView) view.findViewById(R.id.gridView);
        mHintLabel = (TextView) view.findViewById(R.id.hint_label);
        progressBar = view.findViewById(R.id.progress_bar);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        String hint = mCallbacks.getHint(mKeyName);
        if (hint != null && !hint.isEmpty()) {
            mHintLabel.setText(hint);
            mHintLabel.setVisibility(View.VISIBLE);
        }

        loadMainGridAdapter();
    }

    private void loadMainGridAdapter() {
        // The adapter is kept when the view is recreated and is only bound to the new GridView.
        if (mGridAdapter == null) {
            mGridAdapter = new GridAdapter(getActivity(), R.layout.stream_grid_item, android.R.id.text1);
        }
        mGridView.setAdapter(mGridAdapter);
        mGridView.setOnItemClickListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onViewCreated, so the progress bar and adapter exist before a request or a
        // reload.
        if (getIsDynamic()) {
            if (mCallbacks != null) {
                progressBar.setVisibility(View.VISIBLE);
                mCallbacks.requestOptions(mKeyName, SettingsGridFragment.this, "");
            }
        } else {
            reloadDataOnAdapter();
        }
    }

    private void reloadDataOnAdapter() {
        // A null or empty list leaves the adapter's current items in place.
        if(mGridAdapter!=null && mData!=null &&  !mData.isEmpty()) {
            mGridAdapter.clear();
            mGridAdapter.addAll(mData);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Drops only the view reference; the adapter lives until onDestroy.
        mGridView = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        mGridAdapter.clear();
        mGridAdapter = null;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Each grid item is a StreamPropertyValueModel, and its name, value, type and the model
        // itself go to select.
        mCallbacks.select(mKeyName, ((StreamPropertyValueModel) mGridAdapter.getItem(position)).getName(), ((StreamPropertyValueModel) mGridAdapter.getItem(position)).getValue(), ((StreamPropertyValueModel) mGridAdapter.getItem(position)).getType(), (StreamPropertyValueModel)mGridAdapter.getItem(position));
    }

    public static class GridAdapter extends ArrayAdapter<Object> {

        public GridAdapter(Context context, int resource, int textViewResourceId) {
            super(context, resource, textViewResourceId);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final View v = super.getView(position, convertView, parent);
            // Two-column grid: only the left column shows the right divider
            if (position % 2 == 0) {
                v.findViewById(R.id.dividerRight).setVisibility(View.VISIBLE);
            } else {
                v.findViewById(R.id.dividerRight).setVisibility(View.INVISIBLE);
            }

            // Hide the bottom divider on the last row
            if(position == getCount()-1) {
                v.findViewById(R.id.divider).setVisibility(View.GONE);
            } else if(position == getCount()-2 && getCount()%2==0){
                v.findViewById(R.id.divider).setVisibility(View.GONE);
            } else {
                v.findViewById(R.id.divider).setVisibility(View.VISIBLE);
            }

            return v;
        }
    }
}
