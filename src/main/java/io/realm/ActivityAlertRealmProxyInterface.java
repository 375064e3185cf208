package io.realm;

/**
 * Field accessors of ActivityAlert, as Realm's annotation processor generates them (the processor
 * does not run in this build).
 */
public interface ActivityAlertRealmProxyInterface {
    public long realmGet$timestamp();
    public void realmSet$timestamp(long value);
    public String realmGet$activityType();
    public void realmSet$activityType(String value);
    public RealmList realmGet$longValues();
    public void realmSet$longValues(RealmList value);
    public RealmList realmGet$stringValues();
    public void realmSet$stringValues(RealmList value);
    public String realmGet$message();
    public void realmSet$message(String value);
    public String realmGet$uuid();
    public void realmSet$uuid(String value);
    public int realmGet$type();
    public void realmSet$type(int value);
}
