/*
 * Keeps the stream table behind VectorContentProvider in step with each stream's lifecycle, using
 * static methods that work through a ContentResolver. A uuid can own several rows. saveStream
 * writes an unplaced LOCKER copy, and activateStream adds one row per (app, face, element)
 * placement, in state INSTALLED or MARKED_FOR_SUBSCRIBE. markStreamForUnsubscribe moves a placed
 * row to MARKED_FOR_UNSUBSCRIBE and deactivateStream then returns it to LOCKER, while
 * markStreamForRemoval and hardDeleteStream act on every row of a uuid. Channel values go in
 * through setUpdateData and come out as PushUpdateRoute lists or expired StreamLogItem entries.
 * Possible settings and channel settings are stored as Gson JSON in byte blobs.
 */
package com.jalveza.android.database;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.google.gson.Gson;
import com.jalveza.android.VectorApplication;
import com.jalveza.android.managers.CloudAppsManager;
import com.jalveza.android.managers.StreamsManager;
import com.jalveza.android.models.DownloadedAppDetails;
import com.jalveza.android.models.Element;
import com.jalveza.android.models.PushUpdateRoute;
import com.jalveza.android.models.Stream;
import com.jalveza.android.models.StreamChannelSettings;
import com.jalveza.android.models.StreamLogItem;
import com.jalveza.android.models.StreamPlacementModel;
import com.jalveza.android.models.settings.PossibleSettings;
import com.jalveza.android.models.settings.Setting;
import com.jalveza.android.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds no state beyond the logger. Every method gets its ContentResolver from the Context it is
 * given, so callers need a Context but never an instance.
 */
public class StreamsDatabaseHandler {

    public static final int NOT_MODIFIED = 0;
    public static final int MODIFIED = 1;
    /**
     * Marks a row that sits on no element. saveStream and deactivateStream write it to
     * stream_active_app, stream_active_face and stream_active_field. The route builders drop any
     * row where even one of those three columns holds it.
     */
    public static final int NOT_DEFINED = -2;

    private static final Logger log = LoggerFactory.getLogger(StreamsDatabaseHandler.class);

    /**
     * Save a new stream in the local database
     *
     * @param stream - stream object
     * @param context - context
     * @return - true if it succeeds, false otherwise
     */
    public static boolean saveStream(Stream stream, Context context) {

        // The result stays false on the null-stream path. The null-version path returns early and
        // never reaches the final return.
        boolean streamCreated = false;
        if (stream == null) {
            String errorMessage = "Stream couldn't be saved because it is null!";
            log.error(errorMessage);
            streamCreated = false;
        } else {
            log.debug("Saving stream to DB. Stream name = " + stream.getName() + " | Stream id = " + stream.getId());

            // A null version ends the save with false before the resolver is touched, so no row is
            // written or changed.
            if (stream.getVersion() == null) {
                String message = "Stream couldn't be saved because version is null!";
                log.error(message);
                return false;
            }

            ContentResolver contentResolver = context.getContentResolver();
            Gson gsonPossibleSettings = new Gson();
            PossibleSettings possibleSettings = stream.getStreamPossibleSettings();

            // The possible settings are stored as the bytes of this JSON text. Every reader below
            // rebuilds them with new String(blob) and Gson.fromJson into PossibleSettings, using
            // the default charset on both sides.
            String streamPossibleSettingsAsString = gsonPossibleSettings.toJson(possibleSettings);

            int id = stream.getId();
            String name = stream.getName();
            Integer version = stream.getVersion();
            String description = stream.getDescription();
            String imgUrl = stream.getImg();
            String type = stream.getStreamType();
            String supportedType = stream.getSupportedType();
            String uuid = stream.getUuid();
            String label = stream.getLabelText();
            String contVersion = stream.getContentVersion();

            // Rows written here always start in LOCKER, the state that isStreamInDatabase and
            // getStreamFromDb look for. Placement states are set later by activateStream on
            // separate rows.
            String state = Stream.State.LOCKER.name();

            String channelLabel = "";

            ContentValues streamRecordValues = new ContentValues();
            streamRecordValues.put("stream_name", name);
            streamRecordValues.put("stream_version", version);
            streamRecordValues.put("stream_description", description);
            streamRecordValues.put("stream_img", imgUrl);
            streamRecordValues.put("stream_type", type);
            streamRecordValues.put("stream_supported_type", supportedType);
            streamRecordValues.put("stream_id", id);

            streamRecordValues.put("stream_uuid", uuid);
            streamRecordValues.put("stream_label", label);
            streamRecordValues.put("stream_cont_version", contVersion);
            streamRecordValues.put("stream_possible_settings", streamPossibleSettingsAsString.getBytes());
            log.debug("Stream possible settings: " + streamPossibleSettingsAsString);

            // Channel settings start as an empty blob. In this class only activateStream writes
            // StreamChannelSettings JSON, and only onto placed rows.
            streamRecordValues.put("stream_settings", new byte[0]);

            streamRecordValues.put("stream_state", state);
            // An unplaced LOCKER copy is never dirty. The three NOT_DEFINED placement values are
            // what the push route builders test when they skip unplaced rows.
            streamRecordValues.put("stream_dirty", 0);
            streamRecordValues.put("stream_active_face", NOT_DEFINED);
            streamRecordValues.put("stream_active_field", NOT_DEFINED);
            streamRecordValues.put("stream_active_app", NOT_DEFINED);
            streamRecordValues.put("stream_channel_label", channelLabel);
            // Both flags come from the Stream as booleans. The readers below turn any stored
            // integer above zero back into true.
            streamRecordValues.put("stream_dynamic", stream.getDynamic());
            streamRecordValues.put("needs_auth", stream.getRequireUserAuth());

            // When the check reports a LOCKER row, the LOCKER rows with this uuid are overwritten;
            // placed copies keep their state and placement.
            if (isStreamInDatabase(uuid, context)) {
                // The update count is not checked, so this path reports true even when the
                // provider changed no rows.
                contentResolver.update(VectorContentProvider.CONTENT_URI_STREAM, streamRecordValues, "stream_uuid = ? and stream_state = ?", new String[] { String.valueOf(uuid), state });
                streamCreated = true;
            } else {
                // Success on the insert path is judged only by the returned row Uri. Null means
                // the insert failed, and the method returns false.
                Uri id1 = contentResolver.insert(VectorContentProvider.CONTENT_URI_STREAM, streamRecordValues);

                if (id1 != null) {
                    streamCreated = true;
                } else {
                    streamCreated = false;
                }
            }
        }

        return streamCreated;
    }

