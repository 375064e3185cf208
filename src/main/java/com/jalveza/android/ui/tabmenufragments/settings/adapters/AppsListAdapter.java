/*
 * Backs a list view of supported apps. Each row is a SettingsSimpleAppElementView, created on
 * demand and re-bound to the AppInfoModel at its position, with recycled rows reused. The list
 * passed in is held by reference, not copied.
 */
package com.jalveza.android.ui.tabmenufragments.settings.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.jalveza.android.models.AppInfoModel;
import com.jalveza.android.ui.tabmenufragments.settings.models.SettingsSimpleAppElementView;

import java.util.List;

public class AppsListAdapter extends BaseAdapter {

    Context mContext;
    private List<AppInfoModel> mSupportedAppList;

    public AppsListAdapter(List<AppInfoModel> supportedAppList, Context context) {
        mSupportedAppList = supportedAppList;
        mContext = context;
    }

    public int getCount() {
        return mSupportedAppList.size();
    }


    public AppInfoModel getItem(int position) {
        return mSupportedAppList.get(position);
    }


    public long getItemId(int position) {
        // Ids are just positions, so they shift when items move.
        return position;
    }


    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows come from earlier calls to this method, so the cast below holds; only a
        // missing row costs a new view.
        if (convertView == null) {
            convertView = new SettingsSimpleAppElementView(mContext);
        }

        ((SettingsSimpleAppElementView) convertView).bind(getItem(position));

        return convertView;
    }
}
