// Stand-in for Realm (io.realm, pre-2.0 API): no usable version is served and its native core can't run on the JVM.
package io.realm;

/**
 * Column types named by the generated proxy.
 */
public enum RealmFieldType {
    INTEGER,
    BOOLEAN,
    STRING
}