    /**
     * Retrieve the unique available streams from the local database
     *
     * @param context - context
     * @return - list of streams
     */
    public static List<Stream> getUniqueAvailableStreams(Context context) {
        ContentResolver contentResolver = context.getContentResolver();
        // Selects every row that is neither UNINSTALLED nor of type APP_PRIVATE. LOCKER rows and
        // placed rows in any other state therefore come back together, and a stream placed twice
        // appears three times in the cursor before deduplication.
        Cursor cursor = contentResolver.query(VectorContentProvider.CONTENT_URI_STREAM, new String[] {
                        "stream_state", "stream_type",
                        "stream_id", "stream_version",
                        "stream_possible_settings", "stream_img",
                        "stream_description", "stream_name",
                        "stream_uuid", "stream_label",
                        "stream_cont_version",
                        "stream_possible_settings",
                        "stream_supported_type",
                        "auth_invalidated",
                        "needs_auth",
                        "stream_dynamic"},

                "stream_state!='" + Stream.State.UNINSTALLED.name() + "'"
                        + " and stream_type!='" + Stream.StreamTypes.APP_PRIVATE.getVal() + "'",
                null, null);

        // The list is filled in cursor order. No sort order is given, so the order follows the
        // provider's default.
        List<Stream> availableUniqueStreamsList = new ArrayList<>();

        if (cursor != null && cursor.moveToFirst()) {
            do {
                String streamName = cursor.getString(cursor.getColumnIndex("stream_name"));
                String streamDesc = cursor.getString(cursor.getColumnIndex("stream_description"));
                String streamImg = cursor.getString(cursor.getColumnIndex("stream_img"));
                String streamType = cursor.getString(cursor.getColumnIndex("stream_type"));

                String uuid = cursor.getString(cursor.getColumnIndex("stream_uuid"));
                String label = cursor.getString(cursor.getColumnIndex("stream_label"));
                String contVersion = cursor.getString(cursor.getColumnIndex("stream_cont_version"));

                int id = cursor.getInt(cursor.getColumnIndex("stream_id"));
                // The value is boxed from getInt, so a stream read here always gets a non-null
                // version.
                Integer version = cursor.getInt(cursor.getColumnIndex("stream_version"));
                String supportedType = cursor.getString(cursor.getColumnIndex("stream_supported_type"));

                byte[] settings = cursor.getBlob(cursor.getColumnIndex("stream_possible_settings"));

                boolean invalidate;
                boolean requireAuth;
                boolean isDynamic;

                // Each boolean column is decoded as an integer greater than zero, mirroring how
                // the write methods store the flags.
                isDynamic = cursor.getInt(cursor.getColumnIndex("stream_dynamic")) > 0;
                requireAuth = cursor.getInt(cursor.getColumnIndex("needs_auth")) > 0;
                invalidate = cursor.getInt(cursor.getColumnIndex("auth_invalidated")) > 0;

                Stream uniqueStream = new Stream();
                uniqueStream.setName(streamName);
                uniqueStream.setDescription(streamDesc);
                uniqueStream.setImg(streamImg);
                uniqueStream.setStreamType(streamType);

                uniqueStream.setUuid(uuid);
                uniqueStream.setLabelText(label);
                uniqueStream.setContentVersion(contVersion);

                uniqueStream.setId(id);
                uniqueStream.setSupportedType(supportedType);
                uniqueStream.setDynamic(isDynamic);
                uniqueStream.setVersion(version);

                uniqueStream.setRequireUserAuth(requireAuth);
                uniqueStream.setAuthInvalidated(invalidate);

                // The blob holds the JSON written by saveStream or activateStream, and it is
                // decoded with the same default charset used by getBytes() when writing.
                Gson gson = new Gson();
                String jsonInString = new String(settings);
                PossibleSettings possibleSettings = gson.fromJson(jsonInString, PossibleSettings.class);
                uniqueStream.setStreamSettings(possibleSettings);

                // Duplicates are removed by uuid, keeping the first row the cursor yields for each
                // uuid. Example: a LOCKER copy plus two INSTALLED placements of one stream give
                // three rows but one entry. Streams with a null uuid never match in
                // isStreamInList, so every such row is kept.
                if (!isStreamInList(uniqueStream, availableUniqueStreamsList)) {
                    availableUniqueStreamsList.add(uniqueStream);
                }
            } while (cursor.moveToNext());
        }

        if (cursor != null) {
            cursor.close();
        }

        return availableUniqueStreamsList;
    }

    /**
     * Mark a stream as it needs authentication.
     *
     * @param context - context
     * @param channelLabel - the stream uuid
     * @param invalidate - needs authentication or not
     */
    public static void setAuthInvalidated(Context context, String channelLabel, boolean invalidate) {
        ContentResolver contentResolver = context.getContentResolver();

        ContentValues values = new ContentValues();
        // The boolean is stored in the column, and readers recover it as getInt greater than zero.
        values.put("auth_invalidated", invalidate);
        // channelLabel is compared with stream_uuid. Every row with that uuid changes, whatever
        // its state or placement, so the LOCKER copy and every placed copy carry the same flag.
        contentResolver.update(VectorContentProvider.CONTENT_URI_STREAM, values,
                "stream_uuid=?", new String[] { String.valueOf(channelLabel) });
    }

    /**
     * Retrieve the stream from database based on the stream uuid
     *
     * @param streamUUID - the stream uuid
     * @param context - context
     * @return - the stream object
     */
    public static Stream getStreamFromDb(String streamUUID, Context context) {

        Stream stream = null;

        ContentResolver contentResolver = context.getContentResolver();

        // Only the LOCKER copy is looked up, so a stream that exists only as placed rows yields
        // null. stream_dynamic is not selected here, and setDynamic is never called on the result.
        Cursor cursor = contentResolver.query(VectorContentProvider.CONTENT_URI_STREAM,
                new String[] { "stream_state",
                        "stream_type",
                        "stream_id", "stream_version",
                        "stream_possible_settings", "stream_img",
                        "stream_description", "stream_name",
                        "stream_uuid", "stream_label",
                        "stream_cont_version",
                        "stream_possible_settings",
                        "stream_supported_type",
                        "auth_invalidated",
                        "needs_auth"},

                "stream_uuid=?" + " and "
                        + "stream_state='" + Stream.State.LOCKER.name() + "'", new String[] { String.valueOf(streamUUID) }, null);

        // Only the first matching row is read, in the provider's default order. Several LOCKER
        // copies of one uuid can exist after deactivateStream returns placed rows to LOCKER.
        if (cursor != null && cursor.moveToFirst()) {

            String streamName = cursor.getString(cursor.getColumnIndex("stream_name"));
            String streamDesc = cursor.getString(cursor.getColumnIndex("stream_description"));
            String streamImg = cursor.getString(cursor.getColumnIndex("stream_img"));
            String streamType = cursor.getString(cursor.getColumnIndex("stream_type"));

            String uuid = cursor.getString(cursor.getColumnIndex("stream_uuid"));
            String label = cursor.getString(cursor.getColumnIndex("stream_label"));
            String contVersion = cursor.getString(cursor.getColumnIndex("stream_cont_version"));

            int id = cursor.getInt(cursor.getColumnIndex("stream_id"));
            Integer version = cursor.getInt(cursor.getColumnIndex("stream_version"));
            String supportedType = cursor.getString(cursor.getColumnIndex("stream_supported_type"));

            boolean requireAuth = cursor.getInt(cursor.getColumnIndex("needs_auth")) > 0;
            byte[] settings = cursor.getBlob(cursor.getColumnIndex("stream_possible_settings"));
            boolean invalidate = cursor.getInt(cursor.getColumnIndex("auth_invalidated")) > 0;
            stream = new Stream();
            stream.setName(streamName);
            stream.setDescription(streamDesc);
            stream.setImg(streamImg);
            stream.setStreamType(streamType);

            stream.setUuid(uuid);
            stream.setLabelText(label);
            stream.setContentVersion(contVersion);

            stream.setId(id);
            stream.setSupportedType(supportedType);
            stream.setVersion(version);

            stream.setRequireUserAuth(requireAuth);
            stream.setAuthInvalidated(invalidate);

            Gson gson = new Gson();
            String jsonInString = new String(settings);
            PossibleSettings possibleSettings = gson.fromJson(jsonInString, PossibleSettings.class);
            stream.setStreamSettings(possibleSettings);
        }

        if (cursor != null) {
            cursor.close();
        }

        if (stream == null) {
            log.warn("Tried to delete stream with uuid = " + streamUUID + ". Stream not found.");
        } else {
            log.debug("Deleted stream with uuid = " + streamUUID);
        }

        // Null means no LOCKER row matched, and callers must check for it before using the stream.
        return stream;
    }

    /**
     * Method used to delete a stream from database
     *
     * @param streamUidStr - the uuid of a stream
     * @param context - the context
     * @return - the number of deleted rows from database
     */
    public static int hardDeleteStream(String streamUidStr, Context context) {

        ContentResolver contentResolver = context.getContentResolver();

        // A single delete removes every row carrying the uuid: the LOCKER copy and every placed
        // copy, in any state. The provider's count is returned, which is 0 for an unknown uuid.
        int deletedRows = contentResolver.delete(VectorContentProvider.CONTENT_URI_STREAM,
                "stream_uuid=?", new String[] { String.valueOf(streamUidStr) });

        return deletedRows;
    }

