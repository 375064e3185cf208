package io.realm;

/**
 * Field accessors of LongObject, as Realm's annotation processor generates them (the processor
 * does not run in this build).
 */
public interface LongObjectRealmProxyInterface {
    public Long realmGet$longValue();
    public void realmSet$longValue(Long value);
}
