// Stand-in for Google Fit's DataSource (not served here): who writes a data set (app package and
// stream name), of what type, and whether the data is raw.
package com.google.android.gms.fitness.data;

import android.content.Context;

public final class DataSource {

    public static final int TYPE_RAW = 0;

    private String mAppPackageName;
    private DataType mDataType;
    private String mStreamName;
    private int mType;

    private DataSource() {
    }

    public DataType getDataType() {
        return mDataType;
    }

    public static final class Builder {

        private final DataSource mDataSource = new DataSource();

        public Builder setAppPackageName(Context context) {
            mDataSource.mAppPackageName = context.getPackageName();
            return this;
        }

        public Builder setDataType(DataType dataType) {
            mDataSource.mDataType = dataType;
            return this;
        }

        public Builder setStreamName(String streamName) {
            mDataSource.mStreamName = streamName;
            return this;
        }

        public Builder setType(int type) {
            mDataSource.mType = type;
            return this;
        }

        public DataSource build() {
            return mDataSource;
        }
    }
}
