/*
 * Lists StoreElement entries, which are apps or streams, as CloudAppView rows, and a tap toggles a
 * single selected row. A row's save action decides between install and uninstall, records the
 * chosen operation by uuid in mRunningOperations, and then tells the outer listener. Rows read
 * pending operations back through the getAppOperation callback, and onOperationFinished clears
 * them. Bitmaps for rows go into an LruCache the adapter owns.
 */
package com.jalveza.android.ui.adapter;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.jalveza.android.R;
import com.jalveza.android.VectorApplication;
import com.jalveza.android.managers.CloudAppsManager;
import com.jalveza.android.managers.StreamsManager;
import com.jalveza.android.models.CloudElementSummary;
import com.jalveza.android.models.StoreElement;
import com.jalveza.android.models.Stream;
import com.jalveza.android.ui.view.CloudAppView;
import com.jalveza.android.ui.view.circularprogress.CircularProgressBar;
import com.jalveza.android.utils.AppInstallManager;
import com.jalveza.android.utils.Helpers;
import com.jalveza.android.utils.NetworkUtils;
import com.jalveza.android.utils.SharedPreferencesHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ListViewAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

    private List<StoreElement> mDataList;
    public int mResourceId;
    private Activity mActivity;
    public int currentPosition = -1;
    /**
     * -1 means no row is selected; onItemClick toggles it.
     */
    private int mSelectedPosition = -1;
    private OnCloudAppActionsListener mCloudAppActionsListener;
    private String mShape;
    private LruCache<String, Bitmap> mMemoryCache;
    private String listType;
    private AppInstallManager appInstallManager;
    private List<Stream> allStreams;

    /**
     * Maps a uuid to INSTALL_APP or UNINSTALL_APP. There is one entry per uuid, so a later
     * operation replaces an earlier one.
     */
    HashMap<String, String> mRunningOperations = new HashMap<>();

    public final String INSTALL_APP = "install";
    public final String UNINSTALL_APP = "uninstall";



    public ListViewAdapter(Activity activity, List<StoreElement> data, int resourceId, OnCloudAppActionsListener listener, String tag) {
            mActivity = activity;

        VectorApplication vectorApp = (VectorApplication) mActivity.getApplication();
        appInstallManager = VectorApplication.getAppInstallManager();

            mDataList = new ArrayList<>(data);
            mResourceId = resourceId;
            mCloudAppActionsListener = listener;
            mShape = SharedPreferencesHelper.getWatchShape(mActivity.getApplicationContext());
            // Snapshot of the saved streams taken at construction; setAllStreams replaces it.
            allStreams = StreamsManager.getSavedStreams(activity);

            Bitmap checkmarkIcon = BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_installed);

            // Get the maximum available memory for this application
            final ActivityManager am = (ActivityManager) mActivity.getSystemService(Context.ACTIVITY_SERVICE);
            // The memory class is in megabytes, so 64 gives 67,108,864 bytes and a cache limit of
            // about 6,710,886 bytes.
            final int aviableBytes = am.getMemoryClass() * 1024 * 1024;

            mMemoryCache = new LruCache<String, Bitmap>(aviableBytes / 10) {
                @Override
                protected int sizeOf(String key, Bitmap bitmap) {
                    // Measuring entries by byte count makes the cache limit a number of bytes
                    // rather than a number of bitmaps.
                    return bitmap.getByteCount();
                }
            };

            listType = tag;

    }

    public void setCurrentPosition(int currPos) {
        currentPosition = currPos;
    }

    @Override
    public int getCount() {
        return mDataList.size();
    }

    @Override
    public StoreElement getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return mDataList.get(position).getId();
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row and its callbacks are built only when nothing is recycled. The callbacks use
        // only the item they are handed, never position, so a recycled row stays correct.
        if (convertView == null) {
            convertView = new CloudAppView(mActivity, mResourceId, new CloudAppView.Callbacks() {
                @Override
                public void onSaveAction(final StoreElement item, final CircularProgressBar progressBar, final ImageView actionButton) {
                    CloudElementSummary cloudElementSummary = new CloudElementSummary();
                    cloudElementSummary.setId(item.getId());
                    cloudElementSummary.setUuid(item.getUuid());

                    boolean appIsInstalled = false;
                    if(!item.isStream()) {
                        boolean installed = CloudAppsManager.isAppInstalled(cloudElementSummary, mActivity);
                        // The item counts as installed unless the install manager is busy with
                        // this same uuid. Installed while a different uuid is installing gives
                        // true; installed while this uuid is installing gives false, so the
                        // install branch runs.
                        if ((installed && !appInstallManager.isInstalling()) || (installed && !Helpers.stringsAreTheSame(appInstallManager.getCurrentElementInstalling().getUuid(), cloudElementSummary.getUuid()))) {
                            appIsInstalled = true;
                        }
                    } else {
                        boolean installed = StreamsManager.isStreamSaved(item.getUuid(), mActivity, allStreams);
                        if ((installed && !appInstallManager.isInstalling()) || (installed && !Helpers.stringsAreTheSame(appInstallManager.getCurrentElementInstalling().getUuid(), item.getUuid()))) {
                            appIsInstalled = true;
                        }
                    }

                    if (!appIsInstalled) {
                        startInstallApp(item, progressBar, actionButton);
                    } else {
                        startUninstallApp(item);
                    }

                    if (mCloudAppActionsListener != null) {
                        // The position comes from indexOf and is -1 if the item is no longer in
                        // the list.
                        mCloudAppActionsListener.onSaveAction(item, mDataList.indexOf(item));
                    }

                }

                @Override
                public String getAppOperation(StoreElement item) {
                    return ListViewAdapter.this.getAppOperation(item);
                }
            });
        }
        ((CloudAppView) convertView).bind(getItem(position), mSelectedPosition == position, listType, mShape, allStreams, mMemoryCache);
        return convertView;
    }
    public AdapterView.OnItemClickListener getItemClickListener() {
        return this;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Tapping the selected row again clears the selection, and notifyDataSetChanged rebinds
        // the rows so they redraw.
        if (position != mSelectedPosition) {
            mSelectedPosition = position;
        } else {
            mSelectedPosition = -1;
        }

        notifyDataSetChanged();
    }

    public void startInstallApp(StoreElement app, CircularProgressBar progressBar, ImageView actionButton) {
        // When getConnectivityStatus returns 0 and offline mode is off, the progress bar is
        // hidden, the action button is restored, an alert is shown, and no operation is recorded.
        if(NetworkUtils.getConnectivityStatus(mActivity) == 0 && !SharedPreferencesHelper.getIsOfflineMode(mActivity)) {
            progressBar.setVisibility(View.INVISIBLE);
            actionButton.setVisibility(View.VISIBLE);
            Helpers.displayNotificationAlertDialog(mActivity.getResources().getText(R.string.error_no_internet_connection_small) + "", 1500, mActivity);
        } else {
            mRunningOperations.put(app.getUuid(), INSTALL_APP);
        }
    }

    /**
     * Appends only elements whose uuid is not already in the list, keeping their order, then
     * notifies observers.
     */
    public void addItems(List<StoreElement> elementsToAdd) {
        Set<String> uuidSet = new HashSet<>();

        for (int i = 0; i < mDataList.size(); i++) {
            uuidSet.add(mDataList.get(i).getUuid());
        }

        for (int i = 0; i < elementsToAdd.size(); i++) {
            if (!uuidSet.contains(elementsToAdd.get(i).getUuid())) {
                mDataList.add(elementsToAdd.get(i));
            }
        }
        notifyDataSetChanged();
    }


    public void startUninstallApp(StoreElement app) {
        mRunningOperations.put(app.getUuid(), UNINSTALL_APP);
    }

    public void onOperationFinished(String uuid) {
        // Removing an unknown uuid does nothing.
        mRunningOperations.remove(uuid);
    }

    public String getAppOperation(StoreElement item) {
        // Returns null for a null item or when no operation is pending for its uuid.
        if (item != null && mRunningOperations.containsKey(item.getUuid())) {
            return mRunningOperations.get(item.getUuid());
        } else {
            return null;
        }
    }

    public void setAllStreams(List<Stream> streams) {
        allStreams = streams;
    }

    /**
     * Gets the tapped item and its current index after the install or uninstall has been recorded.
     */
    public interface OnCloudAppActionsListener {
        void onSaveAction(StoreElement item, int position);
    }
}
