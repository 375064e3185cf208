/*
 * Stores downloaded apps and watchfaces, with their resources, through a content provider, and
 * reads them back as summaries, full details, id lists and raw content. Three provider tables are
 * involved: the cloud table keyed by app_global_id or app_uuid, a resource table keyed by
 * resource_global_id, and an apps-resources table that pairs an app id with a resource id. saveApp
 * or updateApp writes a row first, and the readers and state changers work on that row. Each app's
 * lifecycle lives as an AppState name in app_state. A cloud_app_modified flag marks rows changed
 * locally until markCloudAppAsUnmodified clears it. Every method is static and keeps no state in
 * memory, so the provider is the only store the methods share.
 */
package com.jalveza.android.database;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalveza.android.models.AppIdentification;
import com.jalveza.android.models.CloudElementSummary;
import com.jalveza.android.models.DownloadedAppContainer;
import com.jalveza.android.models.DownloadedAppDetails;
import com.jalveza.android.models.DynamicResource;
import com.jalveza.android.models.LocalResource;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Every method builds its own ContentResolver from the given Context and opens and closes its own
 * cursors, so calls do not depend on each other's order beyond the row existing.
 */
public class CloudAppsDatabaseHandler {

    /**
     * States are stored as their name() text in app_state and turned back into values by
     * putAppStateToApp. Queries such as getAllInstalledApps compare against these names, so
     * renaming a constant changes which stored rows match.
     */
    public enum AppState {
        LOCKER,
        RUNNING,
        UNINSTALL,
        DISABLED,
        CHANGE_TO_RUNNING,
        CHANGE_TO_LOCKER
    }

    /**
     * Values written to cloud_app_modified. getModifiedCloudAppsList selects rows with the literal
     * cloud_app_modified=1, so MODIFIED has to stay 1 for that query to keep matching.
     */
    public static final int MODIFIED = 1;
    public static final int NOT_MODIFIED = 0;
    public static final int NOT_DEFINED = -2;

    private static final Logger log = LoggerFactory.getLogger(CloudAppsDatabaseHandler.class);

    /**
     * Inserts a new cloud row plus its resources and app-resource links, or rewrites only the
     * cloud row when app_global_id is already stored. Returns false only when the cloud insert
     * yields a null Uri. A failed resource insert is skipped without changing the result.
     */
    public static boolean saveApp(DownloadedAppDetails app, Context context) {

        //logging details
        log.debug("Save app - App name, description and id: " + app.name + " | " + app.description + " | " + app.id);

        ContentResolver contentResolver = context.getContentResolver();
        ContentValues values;
        List<LocalResource> localResources = null;
        Gson gson = new Gson();
        // Content may be null; the resource list then stays null and the resource loop below is
        // skipped entirely.
        if(app.content != null) {
            localResources = app.content.localResources;
        }
        // The whole details object is serialized to JSON and later stored as bytes in
        // app_watchfaces. getFullAppDetails parses it back, and getContentForApp hands out the raw
        // bytes.
        String appcontentjson = gson.toJson(app);

        //logging appcontent json
        log.debug("appcontentjson=" + appcontentjson);

        int appId = app.id;
        String name = app.name;
        String appDescription = app.description;
        String image = app.img;
        String appType = app.appType;
        String appEditImage = app.editImg;
        String appUuid = app.uuid;
        // The int cast truncates the rating toward zero, so 4.7 is stored as 4 and 0.9 as 0.
        int rating = (int) app.rating;

        values = new ContentValues();
        values.put("app_name", name);
        values.put("app_description", appDescription);
        values.put("app_image", image);
        values.put("app_rating", rating);
        values.put("app_type", appType);
        values.put("app_global_id", appId);
        values.put("app_edit_image", appEditImage);
        values.put("app_uuid", appUuid);
        // getBytes() uses the platform default charset, the same one the readers use when turning
        // the blob back into text.
        values.put("app_watchfaces", appcontentjson.getBytes());
        // Every save, new or repeated, sets the state to LOCKER and the modified flag to
        // NOT_MODIFIED. Saving an app that is already RUNNING therefore moves it back to LOCKER,
        // because the update branch writes these same values.
        values.put("app_state", AppState.LOCKER.name());
        values.put("cloud_app_modified", NOT_MODIFIED);
        // These three flags are written only by this method, not by updateApp.
        // putAdditionalFieldsToApp reads them back as integers, with any value above 0 meaning
        // true.
        values.put("needs_auth", app.getRequireUserAuth());
        values.put("needs_location", app.getRequireLocation());
        values.put("dynamic_settings", app.hasDynamicSettings());

        // A separate existence query picks the branch. A new app gets an insert and its resources;
        // a known app gets only an update of its cloud row, and its resource and link rows stay as
        // they were.
        if(!isAppInDatabase(appId, context)) {
            //im not in database so i'm need to be added
            Uri result = contentResolver.insert(VectorContentProvider.CONTENT_URI_CLOUD, values);

            // A null Uri means the provider created no row; no resources or links are written in
            // that case.
            if (result == null) {
                return false;
            } else {

                //sav resources too
                Gson helperGson = new Gson();
                if (localResources != null) {
                    for (LocalResource localResource : localResources) {
                        log.debug("DEBUG Resources to save in DB = " + helperGson.toJson(app.content));

                        boolean compressedResource = localResource.compressed;
                        int compressed = compressedResource ? 1 : 0;

                        // Size rule: for a compressed resource, the compressed size is the decoded
                        // Base64 byte length and the full size comes from decompressedSize; for an
                        // uncompressed one, the decoded length is the full size and the compressed
                        // size is 0. For example, 8 Base64 characters without padding decode to 6
                        // bytes, giving size 6 and compressed size 0 for an uncompressed resource.
                        long resourceSize;
                        long resourceCompSize;
                        if (compressed == 1) {
                            resourceCompSize = Base64.decode(localResource.content, Base64.DEFAULT).length;
                            resourceSize = localResource.decompressedSize;
                        } else {
                            resourceCompSize = 0;
                            resourceSize = Base64.decode(localResource.content, Base64.DEFAULT).length;
                        }

                        ContentValues appResourcesValues = new ContentValues();
                        appResourcesValues.put("resource_global_id", localResource.id);
                        appResourcesValues.put("resource_size", resourceSize);
                        appResourcesValues.put("resource_compressed_size", resourceCompSize);
                        appResourcesValues.put("resource_compressed", compressed);
                        // The content is stored as its Base64 text, not as decoded bytes;
                        // getDynamicResource reads it back as a string.
                        appResourcesValues.put("resource_content", localResource.content);


                        // Resource rows are keyed by resource id, not by app. An existing row is
                        // overwritten with these values rather than duplicated, so two apps
                        // sharing a resource id share one row.
                        if (!isResourceInDatabase(localResource.id, context)) {
                            //the resource is not in DB. add it
                            Uri resResult = contentResolver.insert(VectorContentProvider.CONTENT_URI_RESOURCES, appResourcesValues);
                            if (resResult == null) {
                                // Skipping here means a resource whose insert failed gets no app
                                // link either, since the link step below is never reached for it.
                                continue;
                            } else {
                                log.debug("APP RESOURCES - Inserted resource " + localResource.id + " into database");
                            }
                        } else {
                            contentResolver.update(VectorContentProvider.CONTENT_URI_RESOURCES, appResourcesValues,
                                    "resource_global_id=" + localResource.id, null);
                            log.debug("APP RESOURCES - Update resource " + localResource.id + " into database");
                        }

                        // The link is added only when this exact app and resource pair is absent,
                        // so saving the same app again does not duplicate links.
                        if (!isResourceForAppInDatabase(localResource.id, appId, context)) {
                            //resource - app registration is not in DB. add it
                            ContentValues appsResourcesValues = new ContentValues();
                            appsResourcesValues.put("apps_resources_app_id", appId);
                            appsResourcesValues.put("apps_resources_res_id", localResource.id);

                            //logging inserted app resource
                            log.debug("inserted app resource. app=" + appId + " resId=" + localResource.id);

                            contentResolver.insert(VectorContentProvider.CONTENT_URI_APPS_RESOURCES, appsResourcesValues);

                        }


                    }
                }
                return true;
            }
        } else {
                // Only the cloud row of a known app is rewritten here; its resources are written
                // only by the new-app path above or by updateApp.
                contentResolver.update(VectorContentProvider.CONTENT_URI_CLOUD, values,
                        "app_global_id=" + appId, null);

            return true;
        }

    }