    /**
     * Set a stream as active in database, on given watchface id and given element id
     *
     * @param stream - stream object
     * @param mAppId - the app id
     * @param watchfaceId - the watchface id
     * @param elementId - the element id
     * @param context - context
     */
    public static void activateStream(Stream stream, StreamChannelSettings streamChannelSettings, int mAppId, int watchfaceId, int elementId, Context context) {

        // This label is used only in the debug log below. It prefers the explicit settings, then
        // the stream's own channel settings, and falls back to a fixed placeholder text.
        String streamUniqueLabel = null;
        if (streamChannelSettings != null) {
            streamUniqueLabel = streamChannelSettings.getUniqueLabel();
        } else if (stream.getChannelSettings() != null) {
            streamUniqueLabel = stream.getChannelSettings().getUniqueLabel();
        } else {
            streamUniqueLabel = " null";
        }
        log.debug("Setup - Activate stream with name = " + stream.getName() + " on ( " + mAppId + "  "  + watchfaceId + " " + elementId + " ) with channel label = " + streamUniqueLabel + " type = " + stream.getStreamType());

        ContentResolver contentResolver = context.getContentResolver();

        // Every descriptive column is rewritten from the Stream. On the update path, an INSTALLED
        // row taken over from another stream therefore ends up fully describing this one.
        ContentValues streamRecordValues = new ContentValues();
        streamRecordValues.put("stream_name", stream.getName());
        streamRecordValues.put("stream_description", stream.getDescription());
        streamRecordValues.put("stream_img", stream.getImg());
        streamRecordValues.put("stream_version", stream.getVersion());
        streamRecordValues.put("stream_type", stream.getStreamType());
        streamRecordValues.put("stream_supported_type", stream.getSupportedType());

        streamRecordValues.put("stream_id", stream.getId());

        streamRecordValues.put("stream_uuid", stream.getUuid());
        streamRecordValues.put("stream_label", stream.getLabelText());
        streamRecordValues.put("stream_cont_version", stream.contentVersion);

        // Possible settings are serialized the same way as in saveStream, so readers decode placed
        // rows and LOCKER rows alike.
        PossibleSettings possibleSettings = stream.getStreamPossibleSettings();
        Gson gsonPossibleSettings = new Gson();
        streamRecordValues.put("stream_possible_settings", gsonPossibleSettings.toJson(possibleSettings).getBytes());

        // This row records a real placement. It is separate from the LOCKER copy, which this
        // method neither reads nor changes.
        streamRecordValues.put("stream_active_app", mAppId);
        streamRecordValues.put("stream_active_face", watchfaceId);
        streamRecordValues.put("stream_active_field", elementId);

        // An offline activation is stored as MARKED_FOR_SUBSCRIBE instead of INSTALLED. Every
        // reader here that filters on INSTALLED, getActiveStream included, skips such a row, so a
        // later activation on the same placement inserts another row instead of updating it.
        if (NetworkUtils.isOnline(context)) {
            streamRecordValues.put("stream_state", Stream.State.INSTALLED.name());
        } else {
            streamRecordValues.put("stream_state", Stream.State.MARKED_FOR_SUBSCRIBE.name());
        }

        // With no explicit settings, the stream's own channel settings supply the label and the
        // settings blob, but only for streams that are not watch sources. A null stream type skips
        // both branches, so neither column is put.
        if (streamChannelSettings == null) {
            log.debug("At activate stream channel settings is null");
            if (stream.getStreamType() != null) {
                if (!(stream.getStreamType().equalsIgnoreCase(Stream.StreamTypes.WATCH_SOURCE.getVal()))) {
                    if (stream.getChannelSettings() != null && stream.getChannelSettings().getUniqueLabel() != null) {
                        streamRecordValues.put("stream_channel_label", stream.getChannelSettings().getUniqueLabel());
                    }
                    if (stream.getChannelSettings() != null) {
                        Gson gsonSettings = new Gson();
                        StreamChannelSettings streamChannelSettings1 = stream.getChannelSettings();
                        streamRecordValues.put("stream_settings", gsonSettings.toJson(streamChannelSettings1).getBytes());
                    }
                }
            }

            // Watch source streams get a channel label built from their placement.
            if (stream.getStreamType() != null && stream.getStreamType().equalsIgnoreCase(Stream.StreamTypes.WATCH_SOURCE.getVal())) {
                // For uuid abc placed on app 3, face 1, element 2, the label becomes abc:3:1:2.
                // Each placement of one watch source stream thus gets its own label, and
                // getPushUpdateRoutes finds exactly the rows built for that placement.
                streamRecordValues.put("stream_channel_label", stream.getUuid() + ":" + mAppId + ":" + watchfaceId + ":" + elementId);
            }
        } else {
            // Explicit settings are stored only when they carry a unique label. Otherwise neither
            // the label nor the settings are put, so an update keeps the row's previous values and
            // an insert takes the column defaults.
            if (streamChannelSettings.getUniqueLabel() != null) {
                streamRecordValues.put("stream_channel_label", streamChannelSettings.getUniqueLabel());

                Gson gsonSettings = new Gson();
                String streamChannelSettingsStr = gsonSettings.toJson(streamChannelSettings);
                log.debug("Setup - stream settings = " + streamChannelSettingsStr);
                streamRecordValues.put("stream_settings", streamChannelSettingsStr.getBytes());
            }
        }

        // stream_dirty, stream_dynamic and auth_invalidated are never put here. An update keeps
        // the occupying row's values for them, and an insert takes the column defaults.
        streamRecordValues.put("needs_auth", stream.getRequireUserAuth());

        // The upsert is keyed on placement, not on uuid: whatever INSTALLED stream occupies (app,
        // face, element) is overwritten with this one. The lookup sees only INSTALLED rows, so if
        // the only row at this placement is in another state, such as MARKED_FOR_SUBSCRIBE, a new
        // row is inserted.
        Stream streamFromDb = getActiveStream(mAppId, watchfaceId, elementId, context);
        if (streamFromDb == null) {
            // A new row is inserted even when a LOCKER copy exists. After the first activation a
            // uuid therefore owns at least two rows: the unplaced LOCKER copy and this placed one.
            contentResolver.insert(VectorContentProvider.CONTENT_URI_STREAM, streamRecordValues);
        } else {
            // This update rewrites only the INSTALLED row found above; a row at this placement that
            // waits for its unsubscription is left for deactivateStream.
            contentResolver.update(VectorContentProvider.CONTENT_URI_STREAM, streamRecordValues,
                    "stream_active_app = " + mAppId
                            + " and stream_active_face = " + watchfaceId
                            + " and stream_active_field = " + elementId
                            + " and stream_state = ?", new String[] { Stream.State.INSTALLED.name() });
        }

        // While setup mode is on, the live stream manager is not refreshed. Outside it, every
        // activation refreshes the app and watchface just written.
        if (!VectorApplication.getAppInstallManager().isInSetupMode()) {
            VectorApplication.getLiveStreamManager().refreshLiveStreamManager(mAppId, watchfaceId);
        }
    }

    /**
     * Deactivate a stream from database
     *
     * @param stream - stream object
     * @param mAppId - the mAppId id
     * @param face - the watchface id
     * @param field - the element id
     * @param context - context
     */
    public static void deactivateStream(Stream stream, int mAppId, int face, int field, Context context) {

        ContentResolver contentResolver = context.getContentResolver();

        // The row goes back to LOCKER with NOT_DEFINED placement, the same shape saveStream
        // writes. getActiveStream and the push route readers then no longer see it.
        ContentValues streamRecordValues = new ContentValues();
        streamRecordValues.put("stream_state", Stream.State.LOCKER.name());
        streamRecordValues.put("stream_active_app", NOT_DEFINED);
        streamRecordValues.put("stream_active_face", NOT_DEFINED);
        streamRecordValues.put("stream_active_field", NOT_DEFINED);

        // Only a row already marked by markStreamForUnsubscribe at exactly this placement changes,
        // so that call must come first. An INSTALLED or MARKED_FOR_SUBSCRIBE row at the placement
        // is left alone. The next saveStream for the uuid overwrites the returned row along with
        // the other LOCKER copies.
        contentResolver.update(VectorContentProvider.CONTENT_URI_STREAM, streamRecordValues,
                "stream_uuid = ?"
                        + " and stream_active_app = " + mAppId
                        + " and stream_active_face = " + face
                        + " and stream_active_field = " + field
                        + " and stream_state='" + Stream.State.MARKED_FOR_UNSUBSCRIBE.name() + "'",
                new String[] { String.valueOf(stream.getUuid()) });
    }

