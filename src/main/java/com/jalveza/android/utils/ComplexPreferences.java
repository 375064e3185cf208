package com.jalveza.android.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

/**
 * Keeps whole objects in a preferences file as their Gson JSON text. Every write is committed at
 * once, like the writes in SharedPreferencesHelper, which uses the same file.
 */
public class ComplexPreferences {

    private final SharedPreferences mPreferences;
    private final Gson mGson = new Gson();

    private ComplexPreferences(Context context, String namePreferences, int mode) {
        mPreferences = context.getSharedPreferences(namePreferences, mode);
    }

    public static ComplexPreferences getComplexPreferences(Context context, String namePreferences, int mode) {
        return new ComplexPreferences(context, namePreferences, mode);
    }

    /**
     * A null object removes the key, so a later getObject returns null.
     */
    public void putObject(String key, Object object) {
        if (object == null) {
            remove(key);
        } else {
            mPreferences.edit().putString(key, mGson.toJson(object)).commit();
        }
    }

    /**
     * Returns null when nothing is stored under the key.
     */
    public <T> T getObject(String key, Class<T> classOfT) {
        String json = mPreferences.getString(key, null);
        return json == null ? null : mGson.fromJson(json, classOfT);
    }

    public void remove(String key) {
        mPreferences.edit().remove(key).commit();
    }
}
