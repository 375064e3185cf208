// Stand-in for Realm (io.realm, pre-2.0 API): no usable version is served and its native core can't run on the JVM.
package io.realm.internal;

/**
 * The native core's read transaction, through which a generated proxy creates and checks its
 * table. Nothing implements it; only the checked-in proxy names it.
 */
public interface ImplicitTransaction {
    boolean hasTable(String tableName);
    Table getTable(String tableName);
    String getPath();
}