    /**
     * Retrieve all streams which have a given state, from database
     *
     * @param state - the state
     * @param context - context
     * @return - list of streams
     */
    public static List<Stream> getStreamsWithGivenState(Stream.State state, Context context) {

        ContentResolver contentResolver = context.getContentResolver();

        // Selects every row in the given state, placed or not. The placement columns are read for
        // each row so every returned stream knows where it sits.
        Cursor cursor = contentResolver.query(VectorContentProvider.CONTENT_URI_STREAM,
                new String[] { "stream_state",
                        "stream_type",
                        "stream_id", "stream_version",
                        "stream_possible_settings", "stream_img",
                        "stream_description", "stream_name",
                        "stream_uuid", "stream_label",
                        "stream_cont_version",
                        "stream_supported_type",
                        "stream_active_face", "stream_active_app",
                        "stream_settings", "stream_active_field",
                        "auth_invalidated", "needs_auth" },
                "stream_state='" + state.name() + "'", null, null);

        List<Stream> sreamsWithGivenState = new ArrayList<>();

        if (cursor != null && cursor.moveToFirst()) {
            do {
                String streamName = cursor.getString(cursor.getColumnIndex("stream_name"));
                String streamDesc = cursor.getString(cursor.getColumnIndex("stream_description"));
                String streamImg = cursor.getString(cursor.getColumnIndex("stream_img"));
                Integer version = cursor.getInt(cursor.getColumnIndex("stream_version"));
                String streamType = cursor.getString(cursor.getColumnIndex("stream_type"));

                String uuid = cursor.getString(cursor.getColumnIndex("stream_uuid"));
                String label = cursor.getString(cursor.getColumnIndex("stream_label"));
                String contVersion = cursor.getString(cursor.getColumnIndex("stream_cont_version"));

                int id = cursor.getInt(cursor.getColumnIndex("stream_id"));
                String supportedType = cursor.getString(cursor.getColumnIndex("stream_supported_type"));

                byte[] settings = cursor.getBlob(cursor.getColumnIndex("stream_possible_settings"));
                byte[] streamSettingsBlob = cursor.getBlob(cursor.getColumnIndex("stream_settings"));

                cursor.getString(cursor.getColumnIndex("stream_state"));

                // Placement values are copied exactly as stored. For a LOCKER row all three are
                // NOT_DEFINED, and the StreamPlacementModel carries -2 in each field.
                Integer m_app = cursor.getInt(cursor.getColumnIndex("stream_active_app"));
                Integer face = cursor.getInt(cursor.getColumnIndex("stream_active_face"));
                Integer field = cursor.getInt(cursor.getColumnIndex("stream_active_field"));

                boolean invalidate;
                boolean requireAuth;

                requireAuth = cursor.getInt(cursor.getColumnIndex("needs_auth")) > 0;
                invalidate = cursor.getInt(cursor.getColumnIndex("auth_invalidated")) > 0;

                log.debug("Stream with state " + state.name() + " name = " + streamName + " active in mAppId = " + m_app + " on faceId = " + face + " on elementId = " + field);

                StreamPlacementModel streamPlacement = new StreamPlacementModel();
                streamPlacement.setElementId(field);
                streamPlacement.setWatchFaceId(face);
                streamPlacement.setAppId(m_app);
                // The app uuid is fetched once per row with no caching, so each returned stream
                // costs one extra lookup. For an unplaced row the lookup receives NOT_DEFINED as
                // the app id.
                String appUuid = CloudAppsDatabaseHandler.getAppUuid(m_app, context);

                streamPlacement.setAppUuid(appUuid);

                Stream uniqueStream = new Stream();
                uniqueStream.setName(streamName);
                uniqueStream.setVersion(version);
                uniqueStream.setDescription(streamDesc);
                uniqueStream.setImg(streamImg);
                uniqueStream.setStreamType(streamType);

                uniqueStream.setUuid(uuid);
                uniqueStream.setLabelText(label);
                uniqueStream.setContentVersion(contVersion);

                uniqueStream.setId(id);
                uniqueStream.setSupportedType(supportedType);
                uniqueStream.setStreamPlacement(streamPlacement);

                uniqueStream.setRequireUserAuth(requireAuth);

                uniqueStream.setAuthInvalidated(invalidate);

                Gson gson = new Gson();
                String jsonInString = new String(settings);
                PossibleSettings possibleSettings = gson.fromJson(jsonInString, PossibleSettings.class);
                uniqueStream.setStreamSettings(possibleSettings);

                // Channel settings are decoded only when the blob column is not NULL. Otherwise
                // setChannelSettings is never called for this stream.
                if (streamSettingsBlob != null) {
                    String channelSettingsString = new String(streamSettingsBlob);
                    StreamChannelSettings streamChannelSettings = gson.fromJson(channelSettingsString, StreamChannelSettings.class);

                    uniqueStream.setChannelSettings(streamChannelSettings);
                }

                // markStreamForRemoval sets MARKED_FOR_DELETE on every row of a uuid, so only the
                // first row per uuid is kept for that state. Every other state returns one entry
                // per row, one per placement. Example: a stream placed twice and then marked for
                // delete gives three rows but a single entry.
                if (state == Stream.State.MARKED_FOR_DELETE) {
                    boolean isAdded = false;
                    for (int index = 0; index < sreamsWithGivenState.size(); index++) {
                        if (uniqueStream.getUuid().equals(sreamsWithGivenState.get(index).getUuid())) {
                            isAdded = true;
                            break;
                        }
                    }
                    if (!isAdded) {
                        sreamsWithGivenState.add(uniqueStream);
                    }
                } else {
                    sreamsWithGivenState.add(uniqueStream);
                }

            } while (cursor.moveToNext());
        }

        if (cursor != null) {
            cursor.close();
        }

        return sreamsWithGivenState;
    }

    /**
     * Used to retrieve all the active streams based on a stream UUID
     *
     * @param streamUuid - the stream uuid
     * @param context - context
     * @return - the list of streams with given UUID
     */
    public static List<Stream> getActiveStreams(String streamUuid, Context context) {
        ContentResolver contentResolver = context.getContentResolver();
        // Only INSTALLED rows with the uuid are returned, one Stream per placement, without
        // deduplication. MARKED_FOR_SUBSCRIBE rows of the same uuid are left out.
        Cursor cursor = contentResolver.query(VectorContentProvider.CONTENT_URI_STREAM, new String[] {
                        "stream_state", "stream_type",
                        "stream_id", "stream_possible_settings",
                        "stream_img", "stream_description",
                        "stream_name", "stream_uuid",
                        "stream_label", "stream_cont_version",
                        "stream_possible_settings",
                        "stream_supported_type",
                        "stream_active_face", "stream_active_app",
                        "stream_active_field", "stream_settings",
                        "auth_invalidated",
                        "needs_auth"},

                "stream_state='" + Stream.State.INSTALLED.name() + "'"
                        + " and stream_uuid=?",
                new String[] { String.valueOf(streamUuid) }, null);

        List<Stream> activeStreams = new ArrayList<>();

        if (cursor != null && cursor.moveToFirst()) {
            do {
                String streamName = cursor.getString(cursor.getColumnIndex("stream_name"));
                String streamDesc = cursor.getString(cursor.getColumnIndex("stream_description"));
                String streamImg = cursor.getString(cursor.getColumnIndex("stream_img"));
                String streamType = cursor.getString(cursor.getColumnIndex("stream_type"));

                String uuid = cursor.getString(cursor.getColumnIndex("stream_uuid"));
                String label = cursor.getString(cursor.getColumnIndex("stream_label"));
                String contVersion = cursor.getString(cursor.getColumnIndex("stream_cont_version"));

                int id = cursor.getInt(cursor.getColumnIndex("stream_id"));
                String supportedType = cursor.getString(cursor.getColumnIndex("stream_supported_type"));

                byte[] settings = cursor.getBlob(cursor.getColumnIndex("stream_possible_settings"));
                byte[] channelSettings = cursor.getBlob(cursor.getColumnIndex("stream_settings"));

                boolean invalidate;
                boolean requireAuth;

                requireAuth = cursor.getInt(cursor.getColumnIndex("needs_auth")) > 0;
                invalidate = cursor.getInt(cursor.getColumnIndex("auth_invalidated")) > 0;

                // stream_version is not selected, and the placement columns, though selected, are
                // never copied onto the Stream. Callers get the settings but neither the version
                // nor the placement.
                Stream uniqueStream = new Stream();
                uniqueStream.setName(streamName);
                uniqueStream.setDescription(streamDesc);
                uniqueStream.setImg(streamImg);
                uniqueStream.setStreamType(streamType);

                uniqueStream.setUuid(uuid);
                uniqueStream.setLabelText(label);
                uniqueStream.setContentVersion(contVersion);

                uniqueStream.setId(id);
                uniqueStream.setSupportedType(supportedType);

                uniqueStream.setRequireUserAuth(requireAuth);
                uniqueStream.setAuthInvalidated(invalidate);

                Gson gson = new Gson();
                String jsonInString = new String(settings);
                PossibleSettings possibleSettings = gson.fromJson(jsonInString, PossibleSettings.class);
                uniqueStream.setStreamSettings(possibleSettings);

                Gson gsonSettings = new Gson();
                // A NULL settings blob leaves the channel settings unset on the returned stream.
                if (channelSettings != null) {
                    String channelSettingsString = new String(channelSettings);
                    StreamChannelSettings streamChannelSettings = gsonSettings.fromJson(channelSettingsString, StreamChannelSettings.class);
                    uniqueStream.setChannelSettings(streamChannelSettings);
                }

                activeStreams.add(uniqueStream);
            } while (cursor.moveToNext());
        }

        if (cursor != null) {
            cursor.close();
        }

        return activeStreams;
    }

