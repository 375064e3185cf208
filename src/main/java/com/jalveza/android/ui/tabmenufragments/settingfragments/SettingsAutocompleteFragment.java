/*
 * Shows one setting property as a searchable list of option names and reports the user's pick to
 * the host through mCallbacks. newInstance stores the property key and whether free text may be
 * entered. The list comes from getValues, either at once or, for dynamic properties, after
 * requestOptions answers through onOptionsReceived. Typed text either filters the list locally or,
 * in as-you-type mode, sends a new request once it is long enough. A pick from the list, or an
 * entered value when free text is allowed, is matched back to its model by name and passed to
 * select.
 */
package com.jalveza.android.ui.tabmenufragments.settingfragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jalveza.android.R;
import com.jalveza.android.models.StreamPropertyValueModel;
import com.jalveza.android.ui.tabmenufragments.streams.StreamOptionsListAdapter;

import java.util.ArrayList;
import java.util.List;

public class SettingsAutocompleteFragment extends SettingsPropertyFragment {

    private List<StreamPropertyValueModel> mData;
    private String mKeyName;
    private boolean mAllowCustom;
    private EditText mSearchField;
    private String mSelectedItem;
    private StreamOptionsListAdapter mAdapter;
    private ListView listView;
    private View progressBar;
    private TextView mHintLabel;

    /**
     * The key and the free-text flag go into the arguments, and onAttach reads them back.
     */
    public static SettingsAutocompleteFragment newInstance(String type, boolean allowCustom) {

        Bundle args = new Bundle();
        args.putString("c_type", type);
        args.putBoolean("c_allow_custom", allowCustom);
        SettingsAutocompleteFragment fragment = new SettingsAutocompleteFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mKeyName = getArguments().getString("c_type");
        mAllowCustom = getArguments().getBoolean("c_allow_custom", false);
    }

    @Override
    public void onOptionsReceived() {
        progressBar.setVisibility(View.INVISIBLE);
        mData = mCallbacks.getValues(mKeyName);
        loadMainListAdapter();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.stream_autocomplete_fragment, container, false);
        listView = (ListView) view.findViewById(R.id.options_list);
        mSearchField = (EditText) view.findViewById(R.id.search_field);
        mHintLabel = (TextView) view.findViewById(R.id.hint_label);
        progressBar = view.findViewById(R.id.progress_bar);
        mData = mCallbacks.getValues(mKeyName);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        String hint = mCallbacks.getHint(mKeyName);
        if (hint != null && !hint.isEmpty()) {
            mHintLabel.setText(hint);
            mHintLabel.setVisibility(View.VISIBLE);
        }

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter item is the displayed name; details come from the first model with
                // that exact name, and nulls are sent when none matches.
                mSelectedItem = mAdapter.getItem(position);
                hideSoftKeyboard();

                if(mCallbacks!=null){
                    StreamPropertyValueModel dataDetails = getDetailsForSelectedItem(mSelectedItem);
                    if(dataDetails!=null) {
                        mCallbacks.select(mKeyName, mSelectedItem, dataDetails.getValue(), dataDetails.getType(), dataDetails);
                    } else {
                        mCallbacks.select(mKeyName, mSelectedItem, null, null, null);
                    }
                }
            }
        });

        mSearchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String query = s.toString();

                // Local filtering is used unless as-you-type is on with a positive minimum; with
                // minChars 3, typing "ab" sends nothing and "abc" requests options matching "abc".
                if (!getAsYouType() || getMinChars() < 1) {
                    if (mAdapter != null) {
                        mAdapter.getFilter().filter(query);
                        mAdapter.notifyDataSetChanged();
                    }
                } else {
                    if (query.length() >= getMinChars()) {
                        progressBar.setVisibility(View.VISIBLE);
                        mCallbacks.requestOptions(mKeyName, SettingsAutocompleteFragment.this, query);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });

        // Only free-text fragments accept a typed value: Enter, Done, Next or Go submits the text,
        // with model details when it equals a known name.
        if(mAllowCustom) {
            mSearchField.setOnEditorActionListener(new TextView.OnEditorActionListener()
            {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
                {
                    if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_GO) {
                        mSelectedItem = v.getText()+"";

                        StreamPropertyValueModel dataDetails = getDetailsForSelectedItem(mSelectedItem);
                        if(dataDetails==null) {
                            mCallbacks.select(mKeyName, mSelectedItem, null, null, null);
                        } else {
                            mCallbacks.select(mKeyName, mSelectedItem, dataDetails.getValue(), dataDetails.getType(), dataDetails);
                        }
                    }

                    // Returning false lets the keyboard's default action run as well.
                    return false;
                }
            });
        }

        // Dynamic properties start with an empty-query request and show the spinner until
        // onOptionsReceived; static ones fill the list from the data read in onCreateView.
        if (getIsDynamic()) {
            if (mCallbacks != null) {
                progressBar.setVisibility(View.VISIBLE);
                mCallbacks.requestOptions(mKeyName, SettingsAutocompleteFragment.this, "");
            }
        } else {
            loadMainListAdapter();
        }
    }

    private void loadMainListAdapter() {
        // Only names go to the adapter; a null list gives an empty adapter.
        List<String> strKeyValues = new ArrayList<>();

        if(mCallbacks!=null && mData!=null) {
            List<StreamPropertyValueModel> list = mData;

            for(StreamPropertyValueModel model : list) {
                strKeyValues.add(model.getName());
            }
        }
        mAdapter = new StreamOptionsListAdapter(strKeyValues, getActivity());
        listView.setAdapter(mAdapter);
    }

    /**
     * Exact, case-sensitive name match; null entries are skipped, and the first match wins when
     * names repeat.
     */
    private StreamPropertyValueModel getDetailsForSelectedItem(String item) {
        if(mData!=null) {
            for (StreamPropertyValueModel model : mData) {
                if (model != null && model.getName().equals(item)) {
                    return model;
                }
            }
        }

        return null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void hideSoftKeyboard() {
        // Any exception, such as when no view has focus, is ignored and the pick still goes ahead.
        try {
            InputMethodManager inputManager = (InputMethodManager) getActivity().
                    getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {}
    }
}
