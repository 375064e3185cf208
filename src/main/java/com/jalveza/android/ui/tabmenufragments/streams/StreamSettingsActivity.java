/*
 * Runs a step-by-step settings picker for one stream, driven by JSON from the launching intent:
 * "renderOptions" sets the order of the properties and how each is shown, and "settings" seeds
 * their option lists. Each property gets its own fragment, which calls back here through
 * SettingsPropertyFragment.Callbacks to fetch options, read hints and report a choice. Each choice
 * is stored in the result Bundle under its property name, and mCurrentIndex then moves to the next
 * fragment. A choice on the last property, or continueOnEmptyOption, returns the Bundle with the
 * intent's positions and UUID as RESULT_OK. Back pops the current fragment and drops the choice
 * that led to it.
 */
package com.jalveza.android.ui.tabmenufragments.streams;

import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalveza.android.R;
import com.jalveza.android.managers.StreamsManager;
import com.jalveza.android.models.Stream;
import com.jalveza.android.models.StreamPropertyValueModel;
import com.jalveza.android.models.settings.Setting;
import com.jalveza.android.ui.BaseActivity;
import com.jalveza.android.ui.tabmenufragments.settingfragments.SettingsAutocompleteFragment;
import com.jalveza.android.ui.tabmenufragments.settingfragments.SettingsGridFragment;
import com.jalveza.android.ui.tabmenufragments.settingfragments.SettingsPropertyFragment;
import com.jalveza.android.utils.AnalyticsHelper;
import com.jalveza.android.utils.asyncTasks.GetStreamSettingOptionsAsyncTask;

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

public class StreamSettingsActivity extends BaseActivity implements SettingsPropertyFragment.Callbacks {

    private static final Logger log = LoggerFactory.getLogger(StreamSettingsActivity.class);

    private static final String SPECIAL_CASE_CITY = "City";
    private static final String SPECIAL_CASE_TIMEZONE = "Timezone";
    /**
     * Keys under which onSaveInstanceState keeps the step index and the choices, so a recreated
     * activity resumes at the same step with the same breadcrumbs.
     */
    private static final String STATE_CURRENT_INDEX = "state_current_index";
    private static final String STATE_RESULT = "state_result";

    private Stream stream;

    /**
     * Keys read in onCreate; missing int extras default to -1, and a missing dropped flag defaults
     * to false.
     */
    public static final String EXTRA_JSON = "stream_json";
    public static final String EXTRA_STREAM = "stream";
    public static final String EXTRA_STREAM_POS = "stream_place_id";
    public static final String EXTRA_STREAM_UUID = "stream_uuid";
    public static final String EXTRA_ELEMENT_ID = "watchface_elem_id";
    public static final String STREAM_DROPPED_ON_FACE = "STREAM_DROPPED";

    /**
     * Keys of the intent built in finishAndReturnSettings; the UUID and the dropped flag go back
     * under EXTRA_STREAM_UUID and STREAM_DROPPED_ON_FACE.
     */
    public static final String RETURN_EXTRA_STREAM_POS = "stream_pos";
    public static final String RETURN_EXTRA_SELECTED_VALUES = "result_map";
    public static final String RETURN_EXTRA_ELEM_POS = "elem_pos";

    private Integer streamPosId;
    private Integer streamElemId;
    private String streamUuid;
    private boolean mStreamDroppedOnFace;

    TextView breadcrumbsTextView;

    /**
     * Render types compared ignoring case with RenderOption.getType() in loadFragment; any other
     * type, or a null one, falls back to SettingsAutocompleteFragment with a false flag.
     */
    final String INPUT_LIST = "INPUT_LIST";
    final String INPUT_LIST_STRICT = "INPUT_LIST_STRICT";
    final String GRID = "GRID_LAYOUT";

    /**
     * Property names indexed by their RenderOption order, so properties[i] is the property shown
     * at step i; filled in parseJson.
     */
    String[] properties;

    /**
     * Per-property render settings that Gson fills from one entry of the "renderOptions" JSON
     * object, matching JSON keys to the field names; order places the property in properties.
     */
    class RenderOption {
        private String dataType;
        private boolean asYouType;
        private int minChars;
        private String type;
        private int order;
        private String hint;

        public String getDataType() {
            return dataType;
        }

        public boolean getAsYouType() {
            return asYouType;
        }

        public int getMinChars() {
            return minChars;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public int getOrder() {
            return order;
        }

        public void setOrder(int order) {
            this.order = order;
        }

        public void setHint(String hint) {
            this.hint = hint;
        }

        public String getHint() {
            return hint;
        }
    }