    /**
     * Return the installed streams of a given type whose seconds to live
     * have passed since their last update.
     *
     * @param context - context
     * @param type - the stream type
     * @return - the list of <code>StreamLogItem</code> objects
     */
    public static List<StreamLogItem> getExpiredStreamsByType(Context context, String type) {
        log.debug("Get expired streams");
        ContentResolver contentResolver = context.getContentResolver();
        // Only INSTALLED rows of the given type are checked. The seconds to live and timestamp
        // values are those stored by setUpdateData, the only writer of those columns in this
        // class.
        Cursor cursor = contentResolver.query(VectorContentProvider.CONTENT_URI_STREAM, new String[] {
                        "stream_state", "stream_type",
                        "stream_channel_label",
                        "stream_seconds_to_live", "stream_timestamp",
                        "stream_uuid"},

                "stream_state='" + Stream.State.INSTALLED.name() + "'"
                        + " and stream_type=?",
                new String[] { String.valueOf(type) }, null);

        List<StreamLogItem> expiredStreamList = new ArrayList<>();

        if (cursor != null && cursor.moveToFirst()) {
            do {
                int sToLive = cursor.getInt(cursor.getColumnIndex("stream_seconds_to_live"));

                long streamTimestamp = cursor.getLong(cursor.getColumnIndex("stream_timestamp"));
                // now is in the same epoch milliseconds as the System.currentTimeMillis() value
                // that setUpdateData stores, so the two compare directly.
                long now = Calendar.getInstance().getTimeInMillis();

                // -1 means the value never expires
                if (sToLive != -1 && now > streamTimestamp + sToLive * 1000L) {
                    String uuid = cursor.getString(cursor.getColumnIndex("stream_uuid"));
                    String channelLabel = cursor.getString(cursor.getColumnIndex("stream_channel_label"));
                    // The log item gets the timestamp in whole seconds. Integer division
                    // truncates, so 1,000,999 ms becomes 1000.
                    StreamLogItem streamLogItem = new StreamLogItem(channelLabel, uuid, streamTimestamp / 1000);
                    expiredStreamList.add(streamLogItem);
                }

            } while (cursor.moveToNext());
        }

        if (cursor != null) {
            cursor.close();
        }

        return expiredStreamList;
    }

    /**
     * Return a list of <code>Stream</code> objects active on the given app
     * and watchface which have a live stream setting.
     *
     * @param context            - context
     * @param appId - app id
     * @param watchfaceId        - watchface id
     * @return - the list of <code>Stream</code> objects
     */
    public static List<Stream> getActiveLiveStreamsForAppAndWatchface(Context context, int appId, int watchfaceId) {

        ContentResolver contentResolver = context.getContentResolver();
        // Matches INSTALLED rows for the app and face across all elements. The element column is
        // selected but never used to narrow the result.
        Cursor cursor = contentResolver.query(VectorContentProvider.CONTENT_URI_STREAM, new String[] {
                        "stream_state", "stream_type",
                        "stream_id", "stream_possible_settings",
                        "stream_img", "stream_description",
                        "stream_name", "stream_uuid",
                        "stream_label", "stream_cont_version",
                        "stream_possible_settings",
                        "stream_supported_type",
                        "stream_active_face", "stream_active_app",
                        "stream_active_field", "stream_settings",
                        "auth_invalidated",
                        "needs_auth"},

                "stream_state='" + Stream.State.INSTALLED.name() + "'"
                        + " and stream_active_app=" + appId
                        + " and stream_active_face=" + watchfaceId,
                null, null);

        List<Stream> activeLiveStreams = new ArrayList<>();

        if (cursor != null && cursor.moveToFirst()) {
            do {
                String streamName = cursor.getString(cursor.getColumnIndex("stream_name"));
                String streamDesc = cursor.getString(cursor.getColumnIndex("stream_description"));
                String streamImg = cursor.getString(cursor.getColumnIndex("stream_img"));
                String streamType = cursor.getString(cursor.getColumnIndex("stream_type"));

                String uuid = cursor.getString(cursor.getColumnIndex("stream_uuid"));
                String label = cursor.getString(cursor.getColumnIndex("stream_label"));
                String contVersion = cursor.getString(cursor.getColumnIndex("stream_cont_version"));

                int id = cursor.getInt(cursor.getColumnIndex("stream_id"));
                String supportedType = cursor.getString(cursor.getColumnIndex("stream_supported_type"));

                byte[] settings = cursor.getBlob(cursor.getColumnIndex("stream_possible_settings"));
                byte[] channelSettings = cursor.getBlob(cursor.getColumnIndex("stream_settings"));

                boolean invalidate;
                boolean requireAuth;

                requireAuth = cursor.getInt(cursor.getColumnIndex("needs_auth")) > 0;
                invalidate = cursor.getInt(cursor.getColumnIndex("auth_invalidated")) > 0;

                Stream stream = new Stream();
                stream.setName(streamName);
                stream.setDescription(streamDesc);
                stream.setImg(streamImg);
                stream.setStreamType(streamType);

                stream.setUuid(uuid);
                stream.setLabelText(label);
                stream.setContentVersion(contVersion);

                stream.setId(id);
                stream.setSupportedType(supportedType);

                stream.setRequireUserAuth(requireAuth);
                stream.setAuthInvalidated(invalidate);

                Gson gson = new Gson();
                String jsonInString = new String(settings);
                PossibleSettings possibleSettings = gson.fromJson(jsonInString, PossibleSettings.class);
                stream.setStreamSettings(possibleSettings);

                Gson gsonSettings = new Gson();
                if (channelSettings != null) {
                    String channelSettingsString = new String(channelSettings);
                    StreamChannelSettings streamChannelSettings = gsonSettings.fromJson(channelSettingsString, StreamChannelSettings.class);
                    stream.setChannelSettings(streamChannelSettings);
                }

                // Keep only the streams which have a live stream setting
                if (stream.getChannelSettings() != null && stream.getChannelSettings().getUserSettings() != null) {
                    // The loop stops at the first LIVE_STREAM setting, so a stream is added at
                    // most once however many such settings it holds. A setting with a null type is
                    // skipped.
                    for ( Setting setting : stream.getChannelSettings().getUserSettings().values()) {
                        if (setting.type != null && setting.type.equals(Stream.SettingsDefaultTypes.LIVE_STREAM.getVal())) {
                            activeLiveStreams.add(stream);
                            break;
                        }
                    }
                }
            } while (cursor.moveToNext());
        }

        if (cursor != null) {
            cursor.close();
        }

        return activeLiveStreams;
    }

