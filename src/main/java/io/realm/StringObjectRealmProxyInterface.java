package io.realm;

/**
 * Field accessors of StringObject, as Realm's annotation processor generates them (the processor
 * does not run in this build).
 */
public interface StringObjectRealmProxyInterface {
    public String realmGet$string();
    public void realmSet$string(String value);
}
