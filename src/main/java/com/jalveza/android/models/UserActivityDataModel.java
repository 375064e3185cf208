/*
 * Mutable record of one activity sample: seven int measures, a string value, and a nested Identity
 * holding a type string and a long timestamp. The public constructor fills every field at once,
 * and each int defaults to 0 if set only through setters after another construction path.
 */
package com.jalveza.android.models;

public class UserActivityDataModel {

    private String val;
    private Identity id;

    private int effTime;
    private int avgAmpl;
    private int avgPeriod;
    private int cal;
    private int dist;
    private int timezone;
    private int offset;

    /**
     * Being private, this no-argument constructor leaves outside code only the full constructor;
     * an instance made here would have a null id.
     */
    private UserActivityDataModel() {

    }

    /**
     * Parameter order differs from field order (effTime comes before avgAmpl, and type and ts sit
     * near the end), so callers must match positions carefully; type and ts are stored in a fresh
     * Identity, not on this object.
     */
    public UserActivityDataModel(String val, int effTime, int avgAmpl, int avgPeriod, int cal, int dist, int timezone, String type, long ts, int offset) {
        this.val = val;
        this.id = new Identity();
        this.id.setType(type);
        this.id.setTs(ts);
        this.avgAmpl = avgAmpl;
        this.avgPeriod = avgPeriod;
        this.cal = cal;
        this.dist = dist;
        this.effTime = effTime;
        this.timezone = timezone;
        this.offset = offset;
    }

    public String getVal() {
        return val;
    }

    public void setVal(String val) {
        this.val = val;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public Identity getId() {
        return id;
    }

    /**
     * Replaces the whole Identity, so a caller passing null leaves getId returning null.
     */
    public void setId(Identity id) {
        this.id = id;
    }

    public int getEffTime() {
        return effTime;
    }

    public void setEffTime(int effTime) {
        this.effTime = effTime;
    }

    public int getAvgAmpl() {
        return avgAmpl;
    }

    public void setAvgAmpl(int avgAmpl) {
        this.avgAmpl = avgAmpl;
    }

    public int getAvgPeriod() {
        return avgPeriod;
    }

    public void setAvgPeriod(int avgPeriod) {
        this.avgPeriod = avgPeriod;
    }

    public int getCal() {
        return cal;
    }

    public void setCal(int cal) {
        this.cal = cal;
    }

    public int getDist() {
        return dist;
    }

    public void setDist(int dist) {
        this.dist = dist;
    }

    public int getTimezone() {
        return timezone;
    }

    public void setTimezone(int timezone) {
        this.timezone = timezone;
    }

    /**
     * Non-static inner class, so each Identity must be created through an enclosing
     * UserActivityDataModel, as the constructor does with this.
     */
    public class Identity {
        private String type;
        private long ts;

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public long getTs() {
            return ts;
        }

        public void setTs(long ts) {
            this.ts = ts;
        }
    }
}