    /**
     * Returns the active <code>Stream</code> ( it can be plugin or app ) for a
     * given mAppId, watchfaceId and elementId.
     *
     * @param mAppId - the app's unique id from db
     * @param watchfaceId - the watchface's unique id from db
     * @param elementId - the element's unique order id
     * @param context - context
     * @return - the active <code>Stream</code> object, if any, null otherwise.
     */
    public static Stream getActiveStream(int mAppId, int watchfaceId, int elementId, Context context) {

        log.debug(" Looking for active stream on ( " + mAppId + "  "  + watchfaceId + " " + elementId);

        ContentResolver contentResolver = context.getContentResolver();
        // Placement ids go into the selection as numbers, and only INSTALLED rows count. A
        // MARKED_FOR_SUBSCRIBE or MARKED_FOR_UNSUBSCRIBE row at this placement is therefore
        // invisible to activateStream's upsert check.
        Cursor cursor = contentResolver.query(VectorContentProvider.CONTENT_URI_STREAM, new String[] {
                        "stream_state", "stream_type",
                        "stream_id", "stream_version",
                        "stream_possible_settings", "stream_img",
                        "stream_description", "stream_name",
                        "stream_uuid", "stream_label",
                        "stream_cont_version",
                        "stream_possible_settings",
                        "stream_supported_type",
                        "stream_active_face", "stream_active_app",
                        "stream_active_field", "stream_settings",
                        "auth_invalidated",
                        "needs_auth" },

                "stream_state='" + Stream.State.INSTALLED.name() + "'"
                        + " and stream_active_app=" + mAppId
                        + " and stream_active_face=" + watchfaceId
                        + " and stream_active_field=" + elementId, null, null);

        // All matches are collected first, so the count can be checked before one is chosen.
        List<Stream> activeStreams = new ArrayList<>();

        if (cursor != null && cursor.moveToFirst()) {
            do {
                String streamName = cursor.getString(cursor.getColumnIndex("stream_name"));
                String streamDesc = cursor.getString(cursor.getColumnIndex("stream_description"));
                String streamImg = cursor.getString(cursor.getColumnIndex("stream_img"));
                Integer version = cursor.getInt(cursor.getColumnIndex("stream_version"));
                String streamType = cursor.getString(cursor.getColumnIndex("stream_type"));

                String uuid = cursor.getString(cursor.getColumnIndex("stream_uuid"));
                String label = cursor.getString(cursor.getColumnIndex("stream_label"));
                String contVersion = cursor.getString(cursor.getColumnIndex("stream_cont_version"));

                int id = cursor.getInt(cursor.getColumnIndex("stream_id"));
                String supportedType = cursor.getString(cursor.getColumnIndex("stream_supported_type"));

                byte[] settings = cursor.getBlob(cursor.getColumnIndex("stream_possible_settings"));
                byte[] channelSettings = cursor.getBlob(cursor.getColumnIndex("stream_settings"));

                boolean invalidate;
                boolean requireAuth;

                requireAuth = cursor.getInt(cursor.getColumnIndex("needs_auth")) > 0;
                invalidate = cursor.getInt(cursor.getColumnIndex("auth_invalidated")) > 0;

                Stream uniqueStream = new Stream();
                uniqueStream.setName(streamName);
                uniqueStream.setDescription(streamDesc);
                uniqueStream.setImg(streamImg);
                uniqueStream.setStreamType(streamType);

                uniqueStream.setUuid(uuid);
                uniqueStream.setLabelText(label);
                uniqueStream.setContentVersion(contVersion);

                uniqueStream.setId(id);
                uniqueStream.setSupportedType(supportedType);
                uniqueStream.setVersion(version);

                uniqueStream.setRequireUserAuth(requireAuth);
                uniqueStream.setAuthInvalidated(invalidate);

                Gson gson = new Gson();
                String jsonInString = new String(settings);
                PossibleSettings possibleSettings = gson.fromJson(jsonInString, PossibleSettings.class);
                uniqueStream.setStreamSettings(possibleSettings);

                if (channelSettings != null) {
                    String channelSettingsString = new String(channelSettings);

                    StreamChannelSettings streamChannelSettings = gson.fromJson(channelSettingsString, StreamChannelSettings.class);
                    uniqueStream.setChannelSettings(streamChannelSettings);
                }

                activeStreams.add(uniqueStream);
            } while (cursor.moveToNext());
        }

        if (cursor != null) {
            cursor.close();
        }

        Stream movedStream = null;

        // Zero matches and more than one match both give null, and more than one is also logged as
        // an error. Only a placement with exactly one INSTALLED row returns a stream.
        if (activeStreams.size() == 0) {
            movedStream = null;
        } else if (activeStreams.size() > 1) {
            String message = "There should be just one installed stream on a given face from one given app at a given element at the same time.";
            log.error(message);
        } else {
            if (activeStreams != null && activeStreams.size() > 0) {
                movedStream = activeStreams.get(0);
            } else {
                movedStream = null;
            }
        }

        return movedStream;
    }

    /**
     * Returns the total number of streams active in the current setup
     * which have a given channel label.
     *
     * @param mUniqueChannelLabel - the unique channel label
     * @param context - the context
     * @return - total number of streams
     */
    public static int getStreamChannelActiveCount(String mUniqueChannelLabel, Context context) {

        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = contentResolver.query(VectorContentProvider.CONTENT_URI_STREAM, new String[] {
                        "stream_state", "stream_channel_label"},

                "stream_state='" + Stream.State.INSTALLED.name() + "'"
                        + " and stream_channel_label=?",
                new String[] { String.valueOf(mUniqueChannelLabel) }, null);

        int count = 0;

        // The result is the number of INSTALLED rows sharing the label, one per placement, taken
        // from the cursor count without reading rows. A null cursor gives 0.
        if (cursor != null) {
            count = cursor.getCount();
            cursor.close();
        }

        return count;
    }

    /**
     * Returns the unique channel label of a stream given as a parameter,
     * specific to the given mAppId, face and element, from local database.
     *
     * @param stream - stream object
     * @param mAppId - application id
     * @param face - the face id
     * @param elementId - the element id
     * @param context - context
     * @return - the unique channel label
     */
    public static String getActiveStreamChannelLabel(Stream stream, int mAppId, int face, int elementId, Context context) {
        ContentResolver contentResolver = context.getContentResolver();
        // Narrows to the INSTALLED row of this uuid at exactly this placement, the same row
        // activateStream updates when it finds one there.
        Cursor cursor = contentResolver.query(VectorContentProvider.CONTENT_URI_STREAM, new String[] {
                        "stream_state", "stream_channel_label"},

                "stream_state='" + Stream.State.INSTALLED.name() + "'"
                        + " and stream_uuid=?"
                        + " and stream_active_app=" + mAppId
                        + " and stream_active_face=" + face
                        + " and stream_active_field=" + elementId,
                new String[] { String.valueOf(stream.getUuid()) }, null);

        String uniqueChannelLabel = null;
        // Null is returned when no row matches. With several matches, the first in provider order
        // wins.
        if (cursor != null && cursor.moveToFirst()) {
            uniqueChannelLabel = cursor.getString(cursor.getColumnIndex("stream_channel_label"));
        }

        if (cursor != null) {
            cursor.close();
        }
        return uniqueChannelLabel;
    }

    /**
     * Builds one PushUpdateRoute for each INSTALLED row carrying the channel label, so a single
     * channel value reaches every placement that shows it. Each route gets the element type
     * resolved from the app's watchface content, and the result is empty when nothing matches.
     */
    public static List<PushUpdateRoute> getPushUpdateRoutes(String channelLabel, Context context) {

        ContentResolver contentResolver = context.getContentResolver();

        Cursor cursor = contentResolver.query(VectorContentProvider.CONTENT_URI_STREAM, new String[] {
                        "stream_state", "stream_channel_label",
                        "stream_active_face", "stream_active_field",
                        "stream_active_app"},

                "stream_state='" + Stream.State.INSTALLED.name() + "'"
                        + " and stream_channel_label=?",
                new String[] { String.valueOf(channelLabel) }, null);

        List<PushUpdateRoute> datas = new ArrayList<>();

        if (cursor != null && cursor.moveToFirst()) {
            do {
                Integer m_app = cursor.getInt(cursor.getColumnIndex("stream_active_app"));
                Integer face = cursor.getInt(cursor.getColumnIndex("stream_active_face"));
                Integer field = cursor.getInt(cursor.getColumnIndex("stream_active_field"));

                // The Integer values unbox for a numeric comparison with the int constant. A
                // single NOT_DEFINED part is enough to drop the row.
                if (m_app != NOT_DEFINED && field != NOT_DEFINED && face != NOT_DEFINED) {
                    PushUpdateRoute pushUpdateRoute = new PushUpdateRoute();

                    pushUpdateRoute.setAppId(m_app);
                    pushUpdateRoute.setFieldId(field);
                    pushUpdateRoute.setWatchfaceId(face);
                    pushUpdateRoute.setElementType(getStreamElementType(context, m_app, face, field));
                    // The route carries the label the query matched on; the selection guarantees
                    // it equals the row's own value.
                    pushUpdateRoute.setChannelUniqueLabel(channelLabel);
                    datas.add(pushUpdateRoute);
                }

            } while (cursor.moveToNext());
        }

        if (cursor != null) {
            cursor.close();
        }

        return datas;
    }