    /**
     * Rewrites the cloud row of an app that is already stored, then adds any of its resources or
     * links that are missing. Returns false when the app is absent or the update touches a number
     * of rows other than one. Unlike saveApp, it leaves resource rows that already exist
     * unchanged.
     */
    public static boolean updateApp(DownloadedAppDetails app, Context context) {
        ContentResolver contentResolver = context.getContentResolver();
        ContentValues values;
        List<LocalResource> localResources = null;
        Gson gson = new Gson();

        String appcontentjson = gson.toJson(app);
        log.debug("appcontentjson=" + appcontentjson);

        int appId = app.id;
        String name = app.name;
        String appDescription = app.description;
        String image = app.img;
        String appType = app.appType;
        String appEditImage = app.editImg;
        String appUuid = app.uuid;
        int rating = (int) app.rating;

        values = new ContentValues();
        values.put("app_name", name);
        values.put("app_description", appDescription);
        values.put("app_image", image);
        values.put("app_rating", rating);
        values.put("app_type", appType);
        values.put("app_global_id", appId);
        values.put("app_edit_image", appEditImage);
        values.put("app_uuid", appUuid);
        values.put("app_watchfaces", appcontentjson.getBytes());
        // As in saveApp, the write puts the app back in LOCKER and clears the modified flag.
        // needs_auth, needs_location and dynamic_settings are not part of this write, so their
        // stored values remain.
        values.put("app_state", AppState.LOCKER.name());
        values.put("cloud_app_modified", NOT_MODIFIED);

        if(!isAppInDatabase(appId, context)) {
            //im not in database
            log.error("UPDATE APP - trying to update an app which is not in the DB");
            return false;
        } else {
            int updateRez = contentResolver.update(VectorContentProvider.CONTENT_URI_CLOUD, values,
                    "app_global_id=" + appId, null);
            // The update count must be exactly 1. Zero or several matching rows end the method
            // before any resource or link is written.
            if(updateRez != 1){
                //multiple apps found with the same id
                log.error("UPDATE APP - Multiple apps found with the same id.");
                return false;
            } else {
                // Content and its resource list may be null; the loop then does nothing and the
                // method still returns true.
                if(app.content != null) {
                    localResources = app.content.localResources;
                }

                if(localResources != null) {
                    for(LocalResource localResource : localResources) {
                        log.debug("DEBUG Resources to save in DB = " + gson.toJson(app.content));
                        // Only resources absent from the table are inserted, with sizes computed
                        // as in saveApp. A resource that already exists keeps its stored content
                        // and sizes.
                        if(!isResourceInDatabase(localResource.id, context)) {
                            boolean compressedResource = localResource.compressed;
                            int compressed = compressedResource ? 1 : 0;

                            long resourceSize;
                            long resourceCompSize;
                            if(compressed == 1) {
                                resourceCompSize = Base64.decode(localResource.content, Base64.DEFAULT).length;
                                resourceSize = localResource.decompressedSize;
                            } else {
                                resourceCompSize = 0;
                                resourceSize = Base64.decode(localResource.content, Base64.DEFAULT).length;
                            }

                            ContentValues appResourcesValues = new ContentValues();
                            appResourcesValues.put("resource_global_id", localResource.id);
                            appResourcesValues.put("resource_size", resourceSize);
                            appResourcesValues.put("resource_compressed_size", resourceCompSize);
                            appResourcesValues.put("resource_compressed", compressed);
                            appResourcesValues.put("resource_content", localResource.content);


                            Uri resResult = contentResolver.insert(VectorContentProvider.CONTENT_URI_RESOURCES, appResourcesValues);
                            // After a failed insert, continue skips the link step, so this
                            // resource stays unlinked from the app.
                            if (resResult == null) {
                                continue;
                            } else {
                                log.debug("Inserted resource " + localResource.id + " into database");
                            }
                        }

                        // Links are checked even for resources that already existed. An app that
                        // shares a resource stored earlier for another app therefore still gets
                        // its own link row.
                        if(!isResourceForAppInDatabase(localResource.id, appId, context)) {
                            //app registration not in DB. add it
                            ContentValues appsResourcesValues = new ContentValues();
                            appsResourcesValues.put("apps_resources_app_id", appId);
                            appsResourcesValues.put("apps_resources_res_id", localResource.id);

                            //logging app resource insert
                            log.debug("inserted app resource. app=" + appId + " resId=" + localResource.id);

                            contentResolver.insert(VectorContentProvider.CONTENT_URI_APPS_RESOURCES, appsResourcesValues);
                        }
                    }
                }
                return true;
            }
        }

    }

    /**
     * Rebuilds the details object from the JSON in app_watchfaces and attaches the user settings
     * kept separately in user_settings. Returns null when no row carries this id.
     */
    public static DownloadedAppDetails getFullAppDetails(int appId, Context context){
        //logging GetFullApp with appId
        log.debug("Get full app with app id: " + appId);

        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = contentResolver.query(VectorContentProvider.CONTENT_URI_CLOUD,
                new String[] {"app_global_id",
                        "app_watchfaces",
                        "user_settings"},
                "app_global_id=" + appId,
                null,
                null);

        byte[] fullApp;
        DownloadedAppDetails appContainer = null;
        Gson gson = new Gson();
        String appContent;

        if(cursor != null) {
            if (cursor.moveToFirst()) {
                fullApp = cursor.getBlob(cursor.getColumnIndex("app_watchfaces"));
                // The blob becomes text with the default charset, matching the getBytes() call
                // used when the JSON was saved.
                appContent = new String(fullApp);
                appContainer = gson.fromJson(appContent, DownloadedAppDetails.class);
            }

            // user_settings holds a JSON object of string keys and string values, as written by
            // updateAppUserSettings. A blob that is null or empty means no settings, and the
            // details are returned without them.
            int userSettingsIndex = cursor.getColumnIndex("user_settings");

            if (userSettingsIndex >= 0) {
                // Any exception while reading or parsing the settings is swallowed, including
                // reading when no row matched, so the result comes back without settings instead
                // of failing.
                try {
                    byte[] mapAsByte = cursor.getBlob(userSettingsIndex);
                    if (mapAsByte != null && mapAsByte.length > 0) {
                        // An anonymous TypeToken subclass keeps the generic HashMap<String,
                        // String> type at runtime, so Gson builds a map of strings rather than a
                        // raw map.
                        Type type = new TypeToken<HashMap<String, String>>() {
                        }.getType();

                        String mapAsString = new String(mapAsByte);
                        Map<String, String> userSettings = gson.fromJson(mapAsString, type);
                        appContainer.setUserSettings(userSettings);
                    }
                } catch (Exception e) {

                }
            }
        }
        cursor.close();
        return appContainer;
    }