    /**
     * Render options keyed by property name, parsed from "renderOptions"; getRenderType and
     * getHint look up a property here.
     */
    public Map<String, RenderOption> mRenderOptions;
    /**
     * Option lists per property, seeded in parseJson and later replaced by requestOptions with
     * fetched options, or with an empty list on error.
     */
    Map<String, List<StreamPropertyValueModel>> mSettings = new HashMap<>();
    /**
     * Index into properties of the step now shown.
     */
    int mCurrentIndex = 0;
    /**
     * Choices keyed by property name, each a String array that is returned whole as
     * RETURN_EXTRA_SELECTED_VALUES.
     */
    Bundle result = new Bundle();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stream_details);
        getWindow().setBackgroundDrawable(null);
        breadcrumbsTextView = (TextView) findViewById(R.id.breadcrumbs_text);

        Intent intentThatStartedThis = getIntent();

        String json = intentThatStartedThis.getStringExtra(EXTRA_JSON);

        streamPosId = intentThatStartedThis.getIntExtra(EXTRA_STREAM_POS, -1);
        streamElemId = intentThatStartedThis.getIntExtra(EXTRA_ELEMENT_ID, -1);
        streamUuid = intentThatStartedThis.getStringExtra(EXTRA_STREAM_UUID);
        mStreamDroppedOnFace = intentThatStartedThis.getBooleanExtra(STREAM_DROPPED_ON_FACE, false);

        // When no stream is found for the UUID, only an error is logged and the title is left
        // unset.
        stream = StreamsManager.getStreamFromDb(streamUuid, getApplicationContext());
        if (stream != null) {
            AnalyticsHelper.logEvent(this, AnalyticsHelper.AnalyticsCategory.ANALYTICS_CATEGORY_STREAM,
                    AnalyticsHelper.AnalyticsAction.ANALYTICS_ACTION_CUSTOMIZED, stream.getName());

            setTitle(stream.getName() + " " + getString(R.string.action_settings));
        } else {
            log.error("STREAM: setting up stream - null. Stream UUID = " +
                    streamUuid + " stream dropped on face = " + mStreamDroppedOnFace);
        }