    /**
     * Builds routes the same way as getPushUpdateRoutes, but keyed on the stream uuid instead of a
     * channel label. Each route therefore takes the label from its own row, since placements of
     * one stream can differ, as activateStream gives every watch source placement its own label.
     */
    public static List<PushUpdateRoute> getPushUpdateRoutesAssociatedToStream(String streamUuid, Context context) {
        ContentResolver contentResolver = context.getContentResolver();

        Cursor cursor = contentResolver.query(VectorContentProvider.CONTENT_URI_STREAM, new String[] {
                        "stream_state", "stream_channel_label",
                        "stream_active_face", "stream_active_field",
                        "stream_active_app"},

                "stream_state='" + Stream.State.INSTALLED.name() + "'"
                        + " and stream_uuid=?",
                new String[] { String.valueOf(streamUuid) }, null);


        List<PushUpdateRoute> datas = new ArrayList<>();

        if (cursor != null && cursor.moveToFirst()) {
            do {
                Integer m_app = cursor.getInt(cursor.getColumnIndex("stream_active_app"));
                Integer face = cursor.getInt(cursor.getColumnIndex("stream_active_face"));
                Integer field = cursor.getInt(cursor.getColumnIndex("stream_active_field"));

                String channelLabel = cursor.getString(cursor.getColumnIndex("stream_channel_label"));

                if (m_app != NOT_DEFINED && field != NOT_DEFINED && face != NOT_DEFINED) {
                    PushUpdateRoute pushUpdateRoute = new PushUpdateRoute();

                    pushUpdateRoute.setAppId(m_app);
                    pushUpdateRoute.setFieldId(field);
                    pushUpdateRoute.setWatchfaceId(face);

                    pushUpdateRoute.setChannelUniqueLabel(channelLabel);
                    pushUpdateRoute.setElementType(getStreamElementType(context, m_app, face, field));
                    datas.add(pushUpdateRoute);
                }

            } while (cursor.moveToNext());
        }

        if (cursor != null) {
            cursor.close();
        }

        return datas;
    }

    /**
     * Treats watchfaceId as a position in the app's watchface list and elementId as a position in
     * that face's element list, then returns the element's type. Missing app details, content or
     * watchface list, or an index at or beyond a list's size, returns the initial value. Example:
     * with two watchfaces, id 2 fails the size test and no element is read.
     */
    private static String getStreamElementType(Context context, int appId, int watchfaceId, int elementId) {
        String elementType = "";

        DownloadedAppDetails appDetails = CloudAppsManager.getFullAppDetails(appId, context);

        if (appDetails != null && appDetails.content != null && appDetails.content.watchfaces != null
                && appDetails.content.watchfaces.size() > watchfaceId && appDetails.content.watchfaces.get(watchfaceId).getElements().size() > elementId) {
            if (appDetails.content.watchfaces.get(watchfaceId) != null
                    && appDetails.content.watchfaces.get(watchfaceId).getElements() != null
                    && appDetails.content.watchfaces.get(watchfaceId).getElements() != null
                    && appDetails.content.watchfaces.get(watchfaceId).getElements().get(elementId) != null) {
                Element element = (Element) appDetails.content.watchfaces.get(watchfaceId).getElements().get(elementId);
                elementType = element.getType();
            }
        }
        return elementType;
    }

    /**
     * Check if the given stream exists in the given list of streams.
     *
     * @param stream - stream object
     * @param availableUniqueStreamsList - list of streams
     * @return - true if the stream exists in the list, false otherwise
     */
    private static boolean isStreamInList(Stream stream, List<Stream> availableUniqueStreamsList) {
        boolean isStreamInList = false;
        for (Stream streamFromList : availableUniqueStreamsList) {
            // Streams are compared by uuid only. When either uuid is null they never match, so
            // streams without a uuid are never treated as duplicates.
            if (streamFromList.getUuid() != null && stream.getUuid() != null && streamFromList.getUuid().equals(stream.getUuid())) {
                isStreamInList = true;
                break;
            }
        }

        return isStreamInList;
    }

    /**
     * Check if a stream is already in the locker of the database
     *
     * @param streamUuid - the stream uuid
     * @param context - context
     * @return - true if a matching LOCKER row exists, false otherwise
     */
    private static boolean isStreamInDatabase(String streamUuid, Context context) {

        ContentResolver contentResolver = context.getContentResolver();

        // Only LOCKER rows count. A uuid that exists only as placed rows is reported absent, and
        // saveStream then inserts a fresh LOCKER row beside them.
        Cursor cursor = contentResolver.query(VectorContentProvider.CONTENT_URI_STREAM, new String[] {"stream_uuid"},
                "stream_uuid=? and stream_state=?",
                new String[] { String.valueOf(streamUuid), Stream.State.LOCKER.name() }, null);

        boolean exists = false;

        // The cursor is closed on both the found and the empty path, and a null cursor counts as
        // absent.
        if (cursor != null && cursor.moveToFirst()) {
            exists = true;
            cursor.close();
        } else if (cursor != null) {
            cursor.close();
        }

        return exists;
    }

    /**
     * Stores a new value for a channel on every INSTALLED row carrying its label, and returns how
     * many rows changed. Each row is marked dirty so getUpdatedValues picks it up, and it gets
     * seconds to live plus a timestamp that getExpiredStreamsByType uses to judge expiry. Rows in
     * LOCKER or any MARKED state are not touched, so a placement still waiting for subscription
     * receives no value.
     */
    public static int setUpdateData(String channelLabel, String updateData, int sToLive, Context context) {

        ContentResolver contentResolver = context.getContentResolver();

        ContentValues contentValues = new ContentValues();
        contentValues.put("stream_update_value", updateData);
        contentValues.put("stream_dirty", 1);
        contentValues.put("stream_seconds_to_live", sToLive);

        // The timestamp is in milliseconds, not seconds; getExpiredStreamsByType multiplies
        // seconds to live by 1000 before comparing with it.
        contentValues.put("stream_timestamp", System.currentTimeMillis());

        int number = contentResolver.update(VectorContentProvider.CONTENT_URI_STREAM, contentValues,
                "stream_channel_label = ?" +
                        " and stream_state = '" + Stream.State.INSTALLED.name() + "'", new String[] { String.valueOf(channelLabel) });

        log.debug("Update channel data: " + channelLabel + " | " + updateData + " | rows changing = " + number);

        // Zero means no INSTALLED row carries the label, so the value was stored nowhere.
        return number;
    }