    /**
     * True when at least one cloud row carries this global id. The id is an int, so it is
     * concatenated straight into the selection.
     */
    private static boolean isAppInDatabase(int appId, Context context) {
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = contentResolver.query(VectorContentProvider.CONTENT_URI_CLOUD,
                new String[] {"app_global_id"},
                "app_global_id=" + appId,
                null,
                null);

        boolean isInDb = false;
        if(cursor != null && cursor.moveToFirst()) {
            isInDb = true;
            cursor.close();
        } else {
            cursor.close();
        }
        return isInDb;
    }

    /**
     * The same existence test run against the resource table; the appId parameter is compared with
     * resource_global_id.
     */
    private static boolean isResourceInDatabase(int appId, Context context) {
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = contentResolver.query(VectorContentProvider.CONTENT_URI_RESOURCES,
                new String[] {"resource_global_id"},
                "resource_global_id=" + appId,
                null,
                null);

        boolean isInDb = false;
        if(cursor != null && cursor.moveToFirst()) {
            isInDb = true;
            cursor.close();
        } else {
            cursor.close();
        }
        return isInDb;
    }

    /**
     * True only when one link row holds exactly this app id together with this resource id.
     */
    private static boolean isResourceForAppInDatabase( int resId, int appId, Context context) {
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = contentResolver.query(VectorContentProvider.CONTENT_URI_APPS_RESOURCES,
                new String[] {"apps_resources_app_id", "apps_resources_res_id"},
                "apps_resources_app_id=" + appId + " AND "
                + "apps_resources_res_id=" + resId,
                null,
                null);

        boolean isInDb = false;
        if(cursor != null && cursor.moveToFirst()) {
            isInDb = true;
            cursor.close();
        } else {
            cursor.close();
        }
        return isInDb;
    }

    /**
     * Turns the stored app_type text back into a StoreAppType by comparing it with four names:
     * CLOUD, WATCHFACE, SYSTEM_WATCHFACE and SYSTEM_APP. Returns null when no row matches, when
     * the column is null, or when the text equals none of those four names.
     */
    public static DownloadedAppContainer.StoreAppType getAppType(int appId, Context context) {
        DownloadedAppContainer.StoreAppType app = null;
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = contentResolver.query(VectorContentProvider.CONTENT_URI_CLOUD,
                new String[]{"app_type", "app_global_id"},
                "app_global_id=" + appId,
                null,
                null);

        String type = null;
        if (cursor != null && cursor.moveToFirst()) {
            int typeIndex = cursor.getColumnIndex("app_type");
            type = cursor.getString(typeIndex);
        }
        cursor.close();

        if (type != null) {
            if (type.equals(DownloadedAppContainer.StoreAppType.CLOUD.name())) {
                app = DownloadedAppContainer.StoreAppType.CLOUD;
            } else if (type.equals(DownloadedAppContainer.StoreAppType.WATCHFACE.name())) {
                app = DownloadedAppContainer.StoreAppType.WATCHFACE;
            } else if (type.equals(DownloadedAppContainer.StoreAppType.SYSTEM_WATCHFACE.name())) {
                app = DownloadedAppContainer.StoreAppType.SYSTEM_WATCHFACE;
            } else if (type.equals(DownloadedAppContainer.StoreAppType.SYSTEM_APP.name())) {
                app = DownloadedAppContainer.StoreAppType.SYSTEM_APP;
            }
        }

        return app;
    }

    /**
     * Marks the app UNINSTALL and MODIFIED instead of deleting the row, so it shows up in
     * getModifiedCloudAppsList and drops out of the installed and downloaded lists. Nothing is
     * written when no row matches.
     */
    public static void softDeleteApp(int appId, Context context){
        //soft delete ; mark the app as uninstalled and modified
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = contentResolver.query(VectorContentProvider.CONTENT_URI_CLOUD,
                new String[] {"app_type", "app_global_id"},
                "app_global_id=" + appId,
                null,
                null);

        int index = 0;
        if(cursor != null && cursor.moveToFirst()) {
            // Each pass issues the same update over every row with this id, so the first pass
            // already changes all duplicates. When a second row is seen, the method logs an error
            // and stops.
            do{
                index++;
                ContentValues values = new ContentValues();
                values.put("cloud_app_modified", MODIFIED);
                values.put("app_state", AppState.UNINSTALL.name());

                contentResolver.update(VectorContentProvider.CONTENT_URI_CLOUD, values,
                        "app_global_id=" + appId, null);
                if (index >= 2) {
                    cursor.close();
                    log.error("The database contains multiple entries for the same cloud app. This should not happen.");
                    return;
                }

            }while(cursor.moveToNext());
        }

        cursor.close();
    }

    /**
     * Removes the cloud row outright. Resource rows and link rows for this app are not deleted by
     * this method.
     */
    public static void hardDeleteApp(int appId, Context context) {
        ContentResolver contentResolver = context.getContentResolver();
        contentResolver.delete(VectorContentProvider.CONTENT_URI_CLOUD, "app_global_id=" + appId, null);
    }

    /**
     * Deletes by uuid through a bound argument; String.valueOf turns a null uuid into the text
     * "null", so only a row holding that text would match.
     */
    public static void hardDeleteAppByUuid(String uuid, Context context) {
        ContentResolver contentResolver = context.getContentResolver();
        contentResolver.delete(VectorContentProvider.CONTENT_URI_CLOUD, "app_uuid=?",
                new String[]{String.valueOf(uuid)});
    }

