/*
 * Builds and parses the content URIs for activity chart data. A range URI has the path
 * activity_data/start/<start>/end/<end>, optionally followed by type/<type>, and the get methods
 * read values back by fixed segment index, so they depend on that exact layout. For example,
 * buildActivitiesUri(100, 200, null) gives .../activity_data/start/100/end/200, for which
 * getStartTime returns 100, getEndTime returns 200 and getActivityType returns null, since there
 * are only five segments.
 */
package com.jalveza.android.ui.chart;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.BaseColumns;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.jalveza.android.database.VectorDatabaseHelper;

public class ActivityDataContract {

    public static final Uri BASE_CONTENT_URI = Uri.parse("content://com.jalveza.android.database.contentprovider");

    public static final class Activities implements BaseColumns {

        /**
         * Directory and single-item MIME types share one subtype and differ only in the cursor
         * base type.
         */
        public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.memoney.com.activity";
        public static final String CONTENT_TYPE_ITEM = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.memoney.com.activity";

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(
                "activity_data").build();

        public static final String DEFAULT_SORT = "timestamp DESC";

        public static final Uri buildActivitiesUri(long startTimestamp, long endTimestamp, VectorDatabaseHelper.ActivityType type) {

            Uri.Builder builder = CONTENT_URI.buildUpon()
                    .appendPath("start").appendPath(String.valueOf(startTimestamp))
                    .appendPath("end").appendPath(String.valueOf(endTimestamp));

            // Without a type the two type segments are left out, which getActivityType then
            // reports as null.
            if (type != null) {
                builder.appendPath("type").appendPath(type.toString()).build();
            }

            return builder.build();
        }

        @Nullable
        public static final String getActivityType(@NonNull Uri uri) {
            uri.getPathSegments();
            return uri.getPathSegments().size() > 5 ? uri.getPathSegments().get(6) : null;
        }

        public static final long getStartTime(@NonNull Uri uri){
            uri.getPathSegments();
            return (uri.getPathSegments().size() > 1
                    ? Long.valueOf(uri.getPathSegments().get(2)) : 0);
        }

        public static final long getEndTime(@NonNull Uri uri){
            uri.getPathSegments();
            return (uri.getPathSegments().size() > 3
                    ? Long.valueOf(uri.getPathSegments().get(4)) : 0);
        }
    }
}
