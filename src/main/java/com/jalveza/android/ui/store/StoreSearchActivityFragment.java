/*
 * Shows store search results in a ListView and lets the user install or remove each listed app or
 * stream. When the list is scrolled to its end, the scroll callback records the page in
 * StoreSearchActivity.mCurrentPage and starts a download task for the activity's current query.
 * The results come back on the event bus as LoadedStoreAppsEvent. The handler builds a fresh
 * adapter for the first result or page 0, and appends to the existing adapter for later pages. The
 * fragment is registered on the bus from onCreate to onDestroy, and it gives its progress bar to
 * the shared AppInstallManager only while resumed.
 */
package com.jalveza.android.ui.store;

import android.accounts.AccountManager;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.jalveza.android.R;
import com.jalveza.android.VectorApplication;
import com.jalveza.android.events.AppListReloadEvent;
import com.jalveza.android.events.LoadedStoreAppsEvent;
import com.jalveza.android.events.StreamListReloadEvent;
import com.jalveza.android.managers.CloudAppsManager;
import com.jalveza.android.managers.StreamsManager;
import com.jalveza.android.models.CloudElementSummary;
import com.jalveza.android.models.StoreElement;
import com.jalveza.android.models.cloud.AppsOption;
import com.jalveza.android.ui.adapter.ListViewAdapter;
import com.jalveza.android.ui.custom.ListViewItemClickListener;
import com.jalveza.android.ui.listeners.EndlessScrollListener;
import com.jalveza.android.ui.view.circularprogress.CircularProgressBar;
import com.jalveza.android.utils.AnalyticsHelper;
import com.jalveza.android.utils.AppInstallManager;
import com.jalveza.android.utils.Helpers;
import com.jalveza.android.utils.NetworkUtils;
import com.jalveza.android.utils.asyncTasks.DownloadStoreElementsSummaryAsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StoreSearchActivityFragment extends Fragment {

    /**
     * Null until the first ALL-option results arrive, and replaced whenever page 0 is loaded.
     */
    ListViewAdapter mListViewAdapter;
    ListView mStoreWatchfacesListView;
    /**
     * Overwritten by each loaded event, so it holds only the most recent page, not every page
     * shown so far.
     */
    public List<StoreElement> mWatchFaceArrayList = new ArrayList<>();
    private CircularProgressBar progressBar;
    private TextView emptyText;
    /**
     * Kept so the layout's original empty message can be restored after the no-internet message
     * has replaced it.
     */
    private CharSequence defaultEmptyText;

    /**
     * Reassigned for every page request, so it refers only to the latest download.
     */
    public DownloadStoreElementsSummaryAsyncTask mDownloadStoreElementsSummary;

    private static final int REQUEST_CODE_APP_SETTINGS = 101;
    private static final int REQUEST_CODE_APP_AUTHENTICATION = 102;

    public static final String EXTRA_KEY_APP_ID = "mAppId";
    public static final String EXTRA_KEY_ACTION = "action";
    public static final String EXTRA_ACTION_UPDATE_AUTH_CREDENTIALS = "updateAuthCredentials";

    private AccountManager mAccountManager;

    private boolean isUpdatingAppCredentials = false;
    private int isUpdatingAppId = 0;
    private static final Logger log = LoggerFactory.getLogger(StoreSearchActivityFragment.class);
    private boolean isPaused = false;

    public StoreSearchActivityFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAccountManager = AccountManager.get(getActivity().getApplicationContext());

        // From here until onDestroy, the @Subscribe handlers below receive events posted on the
        // bus.
        VectorApplication.getEventBus().register(this);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate, so the bus stops delivering events to a
        // destroyed fragment.
        VectorApplication.getEventBus().unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_store_watch_faces, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mStoreWatchfacesListView = (ListView) view.findViewById(R.id.storeWatchfacesListView);
        progressBar = (CircularProgressBar) view.findViewById(R.id.progress_bar);
        emptyText = (TextView) view.findViewById(R.id.emptyText);
        defaultEmptyText = emptyText.getText();

        // The adapter may still be null at this point; the listener is set again with each newly
        // built adapter in handleLoadedStoreElementsEvent.
        mStoreWatchfacesListView.setOnItemClickListener(new ListViewItemClickListener(getActivity(), mListViewAdapter, mStoreWatchfacesListView));

        mStoreWatchfacesListView.setOnScrollListener(new EndlessScrollListener(new OnEndListCallback() {
            @Override
            public void execute(int page) {
                // The page is stored before the download starts, so the result handler can tell a
                // new search (page 0) from a later page.
                StoreSearchActivity.mCurrentPage = page;
                // A new task is built for every page because an AsyncTask instance can run only
                // once; the cast requires the host to be StoreSearchActivity.
                mDownloadStoreElementsSummary = new DownloadStoreElementsSummaryAsyncTask(AppsOption.ALL, getActivity(), progressBar, ((StoreSearchActivity)getActivity()).mCurrentQuery);
                mDownloadStoreElementsSummary.execute(page);
            }
        }, 0));
    }

    @Override
    public void onResume() {
        super.onResume();

        VectorApplication application = (VectorApplication)getActivity().getApplication();
        // While visible, install progress is shown on this fragment's bar; onPause sets it back to
        // null.
        VectorApplication.getAppInstallManager().setProgressBar(progressBar);

        isPaused = false;
    }

    @Override
    public void onPause() {
        super.onPause();

        VectorApplication application = (VectorApplication)getActivity().getApplication();
        VectorApplication.getAppInstallManager().setProgressBar(null);

        isPaused = true;
    }

    @Subscribe
    public void handleLoadedStoreElementsEvent(LoadedStoreAppsEvent event) {
        log.debug("Handle loaded store elements.");
        // Events for any other option are ignored here.
        if(event.getOption() == AppsOption.ALL) {
            mWatchFaceArrayList = event.getStoreElements().getData().getApps();

            final VectorApplication application = (VectorApplication) ((VectorApplication) getActivity().getApplication());
            final AppInstallManager appInstallManager = VectorApplication.getAppInstallManager();
            // A missing adapter or page 0 means a new result set, so the list is rebuilt; any
            // other page takes the append branch below.
            if (mListViewAdapter == null || StoreSearchActivity.mCurrentPage ==0) {

                // The listener handles a row's save button and toggles between removing and
                // installing that item.
                mListViewAdapter = new ListViewAdapter(getActivity(), mWatchFaceArrayList, R.layout.list_view_item_search, new ListViewAdapter.OnCloudAppActionsListener() {
                    @Override
                    public void onSaveAction(StoreElement item, int positionInList) {
                        CloudElementSummary cloudElementSummary = new CloudElementSummary();
                        cloudElementSummary.setId(item.getId());
                        cloudElementSummary.setUuid(item.getUuid());

                        boolean isAppInstalled = true;
                        if (item.isStream()) {
                            boolean isStreamSaved = StreamsManager.isStreamSaved(item.getUuid(), getActivity());

                            // This reduces to saved && !(installing && same uuid). So an item
                            // counts as installed only if it is saved and is not the element being
                            // installed right now. The current installing element is queried only
                            // when the item is saved and an install is running.
                            isAppInstalled = !((!isStreamSaved || appInstallManager.isInstalling()) && (!isStreamSaved || Helpers.stringsAreTheSame(appInstallManager.getCurrentElementInstalling().getUuid(), item.getUuid())));
                        } else {
                            boolean isAppSaved = CloudAppsManager.isAppInstalled(cloudElementSummary, getActivity());

                            // Same rule as for streams, using the app's install record. For
                            // example, an app that is saved while a different app installs counts
                            // as installed and is uninstalled; if it is not saved, it goes to the
                            // install path.
                            isAppInstalled = !((!isAppSaved || appInstallManager.isInstalling()) && (!isAppSaved || Helpers.stringsAreTheSame(appInstallManager.getCurrentElementInstalling().getUuid(), cloudElementSummary.getUuid())));
                        }

                        if (isAppInstalled) {
                            if (item.isStream()) {
                                AnalyticsHelper.logEvent(getActivity(), AnalyticsHelper.AnalyticsCategory.ANALYTICS_CATEGORY_STREAM,
                                        AnalyticsHelper.AnalyticsAction.ANALYTICS_ACTION_DELETED, item.getName());

                                // Streams are removed from the local database, while apps are
                                // uninstalled from the watch along with their list position.
                                StreamsManager.deleteStreamFromDatabase(item.getUuid(), getActivity());
                            } else {
                                AnalyticsHelper.logEvent(getActivity(), AnalyticsHelper.AnalyticsCategory.ANALYTICS_CATEGORY_WATCH_APP,
                                        AnalyticsHelper.AnalyticsAction.ANALYTICS_ACTION_UNINSTALLED, item.getName());

                                CloudAppsManager.uninstallAppFromWatch(cloudElementSummary, positionInList, getActivity());
                            }
                        } else {
                            if (item.isStream()) {
                                // Only one install may run at a time; a second request just shows
                                // the in-progress alert. This is also where a saved item that is
                                // currently being installed ends up.
                                if (appInstallManager.isInstalling()) {
                                    Helpers.displayNotificationAlertDialog(getResources().getText(R.string.alert_download_in_progress) + "", 1500, getActivity());
                                } else {
                                    AnalyticsHelper.logEvent(getActivity(), AnalyticsHelper.AnalyticsCategory.ANALYTICS_CATEGORY_WATCH_FACE,
                                            AnalyticsHelper.AnalyticsAction.ANALYTICS_ACTION_INSTALLED, item.getName());

                                    appInstallManager.installStreamFromStore(item);
                                }
                            } else {
                                if (appInstallManager.isInstalling()) {
                                    Helpers.displayNotificationAlertDialog(getResources().getText(R.string.alert_download_in_progress) + "", 1500, getActivity());
                                } else {
                                    AnalyticsHelper.logEvent(getActivity(), AnalyticsHelper.AnalyticsCategory.ANALYTICS_CATEGORY_WATCH_APP,
                                            AnalyticsHelper.AnalyticsAction.ANALYTICS_ACTION_INSTALLED, item.getName());

                                    appInstallManager.installAppFromStore(item);
                                }
                            }
                        }
                    }
                }, "store_search");
                // The new adapter and its click listener replace the old ones, so rows from the
                // previous search are dropped.
                mStoreWatchfacesListView.setAdapter(mListViewAdapter);
                mStoreWatchfacesListView.setOnItemClickListener(new ListViewItemClickListener(getActivity(), mListViewAdapter, mStoreWatchfacesListView));

                if (mWatchFaceArrayList == null || mWatchFaceArrayList.size() == 0) {
                    emptyText.setVisibility(View.VISIBLE);
                    // When NetworkUtils reports status 0, the no-internet message is shown;
                    // otherwise the text captured in onViewCreated is put back.
                    if(NetworkUtils.getConnectivityStatus(getActivity())==0){
                        emptyText.setText(getString(R.string.error_no_internet_connection_small));
                    } else {
                        emptyText.setText(defaultEmptyText);
                    }
                } else {
                    emptyText.setVisibility(View.GONE);
                }

            } else {
                    // Later pages are appended to the rows already shown, and the empty message is
                    // not touched.
                    mListViewAdapter.addItems(mWatchFaceArrayList);
            }

        }
    }

    @Subscribe
    public void handleAppListReloadEvent(AppListReloadEvent event) {
        // Events that arrive before any results have loaded are dropped.
        if(mListViewAdapter != null) {
            if(event.getApp() != null) {
                // Clears the row's pending operation for that app before redrawing the list.
                mListViewAdapter.onOperationFinished(event.getApp().getUuid());
            }
            mListViewAdapter.notifyDataSetChanged();
        }
    }

    @Subscribe
    public void handleStreamListReloadEvent(StreamListReloadEvent event) {
        if(mListViewAdapter != null) {
            if(event.getStream() != null) {
                mListViewAdapter.onOperationFinished(event.getStream().getUuid());
                // The saved-stream list is reloaded so that each stream row reflects the database
                // after the operation.
                mListViewAdapter.setAllStreams(StreamsManager.getSavedStreams(getActivity()));
            }
            mListViewAdapter.notifyDataSetChanged();
        }
    }
}
