// Stand-in for Realm (io.realm, pre-2.0 API): no usable version is served and its native core can't run on the JVM.
package io.realm;

public enum Sort {
    ASCENDING,
    DESCENDING
}
