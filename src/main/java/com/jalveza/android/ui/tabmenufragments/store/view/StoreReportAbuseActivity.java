/*
 * Screen for reporting a store item. It reads the StoreElement passed as the "item" extra and
 * collects a comment in an EditText. On the send menu action, it hands both to the presenter,
 * which reports the outcome back through displayAlert.
 */
package com.jalveza.android.ui.tabmenufragments.store.view;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.jalveza.android.R;
import com.jalveza.android.models.StoreElement;
import com.jalveza.android.ui.BaseActivity;
import com.jalveza.android.ui.tabmenufragments.store.presenter.StoreReportAbusePresenter;
import com.jalveza.android.ui.tabmenufragments.store.presenter.StoreReportAbusePresenterImpl;
import com.jalveza.android.utils.Helpers;

public class StoreReportAbuseActivity extends BaseActivity implements StoreReportAbuseView {

    @Bind(R.id.comment_text)
    EditText mCommentEdit;

    private StoreReportAbusePresenter.View mPresenter;
    private StoreElement mStoreElement;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_report_abuse);
        // Binding must follow setContentView, because the comment field is looked up in the layout
        // that call inflates.
        ButterKnife.bind(this);

        // getSerializableExtra returns null if the caller passed no "item" extra, and that null
        // would then reach reportAbuse.
        mStoreElement = (StoreElement) getIntent().getSerializableExtra("item");

        mPresenter = new StoreReportAbusePresenterImpl(this, this);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_report_abuse, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch(id){
            case R.id.send_report:
                // The report uses the comment text as it stands when send is tapped, which may be
                // empty. After the break, the result comes from super.
                mPresenter.reportAbuse(mStoreElement, mCommentEdit.getText().toString());
                break;

            case android.R.id.home:

                onBackPressed();

                // Home is handled here and reported as consumed, so super never sees it.
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void displayAlert(String alertInfo, int type) {
        Helpers.displayNotificationAlertDialog(alertInfo, type, StoreReportAbuseActivity.this);
    }
}
