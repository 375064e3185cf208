package com.jalveza.android.utils;

import android.content.res.AssetManager;

import java.io.IOException;

/**
 * Helpers over the app's bundled assets.
 */
public class AssetUtils {

    /**
     * Names of the files in an asset folder, e.g. "db", in the order the AssetManager gives them.
     */
    public static String[] list(String path, AssetManager assetManager) throws IOException {
        return assetManager.list(path);
    }
}
