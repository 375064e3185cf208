/*
 * Binds the CloudActivityDay model to a Realm table named class_CloudActivityDay, which has
 * fourteen columns keyed by the timestamp primary key. initTable creates that table, and
 * validateTable checks an existing one field by field and returns the column layout that proxies
 * are built with. Each proxy then reads and writes one table row through its ProxyState, after a
 * validity check on every access. Static factories fill rows from an org.json object, from an
 * Android JsonReader stream or from another CloudActivityDay, either creating a row or overwriting
 * the row that already holds the same timestamp. createDetachedCopy copies a row back into a plain
 * object, and equals and hashCode identify a proxy by file path, table name and row index.
 */
package io.realm;

import android.util.JsonReader;
import android.util.JsonToken;

import com.jalveza.android.ui.chart.model.CloudActivityDay;

import io.realm.exceptions.RealmMigrationNeededException;
import io.realm.internal.ColumnInfo;
import io.realm.internal.ImplicitTransaction;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Table;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclass that replaces the model's plain fields with row-backed accessors, so it keeps no field
 * values itself: every realmGet$ and realmSet$ pair below goes through proxyState to the row. An
 * instance can't be used until its ProxyState has been given a realm and a row, as
 * createOrUpdateUsingJsonObject and copyOrUpdate do right after construction.
 */