    /**
     * Retrieve all the values which are dirty ( have something else to show on
     * watch ) from database.
     * @param context - context
     * @return - the updated values
     */
    public static List<PushUpdateRoute> getUpdatedValues(Context context) {

        ContentResolver contentResolver = context.getContentResolver();

        // Reads only rows that are both INSTALLED and dirty, that is, rows given a value by
        // setUpdateData since their dirty flag was last reset to 0.
        Cursor cursor = contentResolver.query(VectorContentProvider.CONTENT_URI_STREAM, new String[] {
                        "stream_state", "stream_dirty",
                        "stream_active_face", "stream_active_field",
                        "stream_active_app", "stream_update_value",
                        "stream_type", "stream_channel_label",
                        "stream_seconds_to_live"},

                "stream_state='" + Stream.State.INSTALLED.name() + "'"
                        + " and stream_dirty=1",
                null, null);

        List<PushUpdateRoute> datas = new ArrayList<>();

        if (cursor != null && cursor.moveToFirst()) {
            do {
                Integer m_app = cursor.getInt(cursor.getColumnIndex("stream_active_app"));
                Integer face = cursor.getInt(cursor.getColumnIndex("stream_active_face"));
                Integer field = cursor.getInt(cursor.getColumnIndex("stream_active_field"));
                String updateData = cursor.getString(cursor.getColumnIndex("stream_update_value"));
                String streamType = cursor.getString(cursor.getColumnIndex("stream_type"));

                String channelLabel = cursor.getString(cursor.getColumnIndex("stream_channel_label"));

                int secondsToLive = cursor.getInt(cursor.getColumnIndex("stream_seconds_to_live"));

                log.debug("Updated values = " + m_app + " | " + face + " | " + field + " | " + updateData);

                if (m_app != NOT_DEFINED && field != NOT_DEFINED && face != NOT_DEFINED) {
                    // StreamsManager.markAsUnmodified is called for each placement that yields a
                    // route, before the route is built. Rows with a NOT_DEFINED part reach neither
                    // step.
                    StreamsManager.markAsUnmodified(m_app, face, field, context);

                    PushUpdateRoute pushUpdateRoute = new PushUpdateRoute();

                    pushUpdateRoute.setAppId(m_app);
                    pushUpdateRoute.setFieldId(field);
                    pushUpdateRoute.setWatchfaceId(face);
                    pushUpdateRoute.setUpdateData(updateData);
                    pushUpdateRoute.setStreamType(streamType);
                    pushUpdateRoute.setChannelUniqueLabel(channelLabel);
                    // The route also carries seconds to live and the channel label;
                    // getLastUpdatedValues sets neither.
                    pushUpdateRoute.setSecondsToLive(secondsToLive);
                    pushUpdateRoute.setElementType(getStreamElementType(context, m_app, face, field));
                    datas.add(pushUpdateRoute);
                }

            } while (cursor.moveToNext());
        }

        if (cursor != null) {
            cursor.close();
        }

        return datas;
    }

    /**
     * Retrieve the last updated values for app and standalone streams.
     *
     * @param context - context
     * @return - the list of <code>PushUpdateRoute</code> elements
     */
    public static List<PushUpdateRoute> getLastUpdatedValues(Context context) {

        ContentResolver contentResolver = context.getContentResolver();

        // Ignores the dirty flag. Every INSTALLED row of type APP_PRIVATE, STANDALONE or
        // APP_PUBLIC comes back with its last stored value, including values already sent.
        Cursor cursor = contentResolver.query(VectorContentProvider.CONTENT_URI_STREAM, new String[] {
                        "stream_state", "stream_dirty",
                        "stream_active_face", "stream_active_field",
                        "stream_active_app", "stream_update_value",
                        "stream_type" },

                "stream_state='" + Stream.State.INSTALLED.name() + "'"
                        + " and (stream_type='" + Stream.StreamTypes.APP_PRIVATE.getVal() + "'"
                        + " or stream_type='" + Stream.StreamTypes.STANDALONE.getVal() + "'"
                        + " or stream_type='" + Stream.StreamTypes.APP_PUBLIC.getVal() + "')",
                null, null);

        List<PushUpdateRoute> datas = new ArrayList<>();

        if (cursor != null && cursor.moveToFirst()) {
            do {
                Integer m_app = cursor.getInt(cursor.getColumnIndex("stream_active_app"));
                Integer face = cursor.getInt(cursor.getColumnIndex("stream_active_face"));
                Integer field = cursor.getInt(cursor.getColumnIndex("stream_active_field"));
                String updateData = cursor.getString(cursor.getColumnIndex("stream_update_value"));
                String streamType = cursor.getString(cursor.getColumnIndex("stream_type"));

                log.debug("Updated values = " + m_app + " | " + face + " | " + field + " | " + updateData);

                if (m_app != NOT_DEFINED && field != NOT_DEFINED && face != NOT_DEFINED) {
                    // As in getUpdatedValues, StreamsManager.markAsUnmodified runs for each
                    // placement that yields a route, even though this selection never required the
                    // row to be dirty.
                    StreamsManager.markAsUnmodified(m_app, face, field, context);

                    PushUpdateRoute pushUpdateRoute = new PushUpdateRoute();

                    pushUpdateRoute.setAppId(m_app);
                    pushUpdateRoute.setFieldId(field);
                    pushUpdateRoute.setWatchfaceId(face);
                    pushUpdateRoute.setUpdateData(updateData);
                    pushUpdateRoute.setStreamType(streamType);
                    pushUpdateRoute.setElementType(getStreamElementType(context, m_app, face, field));
                    datas.add(pushUpdateRoute);
                }

            } while (cursor.moveToNext());
        }

        if (cursor != null) {
            cursor.close();
        }

        return datas;
    }

    /**
     * Clear the <code>dirty</code> flag of the streams associated with a
     * given placement ( a given app, given watchface and given element).
     *
     * @param m_app    - the app's id
     * @param face    - the watchface's id
     * @param field - the element's id
     * @param context - the context
     */
    public static void cleanDirtyFieldForPlacement(int m_app, int face, int field, Context context) {
        ContentResolver contentResolver = context.getContentResolver();
        ContentValues streamRecordValues = new ContentValues();
        streamRecordValues.put("stream_dirty", 0);

        // The selection filters on neither state nor uuid, so every row at the placement is
        // cleared whatever its state. Called with NOT_DEFINED in all three ids, it clears the flag
        // on every unplaced row, such as all LOCKER copies.
        contentResolver.update(VectorContentProvider.CONTENT_URI_STREAM, streamRecordValues,
                "stream_active_app = " + m_app
                        + " and stream_active_face = " + face
                        + " and stream_active_field = " + field, null);

        log.debug("Marked as unmodified for app = " + m_app + " face = " + face + " element = " + field);
    }

    /**
     * Moves every row of the uuid to MARKED_FOR_DELETE, the LOCKER copy and each placed copy
     * alike, which is why getStreamsWithGivenState deduplicates that state by uuid. The rows stay
     * in the table; hardDeleteStream is the method here that removes them.
     * getUniqueAvailableStreams still lists a stream while it is only marked.
     */
    public static void markStreamForRemoval(String uuid, Context context) {
        ContentResolver contentResolver = context.getContentResolver();
        ContentValues streamRecordValues = new ContentValues();
        streamRecordValues.put("stream_state", Stream.State.MARKED_FOR_DELETE.name());
        contentResolver.update(VectorContentProvider.CONTENT_URI_STREAM, streamRecordValues,
                "stream_uuid = ?", new String[] { String.valueOf(uuid) });
    }

    /**
     * Marks the row of one stream at one placement as MARKED_FOR_UNSUBSCRIBE, whatever its current
     * state, so it drops out of every INSTALLED reader here, getActiveStream included.
     * deactivateStream matches only this state, so it can return the row to LOCKER only after this
     * call.
     */
    public static void markStreamForUnsubscribe(String streamUuId, Integer appId, Integer face, Integer element, Context context) {

        log.debug("Debug - Unsubscribing from stream from mAppId " + appId + " faceId = " + face + " " + element);

        ContentResolver contentResolver = context.getContentResolver();

        ContentValues streamRecordValues = new ContentValues();
        streamRecordValues.put("stream_state", Stream.State.MARKED_FOR_UNSUBSCRIBE.name());

        // The boxed ids go into the selection as text. A null id becomes the word null, and an SQL
        // comparison with NULL matches no row, so nothing changes.
        int number = contentResolver.update(VectorContentProvider.CONTENT_URI_STREAM, streamRecordValues,
                "stream_uuid = ?" +
                        " and stream_active_face = " + face +
                        " and stream_active_app = " + appId +
                        " and stream_active_field = " + element, new String[] { String.valueOf(streamUuId) });

        // The changed row count is only logged. Zero means no row of the uuid sits at that
        // placement.
        log.debug("Debug - Marked for unsubscribe rows changed = " + number);
    }
}
