/*
 * Getter and setter pairs, one pair for each persisted field of a CloudActivityDay record, with
 * that field's type. The four dirty flags are the only booleans among the numeric fields and
 * activityType.
 */
package io.realm;

/**
 * Field accessors of CloudActivityDay, as Realm's annotation processor generates them (the
 * processor does not run in this build).
 */
public interface CloudActivityDayRealmProxyInterface {
    /**
     * Unix seconds; the history tests find records by exact equality, such as today - 86400 + 10 *
     * 3600.
     */
    public long realmGet$timestamp();
    public void realmSet$timestamp(long value);
    public int realmGet$effTime();
    public void realmSet$effTime(int value);
    public int realmGet$avgAmpl();
    public void realmSet$avgAmpl(int value);
    public int realmGet$avgPeriod();
    public void realmSet$avgPeriod(int value);
    public int realmGet$cal();
    public void realmSet$cal(int value);
    public int realmGet$dist();
    public void realmSet$dist(int value);
    public int realmGet$timezone();
    public void realmSet$timezone(int value);
    public int realmGet$val();
    public void realmSet$val(int value);
    public int realmGet$offset();
    public void realmSet$offset(int value);
    public String realmGet$activityType();
    public void realmSet$activityType(String value);
    public boolean realmGet$dirtySteps();
    public void realmSet$dirtySteps(boolean value);
    public boolean realmGet$dirtyCalories();
    public void realmSet$dirtyCalories(boolean value);
    public boolean realmGet$dirtyDistance();
    public void realmSet$dirtyDistance(boolean value);
    /**
     * Records with dirtyCloud true are counted as waiting for upload; once sent, it reads false.
     */
    public boolean realmGet$dirtyCloud();
    public void realmSet$dirtyCloud(boolean value);
}