    /**
     * Writes the new state only when it differs from the stored one. The modified flag is raised
     * for every new state except RUNNING, and only when app_type is not null. For example, LOCKER
     * to RUNNING writes only the state, while RUNNING to DISABLED also sets cloud_app_modified to
     * 1. An unchanged state writes nothing.
     */
    public static void updateAppState(int appId, AppState newState, Context context){
        //update the app state in the database
        ContentResolver contentResolver = context.getContentResolver();
        int index = 0;
        Cursor cursor = contentResolver.query(VectorContentProvider.CONTENT_URI_CLOUD,
                new String[] {"app_name",
                        "app_description",
                        "app_state",
                        "cloud_app_modified",
                        "app_type",
                        "app_image",
                        "app_rating",
                        "app_watchfaces",
                        "app_global_id"},
                "app_global_id=" + appId,
                null,
                null);

        // The projection lists many columns, but only app_type and app_state are read in the loop.
        if(cursor != null && cursor.moveToFirst()) {
            do{
                index++;
                int typeIndex = cursor.getColumnIndex("app_type");
                String type = cursor.getString(typeIndex);

                int stateColumnIndex = cursor.getColumnIndex("app_state");
                String currentState = cursor.getString(stateColumnIndex);

                if(!currentState.equals(newState.name())) {
                    ContentValues values = new ContentValues();
                    values.put("app_state", newState.name());
                    if(type != null && newState != AppState.RUNNING){
                        values.put("cloud_app_modified", MODIFIED);
                    }
                    contentResolver.update(VectorContentProvider.CONTENT_URI_CLOUD, values,
                            "app_global_id=" + appId, null);
                    log.debug("Updating cloud app state for " + appId + " to : " + newState.name());
                }

                // Checked after the write, so the id-wide update has already run once before the
                // method stops on a second matching row.
                if (index >= 2) {
                    cursor.close();
                    log.error("The database contains multiple entries for the same cloud app. This should not happen.");
                    return;
                }

            }while(cursor.moveToNext());
        }

        cursor.close();
    }