public class CloudActivityDayRealmProxy extends CloudActivityDay
        implements RealmObjectProxy, CloudActivityDayRealmProxyInterface {

    /**
     * Holds the column number of each of the fourteen fields, looked up once by name so that
     * accessors can address columns by number on every call. The values are final, so they stay
     * correct only while the table keeps the column positions it had when this object was built.
     */
    static final class CloudActivityDayColumnInfo extends ColumnInfo {
        /**
         * Each index is a long because that is the form the row's getters and setters take.
         */
        public final long timestampIndex;
        public final long effTimeIndex;
        public final long avgAmplIndex;
        public final long avgPeriodIndex;
        public final long calIndex;
        public final long distIndex;
        public final long timezoneIndex;
        public final long valIndex;
        public final long offsetIndex;
        public final long activityTypeIndex;
        public final long dirtyStepsIndex;
        public final long dirtyCaloriesIndex;
        public final long dirtyDistanceIndex;
        public final long dirtyCloudIndex;

        /**
         * Resolves each field name against the given table through getValidColumnIndex, passing
         * the path and class name along with it. Each index is recorded twice, in its own field
         * and in a name-to-index map. A field added to the model needs a line here, a column in
         * initTable, checks in validateTable and an entry in FIELD_NAMES.
         */
        CloudActivityDayColumnInfo(String path, Table table) {
            // The capacity of 14 matches the number of entries put below.
            final Map<String, Long> indicesMap = new HashMap<String, Long>(14);
            this.timestampIndex = getValidColumnIndex(path, table, "CloudActivityDay", "timestamp");
            indicesMap.put("timestamp", this.timestampIndex);
            this.effTimeIndex = getValidColumnIndex(path, table, "CloudActivityDay", "effTime");
            indicesMap.put("effTime", this.effTimeIndex);
            this.avgAmplIndex = getValidColumnIndex(path, table, "CloudActivityDay", "avgAmpl");
            indicesMap.put("avgAmpl", this.avgAmplIndex);
            this.avgPeriodIndex = getValidColumnIndex(path, table, "CloudActivityDay", "avgPeriod");
            indicesMap.put("avgPeriod", this.avgPeriodIndex);
            this.calIndex = getValidColumnIndex(path, table, "CloudActivityDay", "cal");
            indicesMap.put("cal", this.calIndex);
            this.distIndex = getValidColumnIndex(path, table, "CloudActivityDay", "dist");
            indicesMap.put("dist", this.distIndex);
            this.timezoneIndex = getValidColumnIndex(path, table, "CloudActivityDay", "timezone");
            indicesMap.put("timezone", this.timezoneIndex);
            this.valIndex = getValidColumnIndex(path, table, "CloudActivityDay", "val");
            indicesMap.put("val", this.valIndex);
            this.offsetIndex = getValidColumnIndex(path, table, "CloudActivityDay", "offset");
            indicesMap.put("offset", this.offsetIndex);
            this.activityTypeIndex = getValidColumnIndex(path, table, "CloudActivityDay", "activityType");
            indicesMap.put("activityType", this.activityTypeIndex);
            this.dirtyStepsIndex = getValidColumnIndex(path, table, "CloudActivityDay", "dirtySteps");
            indicesMap.put("dirtySteps", this.dirtyStepsIndex);
            this.dirtyCaloriesIndex = getValidColumnIndex(path, table, "CloudActivityDay", "dirtyCalories");
            indicesMap.put("dirtyCalories", this.dirtyCaloriesIndex);
            this.dirtyDistanceIndex = getValidColumnIndex(path, table, "CloudActivityDay", "dirtyDistance");
            indicesMap.put("dirtyDistance", this.dirtyDistanceIndex);
            this.dirtyCloudIndex = getValidColumnIndex(path, table, "CloudActivityDay", "dirtyCloud");
            indicesMap.put("dirtyCloud", this.dirtyCloudIndex);

            // Reached only after every lookup above has returned, so the map is never published
            // half filled.
            setIndicesMap(indicesMap);
        }
    }

    /**
     * Shared column layout for this table, cast from the ColumnInfo given to the constructor;
     * every accessor reads its column number from here.
     */
    private final CloudActivityDayRealmProxy.CloudActivityDayColumnInfo columnInfo;
    /**
     * Holds the realm and the row this proxy works on. Both are set after construction, and the
     * accessors, equals and hashCode call into them without null checks.
     */
    private final ProxyState proxyState;
    /**
     * Field names in the same order as the columns created by initTable, wrapped so that callers
     * of getFieldNames can't add or remove entries.
     */
    private static final List<String> FIELD_NAMES;
    static {
        List<String> fieldNames = new ArrayList<String>();
        fieldNames.add("timestamp");
        fieldNames.add("effTime");
        fieldNames.add("avgAmpl");
        fieldNames.add("avgPeriod");
        fieldNames.add("cal");
        fieldNames.add("dist");
        fieldNames.add("timezone");
        fieldNames.add("val");
        fieldNames.add("offset");
        fieldNames.add("activityType");
        fieldNames.add("dirtySteps");
        fieldNames.add("dirtyCalories");
        fieldNames.add("dirtyDistance");
        fieldNames.add("dirtyCloud");
        FIELD_NAMES = Collections.unmodifiableList(fieldNames);
    }

    /**
     * Sets up only the column layout and a ProxyState bound to CloudActivityDay; the caller must
     * set the realm and the row before any accessor runs. The cast throws ClassCastException if it
     * is given a ColumnInfo of another kind.
     */
    CloudActivityDayRealmProxy(ColumnInfo columnInfo) {
        this.columnInfo = (CloudActivityDayRealmProxy.CloudActivityDayColumnInfo) columnInfo;
        this.proxyState = new ProxyState<CloudActivityDay>(CloudActivityDay.class, this);
    }

    /**
     * Each accessor first calls checkIfValid on the owning realm, so an access on a realm that
     * fails that check never reaches the row. The primary key is stored as a full 64-bit integer,
     * so this read narrows nothing.
     */
    @SuppressWarnings("cast")
    public long realmGet$timestamp() {
        proxyState.getRealm$realm().checkIfValid();
        return (long) proxyState.getRow$realm().getLong(columnInfo.timestampIndex);
    }

    /**
     * Writes the key column through the same guarded path; the JSON readers and copy use it to
     * store the timestamp they were given.
     */
    public void realmSet$timestamp(long value) {
        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setLong(columnInfo.timestampIndex, (long) value);
    }

    /**
     * Int fields live in INTEGER columns read back as long and narrowed to int. A stored value
     * outside the int range would lose its upper 32 bits: 4294967297 would come back as 1.
     */
    @SuppressWarnings("cast")
    public int realmGet$effTime() {
        proxyState.getRealm$realm().checkIfValid();
        return (int) proxyState.getRow$realm().getLong(columnInfo.effTimeIndex);
    }

    /**
     * Widens the int to long for storage, so every int value round-trips unchanged through
     * realmGet$effTime.
     */
    public void realmSet$effTime(int value) {
        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setLong(columnInfo.effTimeIndex, (long) value);
    }

    /**
     * Same narrowing read as effTime; values written through realmSet$avgAmpl always fit, since
     * they started as ints.
     */
    @SuppressWarnings("cast")
    public int realmGet$avgAmpl() {
        proxyState.getRealm$realm().checkIfValid();
        return (int) proxyState.getRow$realm().getLong(columnInfo.avgAmplIndex);
    }

    public void realmSet$avgAmpl(int value) {
        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setLong(columnInfo.avgAmplIndex, (long) value);
    }

    @SuppressWarnings("cast")
    public int realmGet$avgPeriod() {
        proxyState.getRealm$realm().checkIfValid();
        return (int) proxyState.getRow$realm().getLong(columnInfo.avgPeriodIndex);
    }

    public void realmSet$avgPeriod(int value) {
        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setLong(columnInfo.avgPeriodIndex, (long) value);
    }

    /**
     * cal, dist, timezone, val and offset below all repeat this int-over-long pattern, each on its
     * own column index.
     */
    @SuppressWarnings("cast")
    public int realmGet$cal() {
        proxyState.getRealm$realm().checkIfValid();
        return (int) proxyState.getRow$realm().getLong(columnInfo.calIndex);
    }

    public void realmSet$cal(int value) {
        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setLong(columnInfo.calIndex, (long) value);
    }

    @SuppressWarnings("cast")
    public int realmGet$dist() {
        proxyState.getRealm$realm().checkIfValid();
        return (int) proxyState.getRow$realm().getLong(columnInfo.distIndex);
    }

    public void realmSet$dist(int value) {
        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setLong(columnInfo.distIndex, (long) value);
    }

    @SuppressWarnings("cast")
    public int realmGet$timezone() {
        proxyState.getRealm$realm().checkIfValid();
        return (int) proxyState.getRow$realm().getLong(columnInfo.timezoneIndex);
    }

    public void realmSet$timezone(int value) {
        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setLong(columnInfo.timezoneIndex, (long) value);
    }

    @SuppressWarnings("cast")
    public int realmGet$val() {
        proxyState.getRealm$realm().checkIfValid();
        return (int) proxyState.getRow$realm().getLong(columnInfo.valIndex);
    }

    public void realmSet$val(int value) {
        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setLong(columnInfo.valIndex, (long) value);
    }

    @SuppressWarnings("cast")
    public int realmGet$offset() {
        proxyState.getRealm$realm().checkIfValid();
        return (int) proxyState.getRow$realm().getLong(columnInfo.offsetIndex);
    }

    public void realmSet$offset(int value) {
        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setLong(columnInfo.offsetIndex, (long) value);
    }

    /**
     * activityType is the one nullable column, so this getter can return null; no narrowing
     * applies, since the column holds strings.
     */
    @SuppressWarnings("cast")
    public String realmGet$activityType() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.activityTypeIndex);
    }

    /**
     * The only setter that accepts null: a null value is routed to setNull, and any other value is
     * stored as text. This is how a JSON null for activityType clears the column.
     */
    public void realmSet$activityType(String value) {
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.activityTypeIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.activityTypeIndex, (String) value);
    }

    /**
     * The boolean flags map directly to Java booleans. initTable creates their columns
     * non-nullable and validateTable rejects nullable ones, so this read has no null case.
     */
    @SuppressWarnings("cast")
    public boolean realmGet$dirtySteps() {
        proxyState.getRealm$realm().checkIfValid();
        return (boolean) proxyState.getRow$realm().getBoolean(columnInfo.dirtyStepsIndex);
    }

    public void realmSet$dirtySteps(boolean value) {
        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setBoolean(columnInfo.dirtyStepsIndex, (boolean) value);
    }

    @SuppressWarnings("cast")
    public boolean realmGet$dirtyCalories() {
        proxyState.getRealm$realm().checkIfValid();
        return (boolean) proxyState.getRow$realm().getBoolean(columnInfo.dirtyCaloriesIndex);
    }

    public void realmSet$dirtyCalories(boolean value) {
        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setBoolean(columnInfo.dirtyCaloriesIndex, (boolean) value);
    }

    @SuppressWarnings("cast")
    public boolean realmGet$dirtyDistance() {
        proxyState.getRealm$realm().checkIfValid();
        return (boolean) proxyState.getRow$realm().getBoolean(columnInfo.dirtyDistanceIndex);
    }

    public void realmSet$dirtyDistance(boolean value) {
        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setBoolean(columnInfo.dirtyDistanceIndex, (boolean) value);
    }

    @SuppressWarnings("cast")
    public boolean realmGet$dirtyCloud() {
        proxyState.getRealm$realm().checkIfValid();
        return (boolean) proxyState.getRow$realm().getBoolean(columnInfo.dirtyCloudIndex);
    }

    public void realmSet$dirtyCloud(boolean value) {
        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setBoolean(columnInfo.dirtyCloudIndex, (boolean) value);
    }

    /**
     * Creates the table and its fourteen columns only when the transaction has no such table;
     * otherwise it returns the existing table without checking its shape, which is validateTable's
     * job. Only activityType is created nullable. The timestamp column gets a search index and is
     * then made the primary key, matching what validateTable later requires of it.
     */
    public static Table initTable(ImplicitTransaction transaction) {
        if (!transaction.hasTable("class_CloudActivityDay")) {
            Table table = transaction.getTable("class_CloudActivityDay");
            table.addColumn(RealmFieldType.INTEGER, "timestamp", false);
            table.addColumn(RealmFieldType.INTEGER, "effTime", false);
            table.addColumn(RealmFieldType.INTEGER, "avgAmpl", false);
            table.addColumn(RealmFieldType.INTEGER, "avgPeriod", false);
            table.addColumn(RealmFieldType.INTEGER, "cal", false);
            table.addColumn(RealmFieldType.INTEGER, "dist", false);
            table.addColumn(RealmFieldType.INTEGER, "timezone", false);
            table.addColumn(RealmFieldType.INTEGER, "val", false);
            table.addColumn(RealmFieldType.INTEGER, "offset", false);
            table.addColumn(RealmFieldType.STRING, "activityType", true);
            table.addColumn(RealmFieldType.BOOLEAN, "dirtySteps", false);
            table.addColumn(RealmFieldType.BOOLEAN, "dirtyCalories", false);
            table.addColumn(RealmFieldType.BOOLEAN, "dirtyDistance", false);
            table.addColumn(RealmFieldType.BOOLEAN, "dirtyCloud", false);
            // Both the index and the primary key need the column number, which getColumnIndex
            // resolves from the name just added.
            table.addSearchIndex(table.getColumnIndex("timestamp"));
            table.setPrimaryKey("timestamp");
            return table;
        }
        // Existing-table path: the table is returned as is, even if its columns differ from those
        // listed above.
        return transaction.getTable("class_CloudActivityDay");
    }

    /**
     * Confirms that an existing file matches this model, throwing RealmMigrationNeededException
     * with the file path at the first mismatch and returning the column layout when all fourteen
     * fields pass. Checks run in a fixed order: table presence, column count, then for each field
     * whether the name exists, whether its type matches and whether its nullability matches.
     * Column positions are never compared, because every lookup goes by name.
     */
    public static CloudActivityDayRealmProxy.CloudActivityDayColumnInfo validateTable(ImplicitTransaction transaction) {
        if (!transaction.hasTable("class_CloudActivityDay")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "The CloudActivityDay class is missing from the schema for this Realm.");
        }
        Table table = transaction.getTable("class_CloudActivityDay");
        // Requires exactly 14 columns, so a file with an extra column fails just as one with a
        // missing column does; a file with 15 columns reports "expected 14 but was 15".
        if (table.getColumnCount() != 14) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field count does not match - expected 14 but was " + table.getColumnCount());
        }
        Map<String,RealmFieldType> columnTypes = new HashMap<String,RealmFieldType>();
        // Builds a name-to-type map so each field below can be checked by name; the count check
        // above guarantees that indices 0 to 13 all exist.
        for (long i = 0; i < 14; i++) {
            columnTypes.put(table.getColumnName(i), table.getColumnType(i));
        }

        // The layout is resolved before the per-field checks because its indices feed the
        // nullability tests below.
        final CloudActivityDayRealmProxy.CloudActivityDayColumnInfo columnInfo = new CloudActivityDayRealmProxy.CloudActivityDayColumnInfo(transaction.getPath(), table);

        if (!columnTypes.containsKey("timestamp")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'timestamp' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("timestamp") != RealmFieldType.INTEGER) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'long' for field 'timestamp' in existing Realm file.");
        }
        // The one check that throws IllegalStateException rather than a migration exception. It
        // fires only when the key column allows null and at least one row actually holds a null,
        // since findFirstNull returns -1 when there is none. A nullable key column with no null
        // rows passes this line.
        if (table.isColumnNullable(columnInfo.timestampIndex) && table.findFirstNull(columnInfo.timestampIndex) != -1L) {
            throw new IllegalStateException("Cannot migrate an object with null value in field 'timestamp'. Either maintain the same type for primary key field 'timestamp', or remove the object with null value before migration.");
        }
        // The table's primary key must be the very column named timestamp; any other index fails.
        if (table.getPrimaryKey() != table.getColumnIndex("timestamp")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Primary key not defined for field 'timestamp' in existing Realm file. Add @PrimaryKey.");
        }
        // The search index that initTable adds to timestamp must also be present in the file.
        if (!table.hasSearchIndex(table.getColumnIndex("timestamp"))) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Index not defined for field 'timestamp' in existing Realm file. Either set @Index or migrate using io.realm.internal.Table.removeSearchIndex().");
        }
        // effTime through offset each go through the same three steps: the name is present, the
        // type is INTEGER and the column is non-nullable.
        if (!columnTypes.containsKey("effTime")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'effTime' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("effTime") != RealmFieldType.INTEGER) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'int' for field 'effTime' in existing Realm file.");
        }
        // A primitive int field can't hold null, so a nullable column is rejected here even when
        // no row contains a null.
        if (table.isColumnNullable(columnInfo.effTimeIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'effTime' does support null values in the existing Realm file. Use corresponding boxed type for field 'effTime' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("avgAmpl")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'avgAmpl' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("avgAmpl") != RealmFieldType.INTEGER) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'int' for field 'avgAmpl' in existing Realm file.");
        }
        if (table.isColumnNullable(columnInfo.avgAmplIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'avgAmpl' does support null values in the existing Realm file. Use corresponding boxed type for field 'avgAmpl' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("avgPeriod")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'avgPeriod' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("avgPeriod") != RealmFieldType.INTEGER) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'int' for field 'avgPeriod' in existing Realm file.");
        }
        if (table.isColumnNullable(columnInfo.avgPeriodIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'avgPeriod' does support null values in the existing Realm file. Use corresponding boxed type for field 'avgPeriod' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("cal")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'cal' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("cal") != RealmFieldType.INTEGER) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'int' for field 'cal' in existing Realm file.");
        }
        if (table.isColumnNullable(columnInfo.calIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'cal' does support null values in the existing Realm file. Use corresponding boxed type for field 'cal' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("dist")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'dist' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("dist") != RealmFieldType.INTEGER) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'int' for field 'dist' in existing Realm file.");
        }
        if (table.isColumnNullable(columnInfo.distIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'dist' does support null values in the existing Realm file. Use corresponding boxed type for field 'dist' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("timezone")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'timezone' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("timezone") != RealmFieldType.INTEGER) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'int' for field 'timezone' in existing Realm file.");
        }
        if (table.isColumnNullable(columnInfo.timezoneIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'timezone' does support null values in the existing Realm file. Use corresponding boxed type for field 'timezone' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("val")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'val' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("val") != RealmFieldType.INTEGER) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'int' for field 'val' in existing Realm file.");
        }
        if (table.isColumnNullable(columnInfo.valIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'val' does support null values in the existing Realm file. Use corresponding boxed type for field 'val' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("offset")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'offset' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("offset") != RealmFieldType.INTEGER) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'int' for field 'offset' in existing Realm file.");
        }
        if (table.isColumnNullable(columnInfo.offsetIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'offset' does support null values in the existing Realm file. Use corresponding boxed type for field 'offset' or migrate using RealmObjectSchema.setNullable().");
        }
        // activityType must be a STRING column, with the opposite nullability rule below.
        if (!columnTypes.containsKey("activityType")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'activityType' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("activityType") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'activityType' in existing Realm file.");
        }
        // The column must allow null, matching the nullable column initTable creates, so a
        // required (non-nullable) column in the file is a mismatch.
        if (!table.isColumnNullable(columnInfo.activityTypeIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'activityType' is required. Either set @Required to field 'activityType' or migrate using RealmObjectSchema.setNullable().");
        }
        // The four boolean flags follow the int rule: the column must be BOOLEAN and non-nullable.
        if (!columnTypes.containsKey("dirtySteps")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'dirtySteps' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("dirtySteps") != RealmFieldType.BOOLEAN) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'boolean' for field 'dirtySteps' in existing Realm file.");
        }
        if (table.isColumnNullable(columnInfo.dirtyStepsIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'dirtySteps' does support null values in the existing Realm file. Use corresponding boxed type for field 'dirtySteps' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("dirtyCalories")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'dirtyCalories' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("dirtyCalories") != RealmFieldType.BOOLEAN) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'boolean' for field 'dirtyCalories' in existing Realm file.");
        }
        if (table.isColumnNullable(columnInfo.dirtyCaloriesIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'dirtyCalories' does support null values in the existing Realm file. Use corresponding boxed type for field 'dirtyCalories' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("dirtyDistance")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'dirtyDistance' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("dirtyDistance") != RealmFieldType.BOOLEAN) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'boolean' for field 'dirtyDistance' in existing Realm file.");
        }
        if (table.isColumnNullable(columnInfo.dirtyDistanceIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'dirtyDistance' does support null values in the existing Realm file. Use corresponding boxed type for field 'dirtyDistance' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("dirtyCloud")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'dirtyCloud' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("dirtyCloud") != RealmFieldType.BOOLEAN) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'boolean' for field 'dirtyCloud' in existing Realm file.");
        }
        if (table.isColumnNullable(columnInfo.dirtyCloudIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'dirtyCloud' does support null values in the existing Realm file. Use corresponding boxed type for field 'dirtyCloud' or migrate using RealmObjectSchema.setNullable().");
        }
        // Reached only when every field has passed; this is the same layout object built above
        // from the table.
        return columnInfo;
    }

    /**
     * Returns the name that initTable and validateTable also spell out, so all three must change
     * together.
     */
    public static String getTableName() {
        return "class_CloudActivityDay";
    }

    /**
     * Returns the shared unmodifiable list rather than a fresh copy, so every caller sees the same
     * instance.
     */
    public static List<String> getFieldNames() {
        return FIELD_NAMES;
    }

    /**
     * Fills one row from a JSON object in two phases: first choose or create the row, then copy
     * each key that is present. Absent keys leave the row's current value, so an update keeps the
     * fields the JSON omits. A JSON null throws IllegalArgumentException for every field except
     * activityType, which it clears. Numbers are read with getInt or getLong, so org.json's
     * conversion rules apply.
     */
    @SuppressWarnings("cast")
    public static CloudActivityDay createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update)
        throws JSONException {
        CloudActivityDay obj = null;
        // With update set, an existing row holding the same timestamp is reused instead of a
        // second row being created with that key.
        if (update) {
            Table table = realm.getTable(CloudActivityDay.class);
            long pkColumnIndex = table.getPrimaryKey();
            long rowIndex = -1L;
            // A missing or null timestamp leaves rowIndex at -1, because isNull is true in both
            // cases. -1 is also findFirstLong's not-found value, so both cases fall through to
            // creating a row.
            if (!json.isNull("timestamp")) {
                rowIndex = table.findFirstLong(pkColumnIndex, json.getLong("timestamp"));
            }
            if (rowIndex != -1L) {
                // Wraps the found row in a new proxy; its ProxyState gets the realm and the row
                // before any setter below runs.
                obj = new CloudActivityDayRealmProxy(realm.schema.getColumnInfo(CloudActivityDay.class));
                ((RealmObjectProxy)obj).realmGet$proxyState().setRealm$realm(realm);
                ((RealmObjectProxy)obj).realmGet$proxyState().setRow$realm(table.getUncheckedRow(rowIndex));
            }
        }
        // Reached when update is false or no row matched; the timestamp from the JSON, if any,
        // becomes the new row's primary key.
        if (obj == null) {
            if (json.has("timestamp")) {
                if (json.isNull("timestamp")) {
                    // JSON null timestamp: createObject is asked for a row with a null key, and
                    // the field loop below then rejects the null with IllegalArgumentException.
                    obj = (CloudActivityDayRealmProxy) realm.createObject(CloudActivityDay.class, null);
                } else {
                    obj = (CloudActivityDayRealmProxy) realm.createObject(CloudActivityDay.class, json.getLong("timestamp"));
                }
            } else {
                // No timestamp key at all: the overload without a key value is used, and the
                // timestamp setter below is skipped because json.has is false.
                obj = (CloudActivityDayRealmProxy) realm.createObject(CloudActivityDay.class);
            }
        }
        // The key is written again through the setter; this runs even on the update path, where it
        // stores the value the row was found by.
        if (json.has("timestamp")) {
            if (json.isNull("timestamp")) {
                throw new IllegalArgumentException("Trying to set non-nullable field timestamp to null.");
            } else {
                ((CloudActivityDayRealmProxyInterface) obj).realmSet$timestamp((long) json.getLong("timestamp"));
            }
        }
        if (json.has("effTime")) {
            if (json.isNull("effTime")) {
                throw new IllegalArgumentException("Trying to set non-nullable field effTime to null.");
            } else {
                ((CloudActivityDayRealmProxyInterface) obj).realmSet$effTime((int) json.getInt("effTime"));
            }
        }
        if (json.has("avgAmpl")) {
            if (json.isNull("avgAmpl")) {
                throw new IllegalArgumentException("Trying to set non-nullable field avgAmpl to null.");
            } else {
                ((CloudActivityDayRealmProxyInterface) obj).realmSet$avgAmpl((int) json.getInt("avgAmpl"));
            }
        }
        if (json.has("avgPeriod")) {
            if (json.isNull("avgPeriod")) {
                throw new IllegalArgumentException("Trying to set non-nullable field avgPeriod to null.");
            } else {
                ((CloudActivityDayRealmProxyInterface) obj).realmSet$avgPeriod((int) json.getInt("avgPeriod"));
            }
        }
        if (json.has("cal")) {
            if (json.isNull("cal")) {
                throw new IllegalArgumentException("Trying to set non-nullable field cal to null.");
            } else {
                ((CloudActivityDayRealmProxyInterface) obj).realmSet$cal((int) json.getInt("cal"));
            }
        }
        if (json.has("dist")) {
            if (json.isNull("dist")) {
                throw new IllegalArgumentException("Trying to set non-nullable field dist to null.");
            } else {
                ((CloudActivityDayRealmProxyInterface) obj).realmSet$dist((int) json.getInt("dist"));
            }
        }
        if (json.has("timezone")) {
            if (json.isNull("timezone")) {
                throw new IllegalArgumentException("Trying to set non-nullable field timezone to null.");
            } else {
                ((CloudActivityDayRealmProxyInterface) obj).realmSet$timezone((int) json.getInt("timezone"));
            }
        }
        if (json.has("val")) {
            if (json.isNull("val")) {
                throw new IllegalArgumentException("Trying to set non-nullable field val to null.");
            } else {
                ((CloudActivityDayRealmProxyInterface) obj).realmSet$val((int) json.getInt("val"));
            }
        }
        if (json.has("offset")) {
            if (json.isNull("offset")) {
                throw new IllegalArgumentException("Trying to set non-nullable field offset to null.");
            } else {
                ((CloudActivityDayRealmProxyInterface) obj).realmSet$offset((int) json.getInt("offset"));
            }
        }
        // Only activityType turns a JSON null into a cleared column: {"activityType": null} sets
        // it to null, whereas {"cal": null} throws.
        if (json.has("activityType")) {
            if (json.isNull("activityType")) {
                ((CloudActivityDayRealmProxyInterface) obj).realmSet$activityType(null);
            } else {
                ((CloudActivityDayRealmProxyInterface) obj).realmSet$activityType((String) json.getString("activityType"));
            }
        }
        if (json.has("dirtySteps")) {
            if (json.isNull("dirtySteps")) {
                throw new IllegalArgumentException("Trying to set non-nullable field dirtySteps to null.");
            } else {
                ((CloudActivityDayRealmProxyInterface) obj).realmSet$dirtySteps((boolean) json.getBoolean("dirtySteps"));
            }
        }
        if (json.has("dirtyCalories")) {
            if (json.isNull("dirtyCalories")) {
                throw new IllegalArgumentException("Trying to set non-nullable field dirtyCalories to null.");
            } else {
                ((CloudActivityDayRealmProxyInterface) obj).realmSet$dirtyCalories((boolean) json.getBoolean("dirtyCalories"));
            }
        }
        if (json.has("dirtyDistance")) {
            if (json.isNull("dirtyDistance")) {
                throw new IllegalArgumentException("Trying to set non-nullable field dirtyDistance to null.");
            } else {
                ((CloudActivityDayRealmProxyInterface) obj).realmSet$dirtyDistance((boolean) json.getBoolean("dirtyDistance"));
            }
        }
        if (json.has("dirtyCloud")) {
            if (json.isNull("dirtyCloud")) {
                throw new IllegalArgumentException("Trying to set non-nullable field dirtyCloud to null.");
            } else {
                ((CloudActivityDayRealmProxyInterface) obj).realmSet$dirtyCloud((boolean) json.getBoolean("dirtyCloud"));
            }
        }
        // Returns the proxy for the chosen row, whether it was reused or newly created.
        return obj;
    }

    /**
     * Streaming counterpart of the JSON-object reader, with no update path: it always creates a
     * new row, then walks the object's name/value pairs in whatever order they appear. The reader
     * must be positioned at the start of an object; beginObject and endObject consume its braces,
     * leaving the reader just past the object on success.
     */
    @SuppressWarnings("cast")
    public static CloudActivityDay createUsingJsonStream(Realm realm, JsonReader reader)
        throws IOException {
        // The row is created with createObject and no key value before any input is read, so it
        // exists even if a later field throws.
        CloudActivityDay obj = realm.createObject(CloudActivityDay.class);
        reader.beginObject();
        // Each pass consumes exactly one name and its value, which keeps the loop aligned with the
        // token stream.
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("timestamp")) {
                // A null is detected with peek before reading, because nextLong cannot read a null
                // token. The token is skipped before the throw, and the row created above is not
                // removed here.
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field timestamp to null.");
                } else {
                    ((CloudActivityDayRealmProxyInterface) obj).realmSet$timestamp((long) reader.nextLong());
                }
            } else if (name.equals("effTime")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field effTime to null.");
                } else {
                    ((CloudActivityDayRealmProxyInterface) obj).realmSet$effTime((int) reader.nextInt());
                }
            } else if (name.equals("avgAmpl")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field avgAmpl to null.");
                } else {
                    ((CloudActivityDayRealmProxyInterface) obj).realmSet$avgAmpl((int) reader.nextInt());
                }
            } else if (name.equals("avgPeriod")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field avgPeriod to null.");
                } else {
                    ((CloudActivityDayRealmProxyInterface) obj).realmSet$avgPeriod((int) reader.nextInt());
                }
            } else if (name.equals("cal")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field cal to null.");
                } else {
                    ((CloudActivityDayRealmProxyInterface) obj).realmSet$cal((int) reader.nextInt());
                }
            } else if (name.equals("dist")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field dist to null.");
                } else {
                    ((CloudActivityDayRealmProxyInterface) obj).realmSet$dist((int) reader.nextInt());
                }
            } else if (name.equals("timezone")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field timezone to null.");
                } else {
                    ((CloudActivityDayRealmProxyInterface) obj).realmSet$timezone((int) reader.nextInt());
                }
            } else if (name.equals("val")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field val to null.");
                } else {
                    ((CloudActivityDayRealmProxyInterface) obj).realmSet$val((int) reader.nextInt());
                }
            } else if (name.equals("offset")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field offset to null.");
                } else {
                    ((CloudActivityDayRealmProxyInterface) obj).realmSet$offset((int) reader.nextInt());
                }
            } else if (name.equals("activityType")) {
                // For activityType the null token must still be consumed with skipValue before the
                // column is cleared; otherwise the next nextName would meet the null instead of a
                // name.
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((CloudActivityDayRealmProxyInterface) obj).realmSet$activityType(null);
                } else {
                    ((CloudActivityDayRealmProxyInterface) obj).realmSet$activityType((String) reader.nextString());
                }
            } else if (name.equals("dirtySteps")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field dirtySteps to null.");
                } else {
                    ((CloudActivityDayRealmProxyInterface) obj).realmSet$dirtySteps((boolean) reader.nextBoolean());
                }
            } else if (name.equals("dirtyCalories")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field dirtyCalories to null.");
                } else {
                    ((CloudActivityDayRealmProxyInterface) obj).realmSet$dirtyCalories((boolean) reader.nextBoolean());
                }
            } else if (name.equals("dirtyDistance")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field dirtyDistance to null.");
                } else {
                    ((CloudActivityDayRealmProxyInterface) obj).realmSet$dirtyDistance((boolean) reader.nextBoolean());
                }
            } else if (name.equals("dirtyCloud")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field dirtyCloud to null.");
                } else {
                    ((CloudActivityDayRealmProxyInterface) obj).realmSet$dirtyCloud((boolean) reader.nextBoolean());
                }
            } else {
                // Names this model doesn't know are skipped together with their whole value,
                // nested objects included, so extra keys in the input are ignored.
                reader.skipValue();
            }
        }
        // Closes the object; this runs only if no field above has thrown.
        reader.endObject();
        return obj;
    }

    /**
     * Puts a CloudActivityDay into a realm. A managed object from a realm on another thread is
     * refused. A managed object from a realm with the same file path is returned unchanged.
     * Anything else, including a plain unmanaged object, is copied in, or with update set it is
     * merged into the row whose timestamp matches. cache records each source object against its
     * managed result.
     */
    public static CloudActivityDay copyOrUpdate(Realm realm, CloudActivityDay object, boolean update, Map<RealmModel,RealmObjectProxy> cache) {
        // The thread test comes first, so an object from another thread is refused even when it
        // belongs to the same file.
        if (object instanceof RealmObjectProxy && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm().threadId != realm.threadId) {
            throw new IllegalArgumentException("Objects which belong to Realm instances in other threads cannot be copied into this Realm instance.");
        } else if (object instanceof RealmObjectProxy && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
            return object;
        } else {
            CloudActivityDay realmObject = null;
            // canUpdate starts as the caller's flag and drops to false when no row has the key,
            // which turns the update into a plain copy. For example, update with timestamp 1000
            // and no row keyed 1000 goes to copy.
            boolean canUpdate = update;
            if (canUpdate) {
                Table table = realm.getTable(CloudActivityDay.class);
                long pkColumnIndex = table.getPrimaryKey();
                // Looks up the row by the source's timestamp, read through the interface so the
                // lookup works for both plain objects and proxies.
                long rowIndex = table.findFirstLong(pkColumnIndex, ((CloudActivityDayRealmProxyInterface) object).realmGet$timestamp());
                if (rowIndex != -1L) {
                    realmObject = new CloudActivityDayRealmProxy(realm.schema.getColumnInfo(CloudActivityDay.class));
                    ((RealmObjectProxy)realmObject).realmGet$proxyState().setRealm$realm(realm);
                    ((RealmObjectProxy)realmObject).realmGet$proxyState().setRow$realm(table.getUncheckedRow(rowIndex));
                    // The source is recorded in cache before update runs, just as copy records it
                    // before copying fields.
                    cache.put(object, (RealmObjectProxy) realmObject);
                } else {
                    canUpdate = false;
                }
            }

            if (canUpdate) {
                return update(realm, realmObject, object, cache);
            } else {
                // Reached when update is false or no row matched; a new row is created with the
                // source's timestamp as its key.
                return copy(realm, object, update, cache);
            }
        }
    }

    /**
     * Creates a row keyed by the source's timestamp, records the pair in cache, then copies all
     * fourteen values, timestamp included, through the setters. The source may be a plain object
     * or a proxy, since every read goes through the interface.
     */
    public static CloudActivityDay copy(Realm realm, CloudActivityDay newObject, boolean update, Map<RealmModel,RealmObjectProxy> cache) {
        CloudActivityDay realmObject = realm.createObject(CloudActivityDay.class, ((CloudActivityDayRealmProxyInterface) newObject).realmGet$timestamp());
        // The cache entry exists before any field is copied, so a lookup during the copy already
        // finds the new row.
        cache.put(newObject, (RealmObjectProxy) realmObject);
        ((CloudActivityDayRealmProxyInterface) realmObject).realmSet$timestamp(((CloudActivityDayRealmProxyInterface) newObject).realmGet$timestamp());
        ((CloudActivityDayRealmProxyInterface) realmObject).realmSet$effTime(((CloudActivityDayRealmProxyInterface) newObject).realmGet$effTime());
        ((CloudActivityDayRealmProxyInterface) realmObject).realmSet$avgAmpl(((CloudActivityDayRealmProxyInterface) newObject).realmGet$avgAmpl());
        ((CloudActivityDayRealmProxyInterface) realmObject).realmSet$avgPeriod(((CloudActivityDayRealmProxyInterface) newObject).realmGet$avgPeriod());
        ((CloudActivityDayRealmProxyInterface) realmObject).realmSet$cal(((CloudActivityDayRealmProxyInterface) newObject).realmGet$cal());
        ((CloudActivityDayRealmProxyInterface) realmObject).realmSet$dist(((CloudActivityDayRealmProxyInterface) newObject).realmGet$dist());
        ((CloudActivityDayRealmProxyInterface) realmObject).realmSet$timezone(((CloudActivityDayRealmProxyInterface) newObject).realmGet$timezone());
        ((CloudActivityDayRealmProxyInterface) realmObject).realmSet$val(((CloudActivityDayRealmProxyInterface) newObject).realmGet$val());
        ((CloudActivityDayRealmProxyInterface) realmObject).realmSet$offset(((CloudActivityDayRealmProxyInterface) newObject).realmGet$offset());
        ((CloudActivityDayRealmProxyInterface) realmObject).realmSet$activityType(((CloudActivityDayRealmProxyInterface) newObject).realmGet$activityType());
        ((CloudActivityDayRealmProxyInterface) realmObject).realmSet$dirtySteps(((CloudActivityDayRealmProxyInterface) newObject).realmGet$dirtySteps());
        ((CloudActivityDayRealmProxyInterface) realmObject).realmSet$dirtyCalories(((CloudActivityDayRealmProxyInterface) newObject).realmGet$dirtyCalories());
        ((CloudActivityDayRealmProxyInterface) realmObject).realmSet$dirtyDistance(((CloudActivityDayRealmProxyInterface) newObject).realmGet$dirtyDistance());
        ((CloudActivityDayRealmProxyInterface) realmObject).realmSet$dirtyCloud(((CloudActivityDayRealmProxyInterface) newObject).realmGet$dirtyCloud());
        // Returns the new managed object, not the source.
        return realmObject;
    }

    /**
     * Builds a plain CloudActivityDay holding the row's current values, for use without the realm.
     * currentDepth and maxDepth limit how deep a copy goes. Every field here is a number, a flag
     * or a string, so this copy never recurses. cache maps each managed object to its copy, along
     * with the smallest depth at which it was reached.
     */
    public static CloudActivityDay createDetachedCopy(CloudActivityDay realmObject, int currentDepth, int maxDepth, Map<RealmModel, CacheData<RealmModel>> cache) {
        CloudActivityDay unmanagedObject;
        // Beyond maxDepth, or for a null source, the result is null: with maxDepth 0, currentDepth
        // 1 gives null, while currentDepth 0 makes a copy.
        if (currentDepth > maxDepth || realmObject == null) {
            return null;
        }
        // Looks up the cache by the managed object itself, so the same row reached twice maps to
        // one plain copy.
        CacheData<RealmModel> cachedObject = cache.get(realmObject);
        if (cachedObject != null) {
            // Reuse the cached object, or refill it because it is now reached at a lower depth.
            if (currentDepth >= cachedObject.minDepth) {
                // Example: an entry cached at minDepth 2 is returned as is when reached again at
                // depth 2 or 3; reached at depth 1, it is refilled below and its minDepth lowered
                // to 1.
                return (CloudActivityDay)cachedObject.object;
            }
            // Refill case: the existing copy is reused, its fields are rewritten below and the
            // smaller depth is recorded.
            unmanagedObject = (CloudActivityDay)cachedObject.object;
            cachedObject.minDepth = currentDepth;
        } else {
            // First visit: a new plain object is recorded under the source before its fields are
            // filled, tagged with the current depth.
            unmanagedObject = new CloudActivityDay();
            cache.put(realmObject, new RealmObjectProxy.CacheData<RealmModel>(currentDepth, unmanagedObject));
        }
        ((CloudActivityDayRealmProxyInterface) unmanagedObject).realmSet$timestamp(((CloudActivityDayRealmProxyInterface) realmObject).realmGet$timestamp());
        ((CloudActivityDayRealmProxyInterface) unmanagedObject).realmSet$effTime(((CloudActivityDayRealmProxyInterface) realmObject).realmGet$effTime());
        ((CloudActivityDayRealmProxyInterface) unmanagedObject).realmSet$avgAmpl(((CloudActivityDayRealmProxyInterface) realmObject).realmGet$avgAmpl());
        ((CloudActivityDayRealmProxyInterface) unmanagedObject).realmSet$avgPeriod(((CloudActivityDayRealmProxyInterface) realmObject).realmGet$avgPeriod());
        ((CloudActivityDayRealmProxyInterface) unmanagedObject).realmSet$cal(((CloudActivityDayRealmProxyInterface) realmObject).realmGet$cal());
        ((CloudActivityDayRealmProxyInterface) unmanagedObject).realmSet$dist(((CloudActivityDayRealmProxyInterface) realmObject).realmGet$dist());
        ((CloudActivityDayRealmProxyInterface) unmanagedObject).realmSet$timezone(((CloudActivityDayRealmProxyInterface) realmObject).realmGet$timezone());
        ((CloudActivityDayRealmProxyInterface) unmanagedObject).realmSet$val(((CloudActivityDayRealmProxyInterface) realmObject).realmGet$val());
        ((CloudActivityDayRealmProxyInterface) unmanagedObject).realmSet$offset(((CloudActivityDayRealmProxyInterface) realmObject).realmGet$offset());
        ((CloudActivityDayRealmProxyInterface) unmanagedObject).realmSet$activityType(((CloudActivityDayRealmProxyInterface) realmObject).realmGet$activityType());
        ((CloudActivityDayRealmProxyInterface) unmanagedObject).realmSet$dirtySteps(((CloudActivityDayRealmProxyInterface) realmObject).realmGet$dirtySteps());
        ((CloudActivityDayRealmProxyInterface) unmanagedObject).realmSet$dirtyCalories(((CloudActivityDayRealmProxyInterface) realmObject).realmGet$dirtyCalories());
        ((CloudActivityDayRealmProxyInterface) unmanagedObject).realmSet$dirtyDistance(((CloudActivityDayRealmProxyInterface) realmObject).realmGet$dirtyDistance());
        ((CloudActivityDayRealmProxyInterface) unmanagedObject).realmSet$dirtyCloud(((CloudActivityDayRealmProxyInterface) realmObject).realmGet$dirtyCloud());
        // Returns the filled plain object; later changes to the row don't reach it.
        return unmanagedObject;
    }

    /**
     * Overwrites every field of the managed row except timestamp, which is left alone because
     * copyOrUpdate found the row by that very key, so it already holds the same value.
     */
    static CloudActivityDay update(Realm realm, CloudActivityDay realmObject, CloudActivityDay newObject, Map<RealmModel, RealmObjectProxy> cache) {
        ((CloudActivityDayRealmProxyInterface) realmObject).realmSet$effTime(((CloudActivityDayRealmProxyInterface) newObject).realmGet$effTime());
        ((CloudActivityDayRealmProxyInterface) realmObject).realmSet$avgAmpl(((CloudActivityDayRealmProxyInterface) newObject).realmGet$avgAmpl());
        ((CloudActivityDayRealmProxyInterface) realmObject).realmSet$avgPeriod(((CloudActivityDayRealmProxyInterface) newObject).realmGet$avgPeriod());
        ((CloudActivityDayRealmProxyInterface) realmObject).realmSet$cal(((CloudActivityDayRealmProxyInterface) newObject).realmGet$cal());
        ((CloudActivityDayRealmProxyInterface) realmObject).realmSet$dist(((CloudActivityDayRealmProxyInterface) newObject).realmGet$dist());
        ((CloudActivityDayRealmProxyInterface) realmObject).realmSet$timezone(((CloudActivityDayRealmProxyInterface) newObject).realmGet$timezone());
        ((CloudActivityDayRealmProxyInterface) realmObject).realmSet$val(((CloudActivityDayRealmProxyInterface) newObject).realmGet$val());
        ((CloudActivityDayRealmProxyInterface) realmObject).realmSet$offset(((CloudActivityDayRealmProxyInterface) newObject).realmGet$offset());
        ((CloudActivityDayRealmProxyInterface) realmObject).realmSet$activityType(((CloudActivityDayRealmProxyInterface) newObject).realmGet$activityType());
        ((CloudActivityDayRealmProxyInterface) realmObject).realmSet$dirtySteps(((CloudActivityDayRealmProxyInterface) newObject).realmGet$dirtySteps());
        ((CloudActivityDayRealmProxyInterface) realmObject).realmSet$dirtyCalories(((CloudActivityDayRealmProxyInterface) newObject).realmGet$dirtyCalories());
        ((CloudActivityDayRealmProxyInterface) realmObject).realmSet$dirtyDistance(((CloudActivityDayRealmProxyInterface) newObject).realmGet$dirtyDistance());
        ((CloudActivityDayRealmProxyInterface) realmObject).realmSet$dirtyCloud(((CloudActivityDayRealmProxyInterface) newObject).realmGet$dirtyCloud());
        // Returns the managed row, not the source, so callers go on with the realm-backed object.
        return realmObject;
    }

    /**
     * Renders every field in column order, such as CloudActivityDay =
     * [{timestamp:1000},{effTime:30},...,{dirtyCloud:false}], with no comma before the closing
     * bracket. An object that fails RealmObject.isValid gives "Invalid object" instead, so no
     * accessor runs on it.
     */
    @Override
    public String toString() {
        if (!RealmObject.isValid(this)) {
            return "Invalid object";
        }
        StringBuilder stringBuilder = new StringBuilder("CloudActivityDay = [");
        stringBuilder.append("{timestamp:");
        stringBuilder.append(realmGet$timestamp());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{effTime:");
        stringBuilder.append(realmGet$effTime());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{avgAmpl:");
        stringBuilder.append(realmGet$avgAmpl());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{avgPeriod:");
        stringBuilder.append(realmGet$avgPeriod());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{cal:");
        stringBuilder.append(realmGet$cal());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{dist:");
        stringBuilder.append(realmGet$dist());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{timezone:");
        stringBuilder.append(realmGet$timezone());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{val:");
        stringBuilder.append(realmGet$val());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{offset:");
        stringBuilder.append(realmGet$offset());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{activityType:");
        // activityType is the only value that can be null; it is printed as the text null.
        stringBuilder.append(realmGet$activityType() != null ? realmGet$activityType() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{dirtySteps:");
        stringBuilder.append(realmGet$dirtySteps());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{dirtyCalories:");
        stringBuilder.append(realmGet$dirtyCalories());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{dirtyDistance:");
        stringBuilder.append(realmGet$dirtyDistance());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{dirtyCloud:");
        stringBuilder.append(realmGet$dirtyCloud());
        stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    @Override
    public ProxyState realmGet$proxyState() {
        return proxyState;
    }

    /**
     * Derives the hash from where the row lives, not from its field values, which keeps it
     * consistent with equals: two proxies over the same row in the same file and table hash alike,
     * even if they were created separately.
     */
    @Override
    public int hashCode() {
        String realmName = proxyState.getRealm$realm().getPath();
        // The table name and row index pin down the row within the file.
        String tableName = proxyState.getRow$realm().getTable().getName();
        long rowIndex = proxyState.getRow$realm().getIndex();

        // Each part multiplies the running result by 31 before adding its own hash, and a null
        // string contributes 0.
        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        // Folds the 64-bit row index into an int by XORing its high and low halves: row 3 gives 3,
        // and row 4294967296 (2^32) gives 1.
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CloudActivityDayRealmProxy aCloudActivityDay = (CloudActivityDayRealmProxy)o;

        String path = proxyState.getRealm$realm().getPath();
        String otherPath = aCloudActivityDay.proxyState.getRealm$realm().getPath();
        // A null-safe comparison: two null paths count as equal, and one null with one non-null
        // counts as different.
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

        String tableName = proxyState.getRow$realm().getTable().getName();
        String otherTableName = aCloudActivityDay.proxyState.getRow$realm().getTable().getName();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        // The row index is compared last, only after the file and table have matched.
        if (proxyState.getRow$realm().getIndex() != aCloudActivityDay.proxyState.getRow$realm().getIndex()) return false;

        return true;
    }

}
