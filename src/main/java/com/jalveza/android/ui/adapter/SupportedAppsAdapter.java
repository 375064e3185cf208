/*
 * Shows a list of AppInfoModel entries in SupportedAppView rows, reusing recycled rows and
 * rebinding them on every getView. Item ids are simply positions.
 */
package com.jalveza.android.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.jalveza.android.models.AppInfoModel;
import com.jalveza.android.ui.view.SupportedAppView;

import java.util.List;

public class SupportedAppsAdapter extends BaseAdapter {
    private List<AppInfoModel> mSupportedAppList;
    Context mContext;

    public  SupportedAppsAdapter (List<AppInfoModel> supportedAppList, Context context) {
        // Keeps the list by reference, so changes made to it show only after observers are
        // notified.
        mSupportedAppList = supportedAppList;
        mContext = context;
    }

    @Override
    public int getCount() {
        return mSupportedAppList.size();
    }

    @Override
    public AppInfoModel getItem(int position) {
        return mSupportedAppList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The row is given this adapter at creation and is then reused for other positions
            // through bind.
            convertView = new SupportedAppView(mContext, this);
        }

        ((SupportedAppView) convertView).bind(getItem(position));
        return convertView;
    }
}