    /**
     * Collects every row flagged modified, keyed by an AppIdentification built from id and uuid,
     * with the stored state text as the value. An empty map means no row currently carries the
     * flag.
     */
    public static HashMap<AppIdentification, String> getModifiedCloudAppsList(Context context) {
        HashMap<AppIdentification, String> modifiedAppsMap = new HashMap<>();
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = contentResolver.query(VectorContentProvider.CONTENT_URI_CLOUD,
                new String[] {"app_state",
                        "cloud_app_modified",
                        "app_global_id",
                        "app_uuid"},
                "cloud_app_modified=1",
                null,
                null);

        String uuid;
        if(cursor != null && cursor.moveToFirst()) {
            do {
                int idColumnIndex = cursor.getColumnIndex("app_global_id");
                int appId = cursor.getInt(idColumnIndex);
                int stateColumnIndex = cursor.getColumnIndex("app_state");
                String state = cursor.getString(stateColumnIndex);
                int uuidIndex = cursor.getColumnIndex("app_uuid");
                uuid = cursor.getString(uuidIndex);

                modifiedAppsMap.put(new AppIdentification(appId, uuid), state);
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }
        return modifiedAppsMap;
    }

    /**
     * Returns uuids of apps in any state other than UNINSTALL and LOCKER, so RUNNING, DISABLED and
     * both CHANGE_TO_ states count. The query already drops UNINSTALL; the loop also drops LOCKER.
     */
    public static List<String> getAllInstalledApps(Context context) {
        List<String> uuidList = new ArrayList<>();
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = contentResolver.query(VectorContentProvider.CONTENT_URI_CLOUD,
                new String[]{"app_state",
                        "cloud_app_modified",
                        "app_uuid"},
                "app_state!='" + AppState.UNINSTALL.name() + "'",
                null,
                null);

        if(cursor != null && cursor.moveToFirst()) {
            do {
                int uuidIndex = cursor.getColumnIndex("app_uuid");
                String uuid = cursor.getString(uuidIndex);

                int stateColumnIndex = cursor.getColumnIndex("app_state");
                String state = cursor.getString(stateColumnIndex);
                if (!state.equals(AppState.UNINSTALL.name()) && !state.equals(AppState.LOCKER.name())) {
                    uuidList.add(uuid);
                }
            }while(cursor.moveToNext());
        }

        cursor.close();
        return uuidList;
    }


    /**
     * Returns the global ids of every app not in UNINSTALL, LOCKER apps included, which is how
     * this list differs from getAllInstalledApps.
     */
    public static List<Integer> getAllDownloadedApps(Context context) {
        List<Integer> idsList = new ArrayList<>();
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = contentResolver.query(VectorContentProvider.CONTENT_URI_CLOUD,
                new String[]{"app_state",
                        "cloud_app_modified",
                        "app_global_id"},
                "app_state!='" + AppState.UNINSTALL.name() + "'",
                null,
                null);

        if(cursor != null && cursor.moveToFirst()) {
            do {
                int idIndex = cursor.getColumnIndex("app_global_id");
                int id = cursor.getInt(idIndex);

                int stateColumnIndex = cursor.getColumnIndex("app_state");
                String state = cursor.getString(stateColumnIndex);
                if (!state.equals(AppState.UNINSTALL.name())) {
                    idsList.add(id);
                }
            }while(cursor.moveToNext());
        }

        cursor.close();
        return idsList;
    }

    /**
     * Writes the auth_invalidated flag on every row with this uuid. The summary readers turn the
     * stored integer back into a boolean that is true for any value above 0.
     */
    public static void setAuthInvalidated(Context context, String appUuid, boolean value) {
        ContentResolver contentResolver = context.getContentResolver();
        ContentValues values = new ContentValues();
        values.put("auth_invalidated", value);
        contentResolver.update(VectorContentProvider.CONTENT_URI_CLOUD,
                values,
                "app_uuid=?",
                new String[]{String.valueOf(appUuid)});
    }

    /**
     * Clears cloud_app_modified for the app with this uuid. When the flag was already clear, it
     * logs an error but still writes. It stops after a second matching row, as the other state
     * writers do.
     */
    public static void markCloudAppAsUnmodified(String appUuid, Context context){
        ContentResolver contentResolver = context.getContentResolver();
        int index = 0;
        Cursor cursor = contentResolver.query(VectorContentProvider.CONTENT_URI_CLOUD,
                new String[] {"cloud_app_modified",
                        "app_type",
                        "app_global_id",
                        "app_uuid"},
                "app_uuid=?",
                new String[]{String.valueOf(appUuid)},
                null);

        if(cursor != null && cursor.moveToFirst()) {
            do{
                index++;
                int modifiedColumnIndex = cursor.getColumnIndex("cloud_app_modified");
                int modified = cursor.getInt(modifiedColumnIndex);

                ContentValues values = new ContentValues();
                if(modified == NOT_MODIFIED){
                    log.error("The app with id = " +  appUuid + " should have been marked as modified in database");
                }
                // The update selects by uuid, not by the current row, so all rows with this uuid
                // are cleared on the first pass.
                values.put("cloud_app_modified", NOT_MODIFIED);
                log.debug("CLOUD CALL - Marked as unmodified " + appUuid);
                contentResolver.update(VectorContentProvider.CONTENT_URI_CLOUD,
                        values,
                        "app_uuid=?",
                        new String[]{String.valueOf(appUuid)});

                if (index >= 2) {
                    cursor.close();
                    log.error("The database contains multiple entries for the same cloud app. This should not happen.");
                    return;
                }

            }while(cursor.moveToNext());
        }

        cursor.close();
    }

    /**
     * Logs one info line per cloud row, with a counter starting at 1, the id, name, description,
     * type, state and modified flag. It changes no data.
     */
    public static void printCloudAppsDatabase(Context context) {
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = contentResolver.query(VectorContentProvider.CONTENT_URI_CLOUD,
                new String[]{"app_name",
                        "app_description",
                        "_id",
                        "app_global_id",
                        "app_type",
                        "app_state",
                        "cloud_app_modified"},
                null,
                null,
                null);

        if(cursor != null && cursor.moveToFirst()) {
            int index = 0;
            do {
                index++;
                int nameColumnIndex = cursor.getColumnIndex("app_name");
                String name = cursor.getString(nameColumnIndex);

                int descriptionColumnIndex = cursor.getColumnIndex("app_description");
                String description = cursor.getString(descriptionColumnIndex);

                int typeIndex = cursor.getColumnIndex("app_type");
                String type = cursor.getString(typeIndex);

                int idColumnIndex = cursor.getColumnIndex("app_global_id");
                int appId = cursor.getInt(idColumnIndex);

                int stateColumnIndex = cursor.getColumnIndex("app_state");
                String state = cursor.getString(stateColumnIndex);

                int modifiedColumnIndex = cursor.getColumnIndex("cloud_app_modified");
                int modified = cursor.getInt(modifiedColumnIndex);

                // Only a stored value of exactly 1 prints as modified; every other value prints as
                // unmodified.
                log.info("Cloud app " + index + ": " + appId + " " + name + " " + description + " " + type + " " + state + " "
                + ((modified == 1) ? "modified" : "unmodified"));

            }while(cursor.moveToNext());
        }
        cursor.close();
    }

    /**
     * Copies needs_auth, needs_location and dynamic_settings onto the summary when the cursor's
     * projection includes them. getColumnIndex returns -1 for a column not in the projection, and
     * that flag is then left as it was. For example, the WATCHFACE query in getLockerEntriesByType
     * has no dynamic_settings column, so that flag is never set for those entries.
     */
    public static void putAdditionalFieldsToApp(CloudElementSummary cloudElementSummary, Cursor cursor) {
        int requireUserAuthIndex = cursor.getColumnIndex("needs_auth");
        if (requireUserAuthIndex >= 0) {
            cloudElementSummary.setRequireUserAuth(cursor.getInt(requireUserAuthIndex) > 0);
        }

        int requireLocationAuthIndex = cursor.getColumnIndex("needs_location");
        if (requireLocationAuthIndex >= 0) {
            cloudElementSummary.setRequireLocation(cursor.getInt(requireLocationAuthIndex) > 0);
        }

        int hasDynamicSettingsIndex = cursor.getColumnIndex("dynamic_settings");
        if (hasDynamicSettingsIndex >= 0) {
            cloudElementSummary.setHasDynamicSettings(cursor.getInt(hasDynamicSettingsIndex) > 0);
        }
    }

    /**
     * Parses the user_settings JSON into a string map and sets it on the summary. A missing
     * column, a null or empty blob, or JSON that fails to parse leaves the summary's settings as
     * they were.
     */
    public static void putUserSettingsToApp(CloudElementSummary targetCloudApp, Cursor cursor) {

        Gson gson = new Gson();
        int settingsColumnIndex = cursor.getColumnIndex("user_settings");
        if (settingsColumnIndex >= 0) {
            byte[] settingsAsBlob = cursor.getBlob(settingsColumnIndex);
            if (settingsAsBlob != null && settingsAsBlob.length > 0) {
                Type type = new TypeToken<HashMap<String, String>>(){}.getType();

                String mapAsString = new String(settingsAsBlob);
                try {
                    Map<String, String> userSettings = gson.fromJson(mapAsString, type);
                    targetCloudApp.setUserSettings(userSettings);
                } catch (Exception ex) {
                }
            }
        }
    }

    /**
     * Converts the stored state text into an AppState by comparing it with each name in turn. Text
     * that matches no name leaves the summary's state unchanged, where Enum.valueOf would throw.
     */
    public static void putAppStateToApp(CloudElementSummary cloudElementSummary, Cursor cursor) {
        int stateColumnIndex = cursor.getColumnIndex("app_state");
        String appState = cursor.getString(stateColumnIndex);

        if(appState.equals(CloudAppsDatabaseHandler.AppState.CHANGE_TO_LOCKER.name())) {
            cloudElementSummary.setAppState(CloudAppsDatabaseHandler.AppState.CHANGE_TO_LOCKER);
        } else if(appState.equals(CloudAppsDatabaseHandler.AppState.CHANGE_TO_RUNNING.name())){
            cloudElementSummary.setAppState(CloudAppsDatabaseHandler.AppState.CHANGE_TO_RUNNING);
        } else if(appState.equals(CloudAppsDatabaseHandler.AppState.DISABLED.name())) {
            cloudElementSummary.setAppState(CloudAppsDatabaseHandler.AppState.DISABLED);
        } else if(appState.equals(CloudAppsDatabaseHandler.AppState.LOCKER.name())) {
            cloudElementSummary.setAppState(CloudAppsDatabaseHandler.AppState.LOCKER);
        } else if(appState.equals(CloudAppsDatabaseHandler.AppState.RUNNING.name())) {
            cloudElementSummary.setAppState(CloudAppsDatabaseHandler.AppState.RUNNING);
        } else if(appState.equals(CloudAppsDatabaseHandler.AppState.UNINSTALL.name())) {
            cloudElementSummary.setAppState(CloudAppsDatabaseHandler.AppState.UNINSTALL);
        }

    }


    /**
     * Builds a summary for the app with this uuid from the first row in cloud_app_order_index
     * order. When no row matches, an empty summary object is returned rather than null.
     */
    public static CloudElementSummary getAppSummaryWithUuid(String uuid, Context context) {
        CloudElementSummary cloudElementSummary = new CloudElementSummary();

        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = contentResolver.query(VectorContentProvider.CONTENT_URI_CLOUD,
                new String[]{"app_name",
                        "app_description",
                        "_id",
                        "app_global_id",
                        "app_rating",
                        "app_state",
                        "cloud_app_modified",
                        "app_image",
                        "app_edit_image",
                        "app_type",
                        "cloud_app_order_index",
                        "app_uuid",
                        "auth_invalidated",
                        "needs_auth",
                        "needs_location",
                        "dynamic_settings",
                        "user_settings"},
                "app_uuid = ?",
                new String[]{String.valueOf(uuid)},
                "cloud_app_order_index");

        if(cursor != null && cursor.moveToFirst()) {
            int idColumnIndex = cursor.getColumnIndex("app_global_id");
            int id = cursor.getInt(idColumnIndex);

            int nameColumnIndex = cursor.getColumnIndex("app_name");
            String name = cursor.getString(nameColumnIndex);

            int descriptionColumnIndex = cursor.getColumnIndex("app_description");
            String description = cursor.getString(descriptionColumnIndex);

            int ratingColumnIndex= cursor.getColumnIndex("app_rating");
            int rating = cursor.getInt(ratingColumnIndex);

            int imageColumnIndex= cursor.getColumnIndex("app_image");
            String img = cursor.getString(imageColumnIndex);

            int editImageColumnIndex= cursor.getColumnIndex("app_edit_image");
            String editImg = cursor.getString(editImageColumnIndex);

            int typeColumnIndex= cursor.getColumnIndex("app_type");
            String appType = cursor.getString(typeColumnIndex);

            int uuidColumnIndex= cursor.getColumnIndex("app_uuid");
            String appUuid = cursor.getString(uuidColumnIndex);

            int invalidatedIndex = cursor.getColumnIndex("auth_invalidated");
            // auth_invalidated is stored as an integer; any value above 0 reads as true, and a
            // null column reads as 0 and so as false.
            boolean authInvalidated = cursor.getInt(invalidatedIndex) > 0;

            cloudElementSummary.setName(name);
            cloudElementSummary.setDescription(description);
            cloudElementSummary.setId(id);
            cloudElementSummary.setRating(rating);
            cloudElementSummary.setImage(img);
            cloudElementSummary.setEditImg(editImg);
            cloudElementSummary.setType(appType);
            cloudElementSummary.setUuid(appUuid);
            cloudElementSummary.setAuthInvalidated(authInvalidated);

            // The three helpers read from the same current row, so they have to run before the
            // cursor is closed below.
            putAdditionalFieldsToApp(cloudElementSummary, cursor);
            putUserSettingsToApp(cloudElementSummary, cursor);
            putAppStateToApp(cloudElementSummary, cursor);

        }
        cursor.close();
        return cloudElementSummary;
    }

    /**
     * Works like getAppSummaryWithUuid but selects by global id. The id set on the summary is the
     * argument, not the column value, and an unknown id gives an empty summary.
     */
    public static CloudElementSummary getAppSummaryWithId(int appId, Context context) {
        CloudElementSummary cloudElementSummary = new CloudElementSummary();

        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = contentResolver.query(VectorContentProvider.CONTENT_URI_CLOUD,
                new String[]{"app_name",
                        "app_description",
                        "_id",
                        "app_global_id",
                        "app_rating",
                        "app_state",
                        "cloud_app_modified",
                        "app_image",
                        "app_edit_image",
                        "app_type",
                        "cloud_app_order_index",
                        "app_uuid",
                        "auth_invalidated",
                        "needs_auth",
                        "needs_location",
                        "dynamic_settings",
                        "user_settings"},
                "app_global_id = " + appId,
                null,
                "cloud_app_order_index");

        if(cursor != null && cursor.moveToFirst()) {
            int nameColumnIndex = cursor.getColumnIndex("app_name");
            String name = cursor.getString(nameColumnIndex);

            int descriptionColumnIndex = cursor.getColumnIndex("app_description");
            String description = cursor.getString(descriptionColumnIndex);

            int ratingColumnIndex= cursor.getColumnIndex("app_rating");
            int rating = cursor.getInt(ratingColumnIndex);

            int imageColumnIndex= cursor.getColumnIndex("app_image");
            String img = cursor.getString(imageColumnIndex);

            int editImageColumnIndex= cursor.getColumnIndex("app_edit_image");
            String editImg = cursor.getString(editImageColumnIndex);

            int typeColumnIndex= cursor.getColumnIndex("app_type");
            String appType = cursor.getString(typeColumnIndex);

            int uuidIndex = cursor.getColumnIndex("app_uuid");
            String appUuid = cursor.getString(uuidIndex);

            int invalidatedIndex = cursor.getColumnIndex("auth_invalidated");
            boolean authInvalidated = cursor.getInt(invalidatedIndex) > 0;

            cloudElementSummary.setName(name);
            cloudElementSummary.setDescription(description);
            cloudElementSummary.setId(appId);
            cloudElementSummary.setRating(rating);
            cloudElementSummary.setImage(img);
            cloudElementSummary.setEditImg(editImg);
            cloudElementSummary.setType(appType);
            cloudElementSummary.setUuid(appUuid);
            cloudElementSummary.setAuthInvalidated(authInvalidated);

            putAdditionalFieldsToApp(cloudElementSummary, cursor);
            putUserSettingsToApp(cloudElementSummary, cursor);
            putAppStateToApp(cloudElementSummary, cursor);

        }
        cursor.close();
        return cloudElementSummary;
    }

    /**
     * Overload without a uuid filter; it lists every app in the given state.
     */
    public static ArrayList<CloudElementSummary> getAppsWithGivenState(Context context, AppState appState) {
        return getAppsWithGivenState(context, appState, null);
    }

    /**
     * Lists summaries of all apps in the given state, in cloud_app_order_index order, optionally
     * narrowed to one uuid. The uuid travels as a bound argument, and the placeholder is added to
     * the selection only when a uuid is given, which keeps placeholders and arguments in step.
     */
    public static ArrayList<CloudElementSummary> getAppsWithGivenState(Context context, AppState appState, String forTemplateUuid) {
        ArrayList<CloudElementSummary> cloudElementSummaryList = new ArrayList<>();

        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = contentResolver.query(VectorContentProvider.CONTENT_URI_CLOUD,
                new String[]{"app_name",
                        "app_description",
                        "_id",
                        "app_global_id",
                        "app_rating",
                        "app_state",
                        "cloud_app_modified",
                        "app_image",
                        "app_edit_image",
                        "app_type",
                        "cloud_app_order_index",
                        "app_uuid",
                        "auth_invalidated",
                        "needs_location",
                        "needs_auth",
                        "user_settings",
                        "dynamic_settings"},
                "app_state = '" + appState.name() + "'" +
                        (forTemplateUuid == null ? "" : " AND app_uuid=?"),
                forTemplateUuid == null ? null : new String[]{forTemplateUuid},
                "cloud_app_order_index");

        if(cursor != null && cursor.moveToFirst()) {
            do {
                int nameColumnIndex = cursor.getColumnIndex("app_name");
                String name = cursor.getString(nameColumnIndex);

                int descriptionColumnIndex = cursor.getColumnIndex("app_description");
                String description = cursor.getString(descriptionColumnIndex);

                int ratingColumnIndex= cursor.getColumnIndex("app_rating");
                int rating = cursor.getInt(ratingColumnIndex);


                int idColumnIndex = cursor.getColumnIndex("app_global_id");
                int id = cursor.getInt(idColumnIndex);

                int stateColumnIndex = cursor.getColumnIndex("app_state");
                String state = cursor.getString(stateColumnIndex);

                int imageColumnIndex= cursor.getColumnIndex("app_image");
                String img = cursor.getString(imageColumnIndex);

                int editImageColumnIndex= cursor.getColumnIndex("app_edit_image");
                String editImg = cursor.getString(editImageColumnIndex);

                int typeIndex = cursor.getColumnIndex("app_type");
                String appType = cursor.getString(typeIndex);

                int uuidIndex = cursor.getColumnIndex("app_uuid");
                String appUuid = cursor.getString(uuidIndex);


                int invalidatedIndex = cursor.getColumnIndex("auth_invalidated");
                boolean authInvalidated = cursor.getInt(invalidatedIndex) > 0;

                // Each row's state is compared with the requested name again before a summary is
                // built; a row that does not match is skipped.
                if(state.equals(appState.name())) {
                    CloudElementSummary cloudElementSummary = new CloudElementSummary();

                    cloudElementSummary.setName(name);
                    cloudElementSummary.setDescription(description);
                    cloudElementSummary.setId(id);
                    cloudElementSummary.setRating(rating);
                    cloudElementSummary.setImage(img);
                    cloudElementSummary.setEditImg(editImg);
                    cloudElementSummary.setType(appType);
                    cloudElementSummary.setUuid(appUuid);
                    cloudElementSummary.setAuthInvalidated(authInvalidated);


                    putAdditionalFieldsToApp(cloudElementSummary, cursor);
                    putUserSettingsToApp(cloudElementSummary, cursor);
                    putAppStateToApp(cloudElementSummary, cursor);

                    cloudElementSummaryList.add(cloudElementSummary);
                }

            }while(cursor.moveToNext());
        }
        cursor.close();
        return cloudElementSummaryList;
    }
    // updates all app ids with their new position in list
    public static void updatePositionsForApps(List<Integer> appIds, Context context) {
        ContentResolver contentResolver;

        // A null list is logged and ignored; an empty list makes no updates.
        if(appIds == null){
            log.error("Null app ids order list.");
            return;
        }

        contentResolver = context.getContentResolver();

        for(Integer mAppId : appIds) {
            ContentValues values = new ContentValues();
            // The position is the first index of the id in the list. For [7, 3, 9], app 7 gets 0,
            // app 3 gets 1 and app 9 gets 2. Ids not in the list keep their old position.
            values.put("cloud_app_order_index", appIds.indexOf(mAppId));
            contentResolver.update(VectorContentProvider.CONTENT_URI_CLOUD,
                    values,
                    "app_global_id=" + mAppId,
                    null);
            log.debug("Update position for mAppId = " + mAppId + " to " + appIds.indexOf(mAppId));
        }
    }

    /**
     * Returns uuids of RUNNING apps in ascending cloud_app_order_index, the value written by
     * updatePositionsForApps and markAppStateChanging.
     */
    public static List<String> getAppUuidsInRunningOrder(Context context) {
        List<String> list = new ArrayList<>();
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = contentResolver.query(VectorContentProvider.CONTENT_URI_CLOUD,
                new String[]{"app_name",
                        "app_uuid",
                        "app_state",
                        "cloud_app_order_index"
                },
                "app_state = '" + AppState.RUNNING.name() + "'",
                null,
                "cloud_app_order_index");

        if(cursor != null && cursor.moveToFirst()) {
            do{
                int idIndex = cursor.getColumnIndex("app_uuid");
                String id = cursor.getString(idIndex);

                list.add(id);
            } while(cursor.moveToNext());
        }
        cursor.close();

        // Debug output only; each line shows the first index of the uuid in the returned list.
        for(String id : list){
            log.debug("getAppsInOrder " + list.indexOf(id) + ": " + id);
        }
        return list;
    }

    /**
     * Uses the same query order as getAppUuidsInRunningOrder but returns global ids. Name and
     * position are read for each row, yet only the id is collected.
     */
    public static List<Integer> getAppIdsInRunningOrder(Context context){
        List<Integer> list = new ArrayList<>();
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = contentResolver.query(VectorContentProvider.CONTENT_URI_CLOUD,
                new String[]{"app_name",
                        "app_global_id",
                        "app_state",
                        "cloud_app_order_index"
                        },
                "app_state = '" + AppState.RUNNING.name() + "'",
                null,
                "cloud_app_order_index");

        if(cursor != null && cursor.moveToFirst()) {
            do{
                int nameColumnIndex = cursor.getColumnIndex("app_name");
                String name = cursor.getString(nameColumnIndex);

                int idIndex = cursor.getColumnIndex("app_global_id");
                int id = cursor.getInt(idIndex);

                int positionIndex = cursor.getColumnIndex("cloud_app_order_index");
                int position = cursor.getInt(positionIndex);

                list.add(id);
            } while(cursor.moveToNext());
        }
        cursor.close();

        for(Integer id : list){
            log.debug("getAppsInOrder " + list.indexOf(id) + ": " + id);
        }
        return list;
    }

    /**
     * Serializes the map to JSON and stores its bytes in user_settings, the form getFullAppDetails
     * and putUserSettingsToApp parse. With a null map, no column is put into the values passed to
     * the update.
     */
    public static void updateAppUserSettings(Map<String, String> userSettings, int appId, Context context){
        ContentResolver contentResolver  = context.getContentResolver();
        Gson gson = new Gson();
        ContentValues values = new ContentValues();

        if(userSettings != null) {
            String userSettingsAsString = gson.toJson(userSettings);
            if(userSettingsAsString != null) {
                values.put("user_settings", userSettingsAsString.getBytes());
            }
        }

        contentResolver.update(VectorContentProvider.CONTENT_URI_CLOUD,
                values,
                "app_global_id=" + appId,
                null);
    }

    /**
     * Writes a new position and state together for one app without touching cloud_app_modified.
     * Any AppState may be passed, the CHANGE_TO_ values included.
     */
    public static void markAppStateChanging(int appId, int newPosition, AppState appState, Context context) {
        ContentResolver contentResolver = context.getContentResolver();

        ContentValues values = new ContentValues();
        values.put("cloud_app_order_index", newPosition);
        values.put("app_state", appState.name());

        contentResolver.update(VectorContentProvider.CONTENT_URI_CLOUD,
                values,
                "app_global_id=" + appId,
                null);
    }

    /**
     * Lists LOCKER entries of one type. Only WATCHFACE and CLOUD are handled; any other type logs
     * an error and returns an empty list. The WATCHFACE query also takes rows whose app_type is
     * 'SYSTEM' or the SYSTEM_WATCHFACE name. Uuid, edit image and user settings are not filled in
     * on these summaries.
     */
    public static ArrayList<CloudElementSummary> getLockerEntriesByType(DownloadedAppContainer.StoreAppType appType, Context context) {
        ArrayList<CloudElementSummary> cloudElementSummaryList = new ArrayList<>();

        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = null;

        switch (appType){
            case WATCHFACE:
                cursor = contentResolver.query(VectorContentProvider.CONTENT_URI_CLOUD,
                new String[]{"app_name",
                        "app_description",
                        "_id",
                        "app_global_id",
                        "app_rating",
                        "app_state",
                        "cloud_app_modified",
                        "app_image",
                        "app_type",
                        "auth_invalidated",
                        "needs_auth",
                        "needs_location"
                },
                "app_type='WATCHFACE' or app_type='SYSTEM' or app_type='" + DownloadedAppContainer.StoreAppType.SYSTEM_WATCHFACE.name() + "'",
                null,
                null);
                break;

            case CLOUD:
                cursor = contentResolver.query(VectorContentProvider.CONTENT_URI_CLOUD,
                        new String[]{"app_name",
                                "app_description",
                                "_id",
                                "app_global_id",
                                "app_rating",
                                "app_state",
                                "cloud_app_modified",
                                "app_image",
                                "app_type",
                                "auth_invalidated",
                                "needs_auth",
                                "dynamic_settings",
                                "needs_location"
                        },
                        "app_type='CLOUD'",
                        null,
                        null);
                break;
            default:
                log.error("Should not get here. Check entry type for Locker.");
        }

        // The cursor stays null for an unhandled type, so the loop and the close below are both
        // skipped.
        if(cursor != null && cursor.moveToFirst()) {
            do {
                int nameColumnIndex = cursor.getColumnIndex("app_name");
                String name = cursor.getString(nameColumnIndex);

                int descriptionColumnIndex = cursor.getColumnIndex("app_description");
                String description = cursor.getString(descriptionColumnIndex);

                int ratingColumnIndex= cursor.getColumnIndex("app_rating");
                int rating = cursor.getInt(ratingColumnIndex);


                int idColumnIndex = cursor.getColumnIndex("app_global_id");
                int id = cursor.getInt(idColumnIndex);

                int stateColumnIndex = cursor.getColumnIndex("app_state");
                String state = cursor.getString(stateColumnIndex);

                int imageColumnIndex= cursor.getColumnIndex("app_image");
                String img = cursor.getString(imageColumnIndex);

                int typeIndex = cursor.getColumnIndex("app_type");
                String type = cursor.getString(typeIndex);

                int invalidatedIndex = cursor.getColumnIndex("auth_invalidated");
                boolean authInvalidated = cursor.getInt(invalidatedIndex) > 0;

                // The state filter is applied here, not in the query, so rows of the right type in
                // other states are read and then dropped.
                if(state.equals(AppState.LOCKER.name())) {
                    CloudElementSummary cloudElementSummary = new CloudElementSummary();

                    cloudElementSummary.setName(name);
                    cloudElementSummary.setDescription(description);
                    cloudElementSummary.setId(id);
                    cloudElementSummary.setRating(rating);
                    cloudElementSummary.setImage(img);
                    cloudElementSummary.setType(type);
                    cloudElementSummary.setAuthInvalidated(authInvalidated);

                    putAdditionalFieldsToApp(cloudElementSummary, cursor);
                    putAppStateToApp(cloudElementSummary, cursor);

                    cloudElementSummaryList.add(cloudElementSummary);
                }

            }while(cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }
        return cloudElementSummaryList;
    }

    /**
     * Loads one resource row by id into a DynamicResource, or returns null when no row has that
     * id. A null projection asks the provider for all columns.
     */
    public static DynamicResource getDynamicResource (int resourceId, Context context) {
        DynamicResource dynamicResource = null;
        ContentResolver contentResolver = context.getContentResolver();
        Cursor resourceCursor = contentResolver.query(VectorContentProvider.CONTENT_URI_RESOURCES,
                null,
                "resource_global_id=" + resourceId,
                null,
                null);
        if(resourceCursor != null && resourceCursor.moveToFirst()) {
            int idIndex = resourceCursor.getColumnIndex("resource_global_id");
            int id = resourceCursor.getInt(idIndex);

            int resourceSizeIndex = resourceCursor.getColumnIndex("resource_size");
            // Both sizes are read with getShort, so each value comes back as a 16-bit short.
            short size = resourceCursor.getShort(resourceSizeIndex);

            int compressedResourceSizeIndex = resourceCursor.getColumnIndex("resource_compressed_size");
            short compSize = resourceCursor.getShort(compressedResourceSizeIndex);

            int resourceContentIndex = resourceCursor.getColumnIndex("resource_content");
            String content = resourceCursor.getString(resourceContentIndex);


            int isCompressedIndex = resourceCursor.getColumnIndex("resource_compressed");
            int comp = resourceCursor.getInt(isCompressedIndex);
            // Only 1 counts as compressed, matching the 0 or 1 that saveApp and updateApp write.
            boolean isCompressed = comp == 1;

            log.debug("added resource " + id + " to list");
            dynamicResource = new DynamicResource(id, size, content, isCompressed, compSize);
        }

        resourceCursor.close();
        return dynamicResource;
    }

    /**
     * Looks up the global id for a uuid through a bound argument and returns 0 when no row
     * matches.
     */
    public static int getAppId (String appUuid, Context context) {
        int appId = 0;
        ContentResolver cloudAppsContentResolver = context.getContentResolver();
        Cursor cloudAppCursor = cloudAppsContentResolver.query(VectorContentProvider.CONTENT_URI_CLOUD,
                new String[]{"app_uuid", "app_global_id"},
                "app_uuid = ?",
                new String[]{String.valueOf(appUuid)},
                null);
        if(cloudAppCursor != null && cloudAppCursor.moveToFirst()) {
            int appIdIndex = cloudAppCursor.getColumnIndex("app_global_id");
            appId = cloudAppCursor.getInt(appIdIndex);
            cloudAppCursor.close();
        } else {
            cloudAppCursor.close();
        }

        return appId;
    }

    /**
     * Looks up the uuid stored for a global id and returns null when no row matches or the column
     * is null.
     */
    public static String getAppUuid (int appId, Context context) {
        String appUuid = null;
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = contentResolver.query(VectorContentProvider.CONTENT_URI_CLOUD,
                new String[]{"app_uuid", "app_global_id"},
                "app_global_id = " + appId,
                null,
                null);

        if(cursor != null && cursor.moveToFirst()) {
            int uuidIndex = cursor.getColumnIndex("app_uuid");
            appUuid = cursor.getString(uuidIndex);
            cursor.close();
        } else {
            cursor.close();
        }
        return appUuid;
    }

    /**
     * Returns the raw JSON bytes stored in app_watchfaces by saveApp or updateApp, or null when no
     * row has this id.
     */
    public static byte[] getContentForApp (int appId, Context context) {
        ContentResolver contentResolver = context.getContentResolver();
        byte[] fullApp = null;
        Cursor cursor = contentResolver.query(VectorContentProvider.CONTENT_URI_CLOUD,
                new String[]{"app_global_id",
                        "app_watchfaces"},
                "app_global_id=" + appId,
                null,
                null);

        if (cursor != null && cursor.moveToFirst()) {
            fullApp = cursor.getBlob(cursor.getColumnIndex("app_watchfaces"));
        }
        cursor.close();

        return fullApp;
    }

    /**
     * Gathers the resources linked to this app through the apps-resources table and loads each one
     * with getDynamicResource. A link whose resource row is absent adds a null entry. The list
     * follows the link query, which sets no sort order.
     */
    public static List<DynamicResource> getResourcesForCloudApp (Integer appId, Context context) {
        List<DynamicResource> dynamicResources = new ArrayList<>();
        //get resourceIds for this appId
        ContentResolver contentResolver = context.getContentResolver();
        Cursor appsResCursor = contentResolver.query(VectorContentProvider.CONTENT_URI_APPS_RESOURCES,
                new String[]{"apps_resources_res_id"},
                "apps_resources_app_id=" + appId,
                null,
                null);
        // A new cursor starts before its first row, so calling moveToNext alone visits every row,
        // and the loop ends once no row is left.
        while (appsResCursor != null && appsResCursor.moveToNext()) {
            int resourceIdIndex = appsResCursor.getColumnIndex("apps_resources_res_id");
            int resId = appsResCursor.getInt(resourceIdIndex);

            DynamicResource resource = getDynamicResource(resId, context);
            dynamicResources.add(resource);
        }

        appsResCursor.close();
        return dynamicResources;
    }
}
