/*
 * Shows stored ActivityAlert records as list rows, each with a button carrying an icon and the
 * alert message, plus a relative date. The ViewType annotation on row describes the same layout
 * and two views that the delegator inflates and RowViewHolder looks up. bindViewHolder fills a
 * holder from the alert at the given position. getCount limits the list to the first
 * NUMBER_OF_VISIBLE_ALERTS results.
 */
package com.jalveza.android.ui.tabmenufragments.activity.adapter;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.hannesdorfmann.annotatedadapter.AbsListViewAnnotatedAdapter;
import com.hannesdorfmann.annotatedadapter.annotation.ViewField;
import com.hannesdorfmann.annotatedadapter.annotation.ViewType;
import com.jalveza.android.R;
import com.jalveza.android.ui.tabmenufragments.activity.models.ActivityAlert;
import com.jalveza.android.ui.tabmenufragments.activity.util.ActivityAlertUtil;

import io.realm.RealmResults;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NotificationAlertListAdapter extends AbsListViewAnnotatedAdapter implements NotificationAlertListAdapterBinder {

    private static final Logger log = LoggerFactory.getLogger(NotificationAlertListAdapter.class);
    @ViewType(initMethod = false, layout = R.layout.row_notification_alert, views = {
            @ViewField(id = R.id.activityAlertsButton, name = "alert", type = Button.class),
            @ViewField(id = R.id.date, name = "dateTag", type = TextView.class)

    })
    public final int row = 0;

    /**
     * Source of every row: row i shows the i-th result.
     */
    private RealmResults<ActivityAlert> mActivityAlertsList;
    private Context mContext;

    public NotificationAlertListAdapter(Context context, RealmResults<ActivityAlert> activityAlertsList) {
        super(context);
        mContext = context;
        mActivityAlertsList = activityAlertsList;
    }

    @Override
    public int getCount() {
        // Takes the smaller of the result size and the cap; for example, with a cap of 5, eight
        // results show 5 rows and three results show 3.
        return mActivityAlertsList.size() <= ActivityAlertUtil.NUMBER_OF_VISIBLE_ALERTS ? mActivityAlertsList.size() : ActivityAlertUtil.NUMBER_OF_VISIBLE_ALERTS;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }


    @Override
    public void bindViewHolder(NotificationAlertListAdapterHolders.RowViewHolder binder, int position) {

        // The icon resource goes on the button's left side; the three zeros leave the top, right
        // and bottom sides without a drawable.
        binder.alert.setCompoundDrawablesWithIntrinsicBounds(
                ActivityAlertUtil.getIconResourceForActivityAlert(mActivityAlertsList.get(position)), 0, 0, 0);
        binder.alert.setText(mActivityAlertsList.get(position).getMessage());

        // now is read on each bind, so the relative date is measured from the moment the row is
        // bound.
        long now = System.currentTimeMillis();
        binder.dateTag.setVisibility(View.VISIBLE);
        // With DAY_IN_MILLIS as the minimum resolution, recent spans are worded in days, not hours
        // or minutes.
        binder.dateTag.setText(DateUtils.getRelativeTimeSpanString(
                mActivityAlertsList.get(position).getTimestamp(), now, DateUtils.DAY_IN_MILLIS));
    }
}
