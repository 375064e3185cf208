/*
 * Local database row for one day of activity, keyed by timestamp, holding the day's numbers, a
 * type string and four dirty flags. Every public getter and setter goes through a realmGet$ or
 * realmSet$ method from CloudActivityDayRealmProxyInterface, and on this class those methods only
 * read or write the plain fields. For managed objects Realm's proxies override them, so other code
 * should use the accessors rather than the fields. ChartInteractorImpl builds these from
 * CloudActivityDayCloud objects and passes lists of them to DatabaseManager.
 */
package com.jalveza.android.ui.chart.model;

import io.realm.CloudActivityDayRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class CloudActivityDay extends RealmObject implements CloudActivityDayRealmProxyInterface {

    /**
     * Realm primary key, so a table holds at most one row per timestamp; rows built from the cloud
     * take it from the cloud id's ts.
     */
    @PrimaryKey
    private long timestamp;

    /**
     * These eight ints are copied one-to-one from the same-named fields of CloudActivityDayCloud,
     * and nothing here checks their ranges.
     */
    private int effTime;
    private int avgAmpl;
    private int avgPeriod;
    private int cal;
    private int dist;
    private int timezone;
    private int val;
    private int offset;

    /**
     * String form of a VectorDatabaseHelper.ActivityType constant, for example the ACTIVITY value
     * set on rows built from the cloud.
     */
    private String activityType;

    /**
     * Four independent flags; rows built from a cloud response start with all of them false, and
     * nothing in this class changes them on its own.
     */
    private boolean dirtySteps;
    private boolean dirtyCalories;
    private boolean dirtyDistance;
    private boolean dirtyCloud;

    public int getEffTime() {
        return realmGet$effTime();
    }

    public void setEffTime(int effTime) {
        realmSet$effTime(effTime);
    }

    public int getAvgAmpl() {
        return realmGet$avgAmpl();
    }

    public void setAvgAmpl(int avgAmpl) {
        realmSet$avgAmpl(avgAmpl);
    }

    public int getAvgPeriod() {
        return realmGet$avgPeriod();
    }

    public void setAvgPeriod(int avgPeriod) {
        realmSet$avgPeriod(avgPeriod);
    }

    public int getCal() {
        return realmGet$cal();
    }

    public void setCal(int cal) {
        realmSet$cal(cal);
    }

    public int getDist() {
        return realmGet$dist();
    }

    public void setDist(int dist) {
        realmSet$dist(dist);
    }

    public int getTimezone() {
        return realmGet$timezone();
    }

    public void setTimezone(int timezone) {
        realmSet$timezone(timezone);
    }

    public int getVal() {
        return realmGet$val();
    }

    public void setVal(int val) {
        realmSet$val(val);
    }

    public int getOffset() {
        return realmGet$offset();
    }

    public void setOffset(int offset) {
        realmSet$offset(offset);
    }

    /**
     * The only long-valued accessor pair, matching the primary key's type.
     */
    public long getTimestamp() {
        return realmGet$timestamp();
    }

    public void setTimestamp(long timestamp) {
        realmSet$timestamp(timestamp);
    }

    public boolean isDirtySteps() {
        return realmGet$dirtySteps();
    }

    public void setDirtySteps(boolean dirtySteps) {
        realmSet$dirtySteps(dirtySteps);
    }

    public boolean isDirtyCalories() {
        return realmGet$dirtyCalories();
    }

    public void setDirtyCalories(boolean dirtyCalories) {
        realmSet$dirtyCalories(dirtyCalories);
    }

    public boolean isDirtyDistance() {
        return realmGet$dirtyDistance();
    }

    public void setDirtyDistance(boolean dirtyDistance) {
        realmSet$dirtyDistance(dirtyDistance);
    }

    public boolean isDirtyCloud() {
        return realmGet$dirtyCloud();
    }

    public void setDirtyCloud(boolean dirtyCloud) {
        realmSet$dirtyCloud(dirtyCloud);
    }

    public void setActivityType(String activityType) { realmSet$activityType(activityType); }

    public String getActivityType() { return realmGet$activityType(); }
    /**
     * Raw field reads backing the getters above, one for each persisted field.
     */
    public String realmGet$activityType() {
    	return this.activityType;
    }
    public int realmGet$avgAmpl() {
    	return this.avgAmpl;
    }
    public int realmGet$avgPeriod() {
    	return this.avgPeriod;
    }
    public int realmGet$cal() {
    	return this.cal;
    }
    public boolean realmGet$dirtyCalories() {
    	return this.dirtyCalories;
    }
    public boolean realmGet$dirtyCloud() {
    	return this.dirtyCloud;
    }
    public boolean realmGet$dirtyDistance() {
    	return this.dirtyDistance;
    }
    public boolean realmGet$dirtySteps() {
    	return this.dirtySteps;
    }
    public int realmGet$dist() {
    	return this.dist;
    }
    public int realmGet$effTime() {
    	return this.effTime;
    }
    public int realmGet$offset() {
    	return this.offset;
    }
    public long realmGet$timestamp() {
    	return this.timestamp;
    }
    public int realmGet$timezone() {
    	return this.timezone;
    }
    public int realmGet$val() {
    	return this.val;
    }
    /**
     * Raw field writes backing the setters above; they store values without any checks.
     */
    public void realmSet$activityType(String activityType) {
    	this.activityType = activityType;
    }
    public void realmSet$avgAmpl(int avgAmpl) {
    	this.avgAmpl = avgAmpl;
    }
    public void realmSet$avgPeriod(int avgPeriod) {
    	this.avgPeriod = avgPeriod;
    }
    public void realmSet$cal(int cal) {
    	this.cal = cal;
    }
    public void realmSet$dirtyCalories(boolean dirtyCalories) {
    	this.dirtyCalories = dirtyCalories;
    }
    public void realmSet$dirtyCloud(boolean dirtyCloud) {
    	this.dirtyCloud = dirtyCloud;
    }
    public void realmSet$dirtyDistance(boolean dirtyDistance) {
    	this.dirtyDistance = dirtyDistance;
    }
    public void realmSet$dirtySteps(boolean dirtySteps) {
    	this.dirtySteps = dirtySteps;
    }
    public void realmSet$dist(int dist) {
    	this.dist = dist;
    }
    public void realmSet$effTime(int effTime) {
    	this.effTime = effTime;
    }
    public void realmSet$offset(int offset) {
    	this.offset = offset;
    }
    public void realmSet$timestamp(long timestamp) {
    	this.timestamp = timestamp;
    }
    public void realmSet$timezone(int timezone) {
    	this.timezone = timezone;
    }
    public void realmSet$val(int val) {
    	this.val = val;
    }
}