        // parseJson runs on both a fresh start and a restore, because the render options and the
        // property order are not saved in state.
        try {
            parseJson(json);
            // On a fresh start the first fragment is shown; on restore the fragment manager brings
            // the fragments back itself, so only the index and the choices are read again.
            if (savedInstanceState == null) {
                loadFragment();
            } else {
                mCurrentIndex = savedInstanceState.getInt(STATE_CURRENT_INDEX, 0);
                Bundle savedResult = savedInstanceState.getBundle(STATE_RESULT);
                if (savedResult != null) {
                    result = savedResult;
                }
                renderBreadCrumbs();
            }
        } catch (JSONException e) {
            Log.d("Error", "Can't parse json for settings screen.");
            finish();
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_CURRENT_INDEX, mCurrentIndex);
        outState.putBundle(STATE_RESULT, result);
    }

    @Override
    public void onBackPressed() {
        // The first step is added without a back stack entry, so at that step the count is zero
        // and super closes the activity.
        if (getFragmentManager().getBackStackEntryCount() > 0) {
            getFragmentManager().popBackStack();
            // Popping returns to step mCurrentIndex-1, whose stored choice is what moved past it,
            // so that choice is removed; e.g. back at step 2 returns to step 1 and removes
            // result[properties[1]].
            if (mCurrentIndex - 1 >= 0 && result.containsKey(properties[mCurrentIndex - 1])) {
                result.remove(properties[mCurrentIndex - 1]);
            }
        } else {
            super.onBackPressed();
        }
        mCurrentIndex--;
        renderBreadCrumbs();
    }

    public void loadFragment() {
        Log.d("SreamSettings", "Load fragment method");
        SettingsPropertyFragment fragment;
        // Pending transactions are run first, so an earlier replace or pop is finished before the
        // next one is built.
        getFragmentManager().executePendingTransactions();
        // With no properties there is nothing to ask, so an empty result is returned at once.
        if (properties.length == 0) {
            finishAndReturnSettings();
        }else {
            if (mCurrentIndex < properties.length) {
                String property = properties[mCurrentIndex];
                RenderOption renderOption = null;
                if (mSettings != null) {
                    renderOption = mRenderOptions.get(property);
                }

                String type = getRenderType(property);
                log.debug("RENDER OPTION: type stream customize = " + type);

                if (type != null){
                    if (type.equalsIgnoreCase(INPUT_LIST)) {
                        fragment = SettingsAutocompleteFragment.newInstance(property, true);
                    } else if (type.equalsIgnoreCase(INPUT_LIST_STRICT)) {
                        fragment = SettingsAutocompleteFragment.newInstance(property, false);
                    } else if (type.equalsIgnoreCase(GRID)) {
                        fragment = SettingsGridFragment.newInstance(property);
                    } else {
                        fragment = SettingsAutocompleteFragment.newInstance(property, false);
                    }
                } else {
                    log.error("STREAM OPTION: Null type received from cloud for rendering stream options screen.");
                    fragment = SettingsAutocompleteFragment.newInstance(property, false);
                }

                // A null dataType, or any dataType other than "dynamic" in any case, makes the
                // fragment non-dynamic.
                if (renderOption != null) {
                    if (renderOption.getDataType() == null) {
                        fragment.setIsDynamic(false);
                    } else {
                        fragment.setIsDynamic(renderOption.getDataType().equalsIgnoreCase("dynamic"));
                    }
                    fragment.setAsYouType(renderOption.getAsYouType());
                    fragment.setMinChars(renderOption.getMinChars());
                }

                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();

                // Later steps replace the current fragment and go on the back stack so Back can
                // return to them; the first step is only added and has no entry.
                if (mCurrentIndex > 0) {
                    fragmentTransaction.replace(R.id.containerFragments, fragment);
                    fragmentTransaction.addToBackStack(null);
                } else {
                    fragmentTransaction.add(R.id.containerFragments, fragment);
                }

                fragmentTransaction.commit();
            } else {
                // An index past the last property is pulled back to the last step, and no fragment
                // is loaded.
                mCurrentIndex--;
            }

            renderBreadCrumbs();
        }
    }

    /**
     * Joins the option name of each stored choice, e.g. choices named "A" and "B" show "A > B".
     * The order follows the property order.
     */
    public void renderBreadCrumbs() {
        String text = "";
        if (properties != null) {
            for (String settingName:properties) {
                String[] values = result.getStringArray(settingName);
                // Properties without a stored choice are skipped, so once every choice is removed
                // the breadcrumbs are empty.
                if (values == null) {
                    continue;
                }
                if (!text.isEmpty()) {
                    text += " > ";
                }
                text += values[0];
            }
        }

        breadcrumbsTextView.setText(text);
    }


    /**
     * Returns the type named in the key's render option; loadFragment chooses the fragment class
     * from it.
     */
    public String getRenderType(String key) {
        String type = null;
        if (mSettings != null) {
            RenderOption renderOption = mRenderOptions.get(key);
            type = renderOption.getType();
        }
        return type;
    }


    @Override
    public String getHint(String key){
        String hint = null;
        if (mSettings != null) {
            RenderOption renderOption = mRenderOptions.get(key);
            hint = renderOption.getHint();
        }
        return hint;
    }


    @Override
    public void requestOptions(final String key, final SettingsPropertyFragment fragment, String currentValue) {

        Map<String, Setting> userSettings = new HashMap<>();

        Set<String> settingNames = result.keySet();
        if (settingNames != null) {
            for (String settingName:settingNames) {
                String[] values = result.getStringArray(settingName);
                Setting set = null;
                // Arrays stored by select have four entries and take the else branch, with
                // values[3] as model JSON; a longer array reads values[3] as an int and values[4]
                // as model JSON.
                if (values.length > 4) {
                    Gson gson = new Gson();
                    StreamPropertyValueModel streamPropertyValueModel = gson.fromJson(values[4], StreamPropertyValueModel.class);
                    if (streamPropertyValueModel != null) {
                        set = new Setting(values[0], values[1], values[2],
                                Integer.parseInt(values[3]), streamPropertyValueModel.getPermissions());
                    }
                } else {
                    Gson gson = new Gson();
                    StreamPropertyValueModel streamPropertyValueModel = gson.fromJson(values[3], StreamPropertyValueModel.class);
                    // A model saved from null is stored as the JSON "null", which Gson reads back
                    // as null, giving a Setting without permissions.
                    if (streamPropertyValueModel != null) {
                        set = new Setting(values[0], values[1], values[2], streamPropertyValueModel.getPermissions());
                    } else {
                        set = new Setting(values[0], values[1], values[2]);
                    }
                }

                userSettings.put(settingName, set);
            }
        }

        new GetStreamSettingOptionsAsyncTask(stream, key, currentValue, userSettings,
                new GetStreamSettingOptionsAsyncTask.StreamSettingOptionsCallback() {
                    @Override
                    public void onOptionsReceivedSuccess(List<StreamPropertyValueModel> options) {
                        mSettings.put(key, options);
                        fragment.onOptionsReceived();
                    }

                    @Override
                    public void onOptionsReceivedError() {
                        // On error an empty list replaces the old one, so the fragment is still
                        // called back and finds no options.
                        mSettings.put(key, new ArrayList<StreamPropertyValueModel>());
                        fragment.onOptionsReceived();
                    }
                }, getApplicationContext(), null).execute();
    }

    @Override
    public List<StreamPropertyValueModel> getValues(String key) {
        return mSettings != null ? mSettings.get(key) : null;
    }

    @Override
    public void select(String name, String optionName, String optionValue, String type, StreamPropertyValueModel model) {

        Log.d("debug", "Added values " + name + " " + optionName + " " + optionValue + " " + type);

        // A choice whose option name equals the type_city string, in any case, is not stored and
        // does not advance.
        if (!optionName.equalsIgnoreCase(getString(R.string.type_city))){
            Gson gson = new Gson();
            String streamValueModelJson = gson.toJson(model);

            // Stored as {optionName, optionValue, type, model JSON}; renderBreadCrumbs shows
            // values[0], and requestOptions rebuilds a Setting from the array.
            result.putStringArray(name, Arrays.asList(optionName, optionValue, type, streamValueModelJson).toArray(new String[4]));

            // E.g. with 3 properties, a choice at index 2 finishes, while a choice at index 0 or 1
            // moves on.
            if(mCurrentIndex == properties.length - 1) {
                finishAndReturnSettings();
            } else {
                loadNextFragment();
            }
        }
    }

    @Override
    public void continueOnEmptyOption() {
        finishAndReturnSettings();
    }

    public void finishAndReturnSettings() {
        // The positions, UUID and dropped flag from the starting intent are sent back with the
        // choices.
        Intent returnIntent = new Intent();
        returnIntent.putExtra(RETURN_EXTRA_SELECTED_VALUES,result);
        returnIntent.putExtra(RETURN_EXTRA_STREAM_POS, streamPosId);
        returnIntent.putExtra(RETURN_EXTRA_ELEM_POS, streamElemId);
        returnIntent.putExtra(STREAM_DROPPED_ON_FACE, mStreamDroppedOnFace);
        returnIntent.putExtra(EXTRA_STREAM_UUID, streamUuid);
        setResult(RESULT_OK, returnIntent);
        finish();
    }

    public void loadNextFragment() {
        mCurrentIndex++;
        loadFragment();
    }

    /**
     * Needs a root object holding "renderOptions" and "settings" objects; a missing one throws
     * JSONException, which onCreate handles by finishing.
     */
    public void parseJson(String json) throws JSONException {

        JSONObject rootJso = new JSONObject(json);

        Gson gson = new Gson();

        Type type = new TypeToken<Map<String, RenderOption>>(){}.getType();

        mRenderOptions = gson.fromJson(rootJso.getJSONObject("renderOptions").toString(), type);

        // The orders must be distinct values from 0 to n-1: e.g. {"A":{"order":1},"B":{"order":0}}
        // gives properties = ["B","A"]; an order outside that range throws, and a repeated order
        // leaves a slot null.
        Set<String> keySet = mRenderOptions.keySet();
        properties = new String[keySet.size()];
        for(String key: keySet) {
            RenderOption option = mRenderOptions.get(key);
            properties[option.getOrder()] = key;
        }

        JSONObject settingsJson = rootJso.getJSONObject("settings");
        // Only properties named in renderOptions are loaded; each list is the special suggestions
        // followed by the JSON values, and a property absent from "settings" gets an empty list.
        for (String key: mRenderOptions.keySet()) {
            if(settingsJson.has(key)) {
                JSONArray valuesList = settingsJson.getJSONArray(key);
                Type typeKeyValues = new TypeToken<List<StreamPropertyValueModel>>(){}.getType();
                List<StreamPropertyValueModel> initializedValues = getSpecialSuggestions(key);
                List<StreamPropertyValueModel> values = gson.fromJson(valuesList.toString(), typeKeyValues);
                initializedValues.addAll(values);
                mSettings.put(key, initializedValues);
            } else {
                mSettings.put(key, new ArrayList<StreamPropertyValueModel>());
            }
        }
    }

    /**
     * Returns a new mutable list that parseJson appends to; for every key, "City" included, it
     * comes back empty.
     */
    public List<StreamPropertyValueModel> getSpecialSuggestions(String key) {
        List<StreamPropertyValueModel> ret = new ArrayList<>();
        if(key.equalsIgnoreCase(SPECIAL_CASE_CITY)) {
        }
        return ret;
    }
}
