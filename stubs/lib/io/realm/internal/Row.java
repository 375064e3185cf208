// Stand-in for Realm (io.realm, pre-2.0 API): no usable version is served and its native core can't run on the JVM.
package io.realm.internal;

/**
 * A row of a Table, as the generated proxy reads and writes it. Only the checked-in proxy names it.
 */
public interface Row {
    long getLong(long columnIndex);
    void setLong(long columnIndex, long value);
    String getString(long columnIndex);
    void setString(long columnIndex, String value);
    boolean getBoolean(long columnIndex);
    void setBoolean(long columnIndex, boolean value);
    void setNull(long columnIndex);
    Table getTable();
    long getIndex();
}
