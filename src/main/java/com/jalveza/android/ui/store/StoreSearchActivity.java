package com.jalveza.android.ui.store;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.jalveza.android.R;
import com.jalveza.android.models.cloud.AppsOption;
import com.jalveza.android.ui.BaseActivity;
import com.jalveza.android.ui.view.circularprogress.CircularProgressBar;
import com.jalveza.android.utils.AnalyticsHelper;
import com.jalveza.android.utils.asyncTasks.DownloadStoreElementsSummaryAsyncTask;

/**
 * Store search: a search field above StoreSearchActivityFragment, which shows the results and
 * loads the later pages itself. Submitting a query loads its page 0.
 */
public class StoreSearchActivity extends BaseActivity {

    /**
     * The page being loaded; the fragment rebuilds its list for page 0 and appends later pages.
     */
    public static int mCurrentPage = 0;

    /**
     * The last submitted query, also used by the fragment for the later pages.
     */
    public String mCurrentQuery;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        setContentView(R.layout.activity_store_search);

        EditText searchField = (EditText) findViewById(R.id.store_search_field);
        searchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    search(v.getText().toString());
                    return true;
                }
                return false;
            }
        });
    }

    private void search(String query) {
        // An empty search is a slip: nothing is asked of the store, the user is told instead.
        if (query.trim().isEmpty()) {
            Toast.makeText(this, R.string.error_input_empty, Toast.LENGTH_LONG).show();
            return;
        }
        mCurrentQuery = query;
        mCurrentPage = 0;

        AnalyticsHelper.logEvent(this, AnalyticsHelper.AnalyticsCategory.ANALYTICS_CATEGORY_STORE,
                AnalyticsHelper.AnalyticsAction.ANALYTICS_ACTION_SEARCHED, query);

        // The progress bar is the hosted fragment's own (fragment_store_watch_faces).
        CircularProgressBar progressBar = (CircularProgressBar) findViewById(R.id.progress_bar);
        new DownloadStoreElementsSummaryAsyncTask(AppsOption.ALL, this, progressBar, query).execute(0);
    }
}
