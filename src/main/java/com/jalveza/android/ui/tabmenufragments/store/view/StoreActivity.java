/*
 * Shows one page-by-page store list of apps, watch faces or streams, chosen by an int intent
 * extra. onCreate binds the views, sets up the search button, creates the presenter and asks it
 * for page 0. An endless scroll listener asks for later pages. The presenter calls back through
 * the StoreView methods to toggle progress, add each loaded page, refresh rows after install or
 * stream events and show alerts. mAppsOption is fixed in onCreate and is passed with every
 * presenter call.
 */
package com.jalveza.android.ui.tabmenufragments.store.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.software.shell.fab.ActionButton;
import com.jalveza.android.R;
import com.jalveza.android.events.AppListReloadEvent;
import com.jalveza.android.events.LoadedStoreAppsEvent;
import com.jalveza.android.events.StreamListReloadEvent;
import com.jalveza.android.managers.StreamsManager;
import com.jalveza.android.models.StoreElement;
import com.jalveza.android.models.cloud.AppsOption;
import com.jalveza.android.ui.BaseActivity;
import com.jalveza.android.ui.adapter.ListViewAdapter;
import com.jalveza.android.ui.custom.ListViewItemClickListener;
import com.jalveza.android.ui.listeners.EndlessScrollListener;
import com.jalveza.android.ui.store.OnEndListCallback;
import com.jalveza.android.ui.store.StoreSearchActivity;
import com.jalveza.android.ui.tabmenufragments.store.presenter.StorePresenter;
import com.jalveza.android.ui.tabmenufragments.store.presenter.StorePresenterImpl;
import com.jalveza.android.ui.view.circularprogress.CircularProgressBar;
import com.jalveza.android.utils.Helpers;
import com.jalveza.android.utils.NetworkUtils;
import com.jalveza.android.utils.SharedPreferencesHelper;
import com.jalveza.android.utils.asyncTasks.AppInstallInterruptedEvent;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StoreActivity extends BaseActivity implements StoreView {
    private static final Logger log = LoggerFactory.getLogger(StoreActivity.class);

    @Bind(R.id.fab_search)
    ActionButton mSearchFAB;

    @Bind(R.id.storeWatchfacesListView)
    ListView mStoreAppsListView;

    @Bind(R.id.progress_bar)
    CircularProgressBar mProgressBar;

    @Bind(R.id.emptyText)
    TextView mEmptyText;

    /**
     * Created in onCreate and released in onDestroy; it is used for every load and save request.
     */
    private StorePresenter.View mPresenter;
    /**
     * Stays null until the first page arrives, so every refresh callback checks it before use.
     */
    private ListViewAdapter mAppsAdapter;
    /**
     * Holds only the most recently loaded page, not the full list; the adapter keeps the rows it
     * has been given.
     */
    private List<StoreElement> mAppsArrayList;
    private AppsOption mAppsOption;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_store_watch_faces);
        ButterKnife.bind(this);

        // A missing extra gives 0, so the activity opens on apps by default.
        int optionPosition = getIntent().getIntExtra("app_option", 0);

        switch (optionPosition) {
            case 0:
                mAppsOption = AppsOption.APP;
                setTitle(getString(R.string.tab_store_apps));
                break;
            case 1:
                mAppsOption = AppsOption.WATCHFACE;
                setTitle(getString(R.string.tab_store_faces));
                break;
            case 2:
                mAppsOption = AppsOption.STREAM;
                setTitle(getString(R.string.tab_store_streams));
                break;
            // Any other value leaves mAppsOption null and keeps the default title, and that null
            // is passed to the presenter.
            default:
                break;
        }

        mSearchFAB.setType(ActionButton.Type.DEFAULT);
        mSearchFAB.setImageResource(R.drawable.search_icon);
        mSearchFAB.setButtonColor(getResources().getColor(R.color.vector_yellow_color));
        mSearchFAB.setButtonColorPressed(getResources().getColor(R.color.vector_yellow_color_pressed));
        mSearchFAB.setShadowYOffset(3.5f);
        mSearchFAB.setShadowXOffset(1.5f);
        mSearchFAB.setShadowColor(getResources().getColor(android.R.color.black));
        mSearchFAB.setStrokeWidth(0);
        mSearchFAB.setVisibility(View.VISIBLE);
        mSearchFAB.setHideAnimation(ActionButton.Animations.JUMP_TO_DOWN);
        mSearchFAB.setShowAnimation(ActionButton.Animations.JUMP_FROM_DOWN);

        mAppsArrayList = new ArrayList<>();

        mPresenter = new StorePresenterImpl(this, this);
        // Loading starts before the scroll listener is attached, so page 0 is always requested
        // here and not by scrolling.
        mPresenter.loadFacesInList(0, mAppsOption);

        // The listener hands the next page number to the callback, which requests that page for
        // the same option as the first load.
        mStoreAppsListView.setOnScrollListener(new EndlessScrollListener(new OnEndListCallback() {
            @Override
            public void execute(int page) {
                mPresenter.loadFacesInList(page, mAppsOption);
            }
        }, 0) {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
        });

        // Offline mode only hides the search button; the list is still requested above.
        if (SharedPreferencesHelper.getIsOfflineMode(this)) {
            mSearchFAB.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Redraws the rows with the adapter's current state on return to the screen. Before the
        // first page loads there is no adapter yet.
        if (mAppsAdapter != null) {
            mAppsAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onDestroy() {
        // The presenter is released before the activity tears down, so it stops delivering
        // callbacks to a destroyed view.
        mPresenter.onDestroy();
        super.onDestroy();
    }

    @Override
    public void showProgress() {
        mProgressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideProgress() {
        mProgressBar.setVisibility(View.GONE);
    }

    @Override
    public void populateFacesListView(LoadedStoreAppsEvent event) {
        // Each call replaces the field with just the page carried by the event.
        mAppsArrayList = event.getStoreElements().getData().getApps();

        // The first page builds the adapter and wires list clicks once. Every later page takes the
        // else branch and is appended.
        if (mAppsAdapter == null) {
            mAppsAdapter = new ListViewAdapter(this, mAppsArrayList, R.layout.list_view_item_author, new ListViewAdapter.OnCloudAppActionsListener() {
                @Override
                public void onSaveAction(StoreElement item, int positionInList) {
                    mPresenter.onSaveAction(item, positionInList, mAppsOption);
                }
            },
                    "store_watchfaces"
            );

            mStoreAppsListView.setAdapter(mAppsAdapter);
            mStoreAppsListView.setOnItemClickListener(new ListViewItemClickListener(this, mAppsAdapter, mStoreAppsListView));

            // Only the first page can show the empty text. An empty later page appends nothing and
            // leaves the text hidden.
            if (mAppsArrayList == null || mAppsArrayList.size() == 0) {
                mEmptyText.setVisibility(View.VISIBLE);

                // 0 means no connectivity
                if (NetworkUtils.getConnectivityStatus(this) == 0) {
                    mEmptyText.setText(getString(R.string.error_no_internet_connection_small));
                } else {
                    mAppsAdapter.addItems(mAppsArrayList);
                }

            } else {
                // The first page has rows, so any empty text left from an earlier state is hidden.
                mEmptyText.setVisibility(View.GONE);
            }

        } else {
            // Later pages are appended, for example page 2's rows go after pages 0 and 1.
            mAppsAdapter.addItems(mAppsArrayList);
        }
    }

    @Override
    public void handleAppInstallInterrupted(AppInstallInterruptedEvent event) {
        if (mAppsAdapter != null) {
            mAppsAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void refreshList(AppListReloadEvent event) {
        if (mAppsAdapter != null) {
            if (event.getApp() != null) {
                // Marks the pending operation for this app's uuid as finished, so its row leaves
                // the in-progress state on the redraw below.
                mAppsAdapter.onOperationFinished(event.getApp().getUuid());
            }

            mAppsAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void refreshStreamList(StreamListReloadEvent event) {
        // Every link in the chain must be present. An event without a stream uuid is ignored, even
        // when the adapter exists.
        if (mAppsAdapter != null && event != null && event.getStream() != null && event.getStream().getUuid() != null) {
            mAppsAdapter.onOperationFinished(event.getStream().getUuid());
            // Reloads the saved streams before the redraw, so saved and unsaved badges match what
            // is stored.
            mAppsAdapter.setAllStreams(StreamsManager.getSavedStreams(this));
            mAppsAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void displayAlert(String text, int delay) {
        Helpers.displayNotificationAlertDialog(text, delay, this);
    }

    /**
     * ButterKnife's binder wires this method to the search button's click through a debouncing
     * listener.
     */
    @OnClick(R.id.fab_search)
    public void goToSearch() {
        Intent intent = new Intent(this, StoreSearchActivity.class);
        startActivity(intent);
    }
}
