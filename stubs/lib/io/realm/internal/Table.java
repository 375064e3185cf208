// Stand-in for Realm (io.realm, pre-2.0 API): no usable version is served and its native core can't run on the JVM.
package io.realm.internal;

import io.realm.RealmFieldType;

/**
 * A table of the native core, as the generated proxy sees it. The in-memory store keeps objects,
 * not tables, so nothing implements it; only the checked-in proxy names it.
 */
public interface Table {
    long addColumn(RealmFieldType type, String name, boolean isNullable);
    void addSearchIndex(long columnIndex);
    long getColumnIndex(String columnName);
    void setPrimaryKey(String columnName);
    long getColumnCount();
    String getColumnName(long columnIndex);
    RealmFieldType getColumnType(long columnIndex);
    boolean isColumnNullable(long columnIndex);
    long findFirstNull(long columnIndex);
    long getPrimaryKey();
    boolean hasSearchIndex(long columnIndex);
    long findFirstLong(long columnIndex, long value);
    UncheckedRow getUncheckedRow(long index);
    String getName();
}
