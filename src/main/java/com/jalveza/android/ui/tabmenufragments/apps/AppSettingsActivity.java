/*
 * Walks the user through an app's settings one property at a time, each on its own fragment, and
 * returns every choice to the caller. onCreate reads the settings JSON and the app id from the
 * intent. parseJson builds the render options, the property order and the option lists, and
 * loadFragment then shows the fragment for the property at mCurrentIndex. Fragments call back
 * through SettingsPropertyFragment.Callbacks: getValues and getHint read the parsed data,
 * requestOptions fetches options in the background into mSettings, and select records a choice in
 * result and either advances or finishes. mCurrentIndex must match the fragment on screen, so
 * loadNextFragment and onBackPressed each adjust it.
 */
package com.jalveza.android.ui.tabmenufragments.apps;

import android.app.FragmentTransaction;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalveza.android.R;
import com.jalveza.android.database.CloudAppsDatabaseHandler;
import com.jalveza.android.models.CloudElementSummary;
import com.jalveza.android.models.StreamPropertyValueModel;
import com.jalveza.android.models.VectorLocation;
import com.jalveza.android.models.settings.RenderOption;
import com.jalveza.android.models.settings.Setting;
import com.jalveza.android.ui.BaseActivity;
import com.jalveza.android.ui.tabmenufragments.settingfragments.SettingsAutocompleteFragment;
import com.jalveza.android.ui.tabmenufragments.settingfragments.SettingsGridFragment;
import com.jalveza.android.ui.tabmenufragments.settingfragments.SettingsPropertyFragment;
import com.jalveza.android.utils.LocationHelper;
import com.jalveza.android.utils.asyncTasks.GetAppSettingOptionsAsyncTask;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AppSettingsActivity extends BaseActivity implements SettingsPropertyFragment.Callbacks {

    private static final Logger log = LoggerFactory.getLogger(AppSettingsActivity.class);

    /**
     * Intent extras this screen reads; EXTRA_APP_UUID is also written back into the result intent.
     */
    public static final String EXTRA_JSON = "settings_json";
    public static final String EXTRA_APP_UUID = "app_uuid";

    /**
     * Key of the result Bundle that holds one string array per chosen property.
     */
    public static final String RETURN_EXTRA_SELECTED_VALUES = "result_map";
    private static final String SPECIAL_CASE_CITY = "City";
    private static final String SPECIAL_CASE_TIMEZONE = "Timezone";

    /**
     * Property names in display order, filled by parseJson from each render option's order.
     */
    String[] properties;

    /**
     * Render type values compared against RenderOption.getType() to pick the fragment class.
     */
    final String INPUT_LIST = "INPUT_LIST";
    final String INPUT_LIST_STRICT = "INPUT_LIST_STRICT";
    final String GRID = "GRID_LAYOUT";

    public Map<String, RenderOption> mRenderOptions;
    private String appUuid;
    private CloudElementSummary app;

    /**
     * Option lists per property; the JSON fills them first, and OptionsCallback overwrites an
     * entry when options are fetched.
     */
    Map<String, List<StreamPropertyValueModel>> mSettings = new HashMap<>();
    /**
     * Index into properties of the fragment currently shown.
     */
    int mCurrentIndex = 0;
    /**
     * Choices made so far, one string array per property as written by select.
     */
    Bundle result = new Bundle();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stream_details);
        getWindow().setBackgroundDrawable(null);

        String json = getIntent().getStringExtra(EXTRA_JSON);
        appUuid = getIntent().getStringExtra(EXTRA_APP_UUID);
        app = CloudAppsDatabaseHandler.getAppSummaryWithUuid(appUuid, getApplicationContext());
        // A JSONException from parsing closes the screen without setting a result.
        try {
            parseJson(json);
            loadFragment();
        } catch (JSONException e) {
            Log.d("Error", "Can't parse json for settings screen.");
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Pops back to the previous property's fragment; with an empty back stack the first
        // property is showing and the activity closes.
        if(getFragmentManager().getBackStackEntryCount() > 0) {
            getFragmentManager().popBackStack();
        } else {
            super.onBackPressed();
        }

        // Steps the index back with the pop so it keeps pointing at the visible property.
        mCurrentIndex--;
    }

    public void loadFragment() {
        Log.d("SreamSettings", "Load fragment method");
        // Applies pending commits first so the container and back stack reflect the last step
        // before a new transaction starts.
        getFragmentManager().executePendingTransactions();
        if(mCurrentIndex < properties.length) {
            RenderOption option = null;
            String property = properties[mCurrentIndex];


            if (mSettings != null) {
                option = mRenderOptions.get(property);
            }

            String type = getRenderType(property);
            SettingsPropertyFragment fragment;

            // INPUT_LIST gives an autocomplete that accepts free text, INPUT_LIST_STRICT and any
            // unknown type give a list-only autocomplete, and GRID gives a tile grid.
            switch (type) {
                case INPUT_LIST:
                    fragment = SettingsAutocompleteFragment.newInstance(property, true);
                    break;
                case INPUT_LIST_STRICT:
                    fragment = SettingsAutocompleteFragment.newInstance(property, false);
                    break;
                case GRID:
                    fragment = SettingsGridFragment.newInstance(property);
                    break;
                default:
                    fragment = SettingsAutocompleteFragment.newInstance(property, false);
                    break;
            }

            // A data type of "dynamic", in any case, makes the fragment fetch its options through
            // requestOptions; any other or missing data type uses the list parsed from the JSON.
            if (option != null) {
                if (option.getDataType() == null) {
                    fragment.setIsDynamic(false);
                } else {
                    fragment.setIsDynamic(option.getDataType().equalsIgnoreCase("dynamic"));
                }

                fragment.setAsYouType(option.getAsYouType());
                fragment.setMinChars(option.getMinChars());
            }

            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            // The first property is added without a back stack entry, so back from it leaves the
            // activity; later ones replace the previous fragment and push it, so back returns to
            // it.
            if(mCurrentIndex > 0) {
                fragmentTransaction.replace(R.id.containerFragments, fragment);
                fragmentTransaction.addToBackStack(null);
            } else {
                fragmentTransaction.add(R.id.containerFragments, fragment);
            }
            fragmentTransaction.commit();
        } else {
            // Past the last property nothing is shown, and the increment made by loadNextFragment
            // is undone.
            mCurrentIndex--;
        }
    }

    public String getRenderType(String keyName) {
        String type = null;
        if (mSettings != null) {
            RenderOption option = mRenderOptions.get(keyName);
            type = option.getType();
        }

        return type;
    }

    @Override
    public String getHint(String keyName) {
        String hint = null;
        if (mSettings != null) {
            RenderOption option = mRenderOptions.get(keyName);
            hint = option.getHint();
        }

        return hint;
    }

    @Override
    public void requestOptions(final String keyName, final SettingsPropertyFragment fragment, String text) {

        // Rebuilds a Setting for every property already chosen from the first three strings of its
        // stored array, so the request carries the earlier choices; an array of more than four
        // entries also passes its fourth string as an integer.
        Map<String, Setting> selectedSettings = new HashMap<>();

        Set<String> keys = result.keySet();
        if (keys != null) {
            for (String propertyKey : keys) {
                String[] settingsArray = result.getStringArray(propertyKey);
                Setting setting;
                if (settingsArray.length > 4) {
                    setting = new Setting(settingsArray[0], settingsArray[1], settingsArray[2], Integer.parseInt(settingsArray[3]));
                } else {
                    setting = new Setting(settingsArray[0], settingsArray[1], settingsArray[2]);
                }

                selectedSettings.put(propertyKey, setting);
            }
        }

        // The callback stores the fetched list in mSettings under keyName and then tells the
        // fragment to reload.
        final GetAppSettingOptionsAsyncTask task = new GetAppSettingOptionsAsyncTask(app, keyName, text, selectedSettings, new OptionsCallback(keyName, fragment), getApplicationContext(), null);
        // For apps that need location, the task runs only after a fix or a timeout, and a timeout
        // runs it without a location; when location isn't available the GPS-disabled dialog is
        // shown and the task is not run.
        if (app.getRequireLocation()) {
            final LocationHelper locationHelper = new LocationHelper(getApplicationContext());

            if (locationHelper.isAvailable()) {
                locationHelper.startLocationUpdates(new LocationHelper.VectorLocationCallback() {
                    @Override
                    public void onAccurateLocation(Location location) {
                        // Updates stop on the first fix, accurate or not, so the task executes
                        // only once.
                        locationHelper.stopLocationUpdates();
                        task.setLocation(VectorLocation.fromLocation(location));
                        task.execute();
                    }

                    @Override
                    public void onLocation(Location location) {
                        locationHelper.stopLocationUpdates();
                        task.setLocation(VectorLocation.fromLocation(location));
                        task.execute();

                    }

                    @Override
                    public void onTimeoutError() {
                        task.execute();
                    }
                });
            } else {
                LocationHelper.triggerGPSDisabledDialogWithApp(app, this);
            }
        } else {
            task.execute();
        }

    }

    @Override
    public List<StreamPropertyValueModel> getValues(String keyName) {
        // Null when no list has been stored for the key.
        return mSettings != null ? mSettings.get(keyName) : null;
    }

    @Override
    public void select(String keyName, String value, String code, String type, StreamPropertyValueModel dataModel) {
        Log.d("debug", "Added values " + keyName + " " + value + " " + code + " " + type);

        // The chosen model is serialized with Gson so the whole record fits in the Bundle beside
        // the name, code and type; Gson writes a null model as the string "null".
        Gson gson = new Gson();
        String jsonStr = gson.toJson(dataModel);

        // Stored as [value, code, type, json]; choosing again for the same property overwrites its
        // entry.
        result.putStringArray(keyName, Arrays.asList(value, code, type, jsonStr).toArray(new String[4]));
        // A choice on the last property ends the flow; any other choice loads the next property's
        // fragment.
        if(mCurrentIndex == properties.length - 1) {
            finishAndReturnSettings();
        } else {
            loadNextFragment();
        }
    }

    @Override
    public void continueOnEmptyOption() {
        // Ends the flow early with whatever has been chosen so far.
        finishAndReturnSettings();
    }

    public void finishAndReturnSettings() {
        // The caller receives the Bundle of choices under RETURN_EXTRA_SELECTED_VALUES plus the
        // app id, with RESULT_OK.
        Intent returnIntent = new Intent();
        returnIntent.putExtra(RETURN_EXTRA_SELECTED_VALUES, result);
        returnIntent.putExtra(EXTRA_APP_UUID, appUuid);
        setResult(RESULT_OK, returnIntent);
        finish();
    }

    public void loadNextFragment() {
        mCurrentIndex++;
        loadFragment();
    }

    public void parseJson(String json) throws JSONException {
        JSONObject rootJso = new JSONObject(json);

        Gson gson = new Gson();

        Type mapListType = new TypeToken<Map<String, RenderOption>>(){}.getType();

        // renderOptions maps each property name to its render option, which holds its type, order,
        // hint, data type and search settings.
        mRenderOptions = gson.fromJson(rootJso.getJSONObject("renderOptions").toString(), mapListType);

        Set<String> keys = mRenderOptions.keySet();

        // Place each property at the position given by its render order
        properties = new String[keys.size()];
        // Orders must be distinct and lie in 0..n-1: with A at order 1 and B at order 0,
        // properties becomes [B, A]; an order of n or more throws, and a repeated order leaves a
        // null slot.
        for (String key : keys) {
            RenderOption option = mRenderOptions.get(key);
            properties[option.getOrder()] = key;
        }

        JSONObject settings = rootJso.getJSONObject("settings");
        // Every render option key needs an array under settings, or getJSONArray throws and
        // onCreate closes the screen.
        for (String key : mRenderOptions.keySet()) {
            JSONArray optionsJsonArray = settings.getJSONArray(key);

            Type typeKeyValues = new TypeToken<List<StreamPropertyValueModel>>(){}.getType();

            List<StreamPropertyValueModel> list = getSpecialSuggestions(key);
            List<StreamPropertyValueModel> list2 = gson.fromJson(optionsJsonArray.toString(), typeKeyValues);

            list.addAll(list2);

            mSettings.put(key, list);
        }
    }

    public List<StreamPropertyValueModel> getSpecialSuggestions(String key) {
        List<StreamPropertyValueModel> ret = new ArrayList<>();

        if (key.equalsIgnoreCase(SPECIAL_CASE_CITY)) {
        }

        return ret;
    }

    /**
     * Binds one background request to its property and fragment; both outcomes replace that
     * property's list in mSettings before the fragment is told to reload.
     */
    private class OptionsCallback implements GetAppSettingOptionsAsyncTask.AppSettingOptionsCallback {

        String key;
        SettingsPropertyFragment fragment;

        public OptionsCallback(String key, SettingsPropertyFragment fragment) {
            this.key = key;
            this.fragment = fragment;
        }

        @Override
        public void onOptionsReceivedSuccess(List<StreamPropertyValueModel> options) {
            mSettings.put(key, options);
            fragment.onOptionsReceived();
        }

        @Override
        public void onOptionsReceivedError() {
            // On error the property gets an empty list, so the fragment shows no options, and a
            // grid fragment then ends the flow through continueOnEmptyOption.
            mSettings.put(key, new ArrayList<StreamPropertyValueModel>());
            fragment.onOptionsReceived();
        }
    }
}
